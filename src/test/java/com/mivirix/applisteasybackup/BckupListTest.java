/*
 * Drives the backup screen in Robolectric against four fake installed apps. Setup installs them,
 * builds BckupList and waits for its background load to set the list adapter. Each test then reads
 * rows by asking that adapter for fresh views. The loading and refresh dialogs depend on the
 * interstitial stub's failed-load callback and on the activity's adLoadFailed field.
 */
package com.mivirix.applisteasybackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BckupListTest {
	private BckupList activity;
	private ListView list;

	@Before
	public void start() throws Exception {
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beta.apk");
		try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
			// 1572864 bytes is 1.5 × 1048576, so Beta's row should show 1.5MB.
			file.setLength(1572864);
		}
		Apps.install("com.example.zeta", "Zeta", null);
		Apps.install("com.example.beta", "Beta", apk.getPath());
		Apps.install("com.example.alpha", "alpha", null);
		Apps.install("com.example.settings", "Settings", "/system/app/Settings.apk");
		activity = Robolectric.buildActivity(BckupList.class).setup().get();
		list = (ListView) activity.findViewById(R.id.list_ins);
		// Rows are read through the adapter, so setup waits until loading has set one.
		Apps.waitFor(() -> list.getAdapter() != null);
	}

	private TextView rowText(int position, int id) {
		// No recycled row is passed, so each call asks the adapter for a row built from its
		// current data.
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	private int checkImage(int position) {
		ImageView check = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.app_checked);
		// Returns the resource id the check image was created from, which tells checked rows from
		// unchecked ones.
		return shadowOf(check.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsUserAppsButNotSystemOrThisAppSortedByLabel() {
		assertEquals(3, list.getAdapter().getCount());
		// Order ignores case: "alpha" comes first, although plain String order would put the
		// lowercase label after "Zeta".
		assertEquals("alpha", rowText(0, R.id.app_title).getText());
		assertEquals("Beta", rowText(1, R.id.app_title).getText());
		assertEquals("Zeta", rowText(2, R.id.app_title).getText());
		assertEquals("v1.0", rowText(1, R.id.app_version_name_textview).getText());
		assertEquals("1.5MB", rowText(1, R.id.app_size).getText());
		// Only the length is checked, so the test does not depend on the file's time or the time
		// zone.
		assertEquals(10, rowText(1, R.id.app_last_modified).getText().length());
		assertEquals(R.drawable.checkbox_unchecked, checkImage(1));
	}

	@Test
	public void sizeTextPicksMegabytesOnlyAboveOne() {
		AppsLoaderEasy loader = new AppsLoaderEasy(activity);
		assertEquals("1.5MB", loader.bytes2kb(1572864));
		// 1048576 bytes is exactly one megabyte, yet it shows as 1024.0KB, so megabytes are used
		// only above one.
		assertEquals("1024.0KB", loader.bytes2kb(1048576));
	}

	@Test
	public void tapTogglesARowAndCheckAllChecksThenClears() {
		list.performItemClick(null, 1, 1);
		assertEquals(R.drawable.checkbox_checked_list, checkImage(1));
		assertEquals(R.drawable.checkbox_unchecked, checkImage(0));
		list.performItemClick(null, 1, 1);
		assertEquals(R.drawable.checkbox_unchecked, checkImage(1));

		View allCheck = activity.findViewById(R.id.btn_allcheck);
		// The same button checks every row on the first press and clears them all on the second.
		allCheck.performClick();
		for (int i = 0; i < 3; i++) {
			assertEquals(R.drawable.checkbox_checked_list, checkImage(i));
		}
		allCheck.performClick();
		for (int i = 0; i < 3; i++) {
			assertEquals(R.drawable.checkbox_unchecked, checkImage(i));
		}
	}

	@Test
	public void backupWritesTheCheckedApps() throws Exception {
		// Position 2 is Zeta, so only Zeta should be written.
		list.performItemClick(null, 2, 2);
		activity.findViewById(R.id.btn_backup).performClick();
		// The backup runs in the background, and its toast marks the end.
		Apps.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("1 App got Backup", ShadowToast.getTextOfLatestToast());
		assertEquals("Success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		File backup = new File(Environment.getExternalStorageDirectory(), "AppListEasyBackup/appslist.mobi");
		// Reading the file back with the restore screen's own reader shows that the writer and the
		// reader agree on the format.
		assertEquals("com.example.zeta",
				new AppsRestoreEasy(activity).appsDeserialize(backup).get(0).appPackageName);
	}

	@Test
	public void backupRefusesNothingCheckedAndReportsStorageFailure() throws Exception {
		// No wait is needed: with nothing checked, the alert is already shown when the click
		// returns.
		activity.findViewById(R.id.btn_backup).performClick();
		assertEquals("Please check atleast one app to backup",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// A plain file now takes the backup folder's name, so the backup cannot use that path as a
		// folder and must fail.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "AppListEasyBackup").createNewFile());
		// One row is checked so that the nothing-checked alert does not stop the backup first.
		list.performItemClick(null, 0, 0);
		activity.findViewById(R.id.btn_backup).performClick();
		Apps.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Something went wrong with your external storage.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadingClosesWithoutAdAndRefreshAsksBeforeReloading() throws Exception {
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		// The interstitial stub reports a failed load, so the loading dialog closes within two
		// seconds of looper time without an ad.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(loading.isShowing());

		Apps.install("com.example.gamma", "Gamma", null);
		activity.findViewById(R.id.btn_refresh).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Refresh Apps", shadowOf(ask).getTitle());
		// The new app is not listed until the user confirms the reload.
		assertEquals(3, list.getAdapter().getCount());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Apps.waitFor(() -> list.getAdapter().getCount() == 4);

		// From here the ad neither loads nor fails, so each reload's dialog closes on the third poll.
		activity.adLoadFailed = false;
		for (int round = 0; round < 2; round++) {
			activity.findViewById(R.id.btn_refresh).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Dialog reloading = ShadowDialog.getLatestDialog();
			Apps.waitFor(() -> list.getAdapter().getCount() == 4);
			// Loading is done, yet the dialog stays up until its polling runs out.
			assertTrue(reloading.isShowing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			assertFalse(reloading.isShowing());
		}

		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}
}
