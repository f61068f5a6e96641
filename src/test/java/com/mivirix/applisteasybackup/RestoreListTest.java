/*
 * Drives the restore screen in Robolectric. Backups are written with Apps.backup, or by hand,
 * before the screen is built. The tests then check the rows, the install status, the store link,
 * and the empty-file and wrong-content cases.
 */
package com.mivirix.applisteasybackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RestoreListTest {
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheBackupWithInstallStatusAndOpensTheStore() throws Exception {
		Apps.install("com.example.notes", "Notes", null);
		// One backed-up app is installed and one is not, so both statuses appear.
		Apps.backup("com.example.notes", "Notes", "com.example.gone", "Gone");
		RestoreList activity = Robolectric.buildActivity(RestoreList.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list_backup);
		// The list gets an adapter once the backup has been read in the background.
		Apps.waitFor(() -> list.getAdapter() != null);

		View notes = list.getAdapter().getView(0, null, list);
		assertEquals("Notes", text(notes, R.id.app_title_backup));
		assertEquals("com.example.notes", text(notes, R.id.app_package_backup));
		assertEquals("v1.0", text(notes, R.id.app_version_backup));
		assertEquals("Installed", text(notes, R.id.app_info_backup));
		// The row that showed an installed app is handed back for one that is not installed.
		View gone = list.getAdapter().getView(1, notes, list);
		assertEquals("Gone", text(gone, R.id.app_title_backup));
		// An empty status shows that a reused row does not keep the earlier Installed text.
		assertEquals("", text(gone, R.id.app_info_backup));

		// Tapping an app opens its store page by package name.
		list.performItemClick(null, 1, 1);
		assertEquals("market://details?id=com.example.gone", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void noBackupSaysSo() throws Exception {
		RestoreList activity = Robolectric.buildActivity(RestoreList.class).setup().get();
		Apps.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("No Apps to Restore", ShadowToast.getTextOfLatestToast());
		// With no backup file, the screen shows a toast and has not set an adapter.
		assertNull(((ListView) activity.findViewById(R.id.list_backup)).getAdapter());
	}

	@Test
	public void backupNamingAnotherClassIsRefused() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "AppListEasyBackup");
		folder.mkdirs();
		ArrayList<Object> other = new ArrayList<>();
		// The list holds a Date rather than app entries, written where the backup file belongs.
		other.add(new Date());
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, "appslist.mobi")))) {
			out.writeObject(other);
		}
		// Such a file loads as null rather than as a list.
		assertNull(new AppsRestoreEasy(RuntimeEnvironment.getApplication()).loadInBackground());
	}
}
