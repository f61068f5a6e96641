/*
 * Shared, stateless helpers for the Robolectric tests. install registers a fake package with the
 * shadow package manager. backup writes a list file through BckupList.appsSerialize. waitFor
 * alternates running the main looper with short sleeps until a condition set by background work
 * holds.
 */
package com.mivirix.applisteasybackup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Installs apps in the host's package manager, writes backups and waits for the loaders. */
final class Apps {
	private Apps() {}

	static void install(String packageName, String label, String sourceDir) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = sourceDir;
		// Both source paths get the same value, which may be null for an app with no file on disk.
		info.applicationInfo.publicSourceDir = sourceDir;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Writes a backup of the given package and label pairs with the backup screen's own writer. */
	static void backup(String... packagesAndLabels) throws IOException {
		ArrayList<AppDetails> apps = new ArrayList<>();
		// Arguments come in pairs, package then label; an odd count throws
		// ArrayIndexOutOfBoundsException when reading i + 1.
		for (int i = 0; i < packagesAndLabels.length; i += 2) {
			AppDetails app = new AppDetails();
			app.appPackageName = packagesAndLabels[i];
			app.appName = packagesAndLabels[i + 1];
			app.appVersionName = "v1.0";
			apps.add(app);
		}
		new BckupList().appsSerialize(apps);
	}

	/** Runs the main looper until the condition holds, while the loaders work in the background. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 rounds of 10 ms each, about ten seconds; idle runs what background threads
		// have posted to the main looper, and the sleep lets those threads progress.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
