/*
 * Opens the Policy screen, waits for its main text to be filled in, checks how its sections split
 * into lines, and checks that up finishes the screen.
 */
package com.mivirix.applisteasybackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolicyTest {
	@Test
	public void showsThePolicySectionsAndUpCloses() throws Exception {
		Policy activity = Robolectric.buildActivity(Policy.class).setup().get();
		TextView content = (TextView) activity.findViewById(R.id.content);
		Apps.waitFor(() -> content.length() > 0);

		assertTrue(content.getText().toString().startsWith("App List Easy Backup respects your privacy."));
		// Sections are split on the platform line separator; the contact text is trimmed first so
		// blank lines at its ends are not counted.
		String sep = System.getProperty("line.separator");
		String[] info = ((TextView) activity.findViewById(R.id.info1)).getText().toString().split(sep);
		assertEquals(6, info.length);
		assertEquals("The package name of each of those apps.", info[1]);
		String[] contact = ((TextView) activity.findViewById(R.id.contact1)).getText().toString().trim().split(sep);
		assertEquals(2, contact.length);
		assertEquals("We answer every message.", contact[1]);

		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}
}
