/*
 * Drives the main screen in Robolectric, with a fresh MainActivity per test, covering its buttons,
 * its drawer and the intents they start. Started activities are read with getNextStartedActivity,
 * which takes each intent off the queue in order. The email button's disabled state marks the
 * background work that builds the message.
 */
package com.mivirix.applisteasybackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startShowsTitleButtonsBannerAndDrawer() {
		assertEquals("App List Easy Backup", activity.getActionBar().getTitle());
		assertEquals("Backup", ((Button) activity.findViewById(R.id.backupButton)).getText());
		assertEquals("Restore", ((Button) activity.findViewById(R.id.restoreButton)).getText());
		assertEquals("Email", ((Button) activity.findViewById(R.id.emailButton)).getText());
		assertNotNull(activity.findViewById(R.id.adView));
		// Seven drawer rows; the tests tap positions 2 to 6.
		assertEquals(7, ((ListView) activity.findViewById(R.id.slide_listView)).getAdapter().getCount());
	}

	@Test
	public void backupAndRestoreButtonsOpenTheirScreens() {
		activity.findViewById(R.id.backupButton).performClick();
		assertEquals(BckupList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The backup screen's intent was already taken off the queue, so this one is the restore
		// screen's.
		activity.findViewById(R.id.restoreButton).performClick();
		assertEquals(RestoreList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emailSendsTheBackedUpListWithStoreLinks() throws Exception {
		// The backup must exist before the click, since the email work reads it.
		Apps.backup("com.example.notes", "Notes");
		Button email = (Button) activity.findViewById(R.id.emailButton);
		email.performClick();
		// The button stays disabled while the message is built, and its re-enabling is the signal
		// to go on.
		assertFalse(email.isEnabled());
		Apps.waitFor(email::isEnabled);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", send.getType());
		assertEquals("Applist Easy Backup", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Each backed-up app becomes a line of its label, " : " and its store link.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
				.contains("Notes : http://play.google.com/store/apps/details?id=com.example.notes"));
	}

	@Test
	public void emailWithoutBackupSaysSo() throws Exception {
		Button email = (Button) activity.findViewById(R.id.emailButton);
		email.performClick();
		Apps.waitFor(email::isEnabled);
		assertEquals("No Apps to Email", ShadowToast.getTextOfLatestToast());
		// With nothing to send, no chooser is started.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void homeTogglesTheDrawerAndBackClosesIt() {
		// The drawer wraps the whole content, so it is the decor view's first child.
		MenuDrawer drawer = (MenuDrawer) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		// Two seconds of looper time let the opening animation finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MenuDrawer.STATE_OPEN, drawer.getDrawerState());

		// Back with the drawer open closes it instead of finishing the activity.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MenuDrawer.STATE_CLOSED, drawer.getDrawerState());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void drawerItemsRunTheirActions() {
		ListView list = (ListView) activity.findViewById(R.id.slide_listView);

		list.performItemClick(null, 2, 2);
		ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("About App", about.getTitle());
		assertTrue(about.getMessage().toString().startsWith("App List Easy Backup"));

		// Positions 3 and 4 open store pages, for this app and for its publisher.
		list.performItemClick(null, 3, 3);
		assertEquals("market://details?id=com.mivirix.applisteasybackup",
				shadowOf(activity).getNextStartedActivity().getDataString());
		list.performItemClick(null, 4, 4);
		assertEquals("market://search?q=pub:ExampleApps", shadowOf(activity).getNextStartedActivity().getDataString());

		// Feedback also goes through a chooser, with its subject set to Feedback.
		list.performItemClick(null, 5, 5);
		Intent feedback = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Feedback", feedback.getStringExtra(Intent.EXTRA_SUBJECT));

		list.performItemClick(null, 6, 6);
		assertEquals(Policy.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
