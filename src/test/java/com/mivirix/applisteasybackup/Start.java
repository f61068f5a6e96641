/*
 * Starts the launcher activity named in the manifest, as the system would, and prints the action
 * bar title and a walk of the main screen's views. The walk prints buttons, the ad banner and each
 * list row's title, and it descends into any other view group.
 */
package com.mivirix.applisteasybackup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host as Android would, from the manifest's launcher activity, and prints
 * what the main screen shows. Run on its own, as the README says; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher entry, so this follows whichever
		// activity the manifest names.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started " + launcher.getSimpleName());
		System.out.println("Action bar: " + activity.getActionBar().getTitle());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof Button) {
			System.out.println("Button: " + ((Button) view).getText());
		} else if (view instanceof AdView) {
			System.out.println("Ad banner");
		} else if (view instanceof ListView) {
			// A ListView is a ViewGroup too, so this branch must come before the general one; the
			// adapter is assumed to be non-null.
			ListAdapter adapter = ((ListView) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				View row = adapter.getView(i, null, (ListView) view);
				// A row is either the title itself or a group whose second child is the title; any
				// other shape throws ClassCastException.
				TextView title = row instanceof TextView ? (TextView) row : (TextView) ((ViewGroup) row).getChildAt(1);
				System.out.println("Drawer item: " + title.getText());
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
