/*
 * Loads the installed apps on a background thread, skipping those whose source directory is under
 * /system and this app itself. Each one gets an AppDetails with label, version, install date, APK
 * size and icon, and the list is sorted by label. The loader lifecycle keeps the last result in
 * mInstalledApps: onStartLoading delivers it at once and forces a new load only when nothing is
 * cached or a content change was flagged, and onReset cancels and drops it.
 */
package com.mivirix.applisteasybackup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Collator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AppsLoaderEasy extends AsyncTaskLoader<ArrayList<AppDetails>> {

	/**
	 * Cache of the last delivered list; null before the first result and after reset.
	 */
	ArrayList<AppDetails> mInstalledApps;
	private PackageManager pkgManager;

	public AppsLoaderEasy(Context context) {
		super(context);
		pkgManager = context.getPackageManager();
	}

	/**
	 * Orders by label with the default-locale Collator, so case and accents sort as the locale
	 * expects rather than by raw character codes.
	 */
	public static final Comparator<AppDetails> ALPHA_COMPARATOR = new Comparator<AppDetails>() {
		private final Collator sCollator = Collator.getInstance();

		@Override
		public int compare(AppDetails object1, AppDetails object2) {
			return sCollator.compare(object1.appName, object2.appName);
		}
	};

	@Override
	public ArrayList<AppDetails> loadInBackground() {
		// Stays null if the package query throws; if something later in the loop throws, the
		// partial list is returned unsorted.
		ArrayList<AppDetails> mApps = null;
		try {
			List<PackageInfo> packageInfolist = pkgManager.getInstalledPackages(0);

			mApps = new ArrayList<>();

			String ownPackageName = getContext().getPackageName();

			for (PackageInfo pInfo : packageInfolist) {
				// A null sourceDir is not treated as a system app, so that package is still
				// listed.
				if (pInfo.applicationInfo.sourceDir != null && pInfo.applicationInfo.sourceDir.startsWith("/system"))
					continue;
				if (pInfo.packageName.equals(ownPackageName)) {
					continue;
				}
				AppDetails appsDetail = new AppDetails();
				appsDetail.appName = pInfo.applicationInfo.loadLabel(pkgManager).toString();
				appsDetail.appPackageName = pInfo.packageName;
				appsDetail.appVersionName = "v" + pInfo.versionName;
				appsDetail.appVersionCode = String.valueOf(pInfo.versionCode);
				appsDetail.appInstalTime = getDateTime(pInfo.firstInstallTime);
				// A failed size lookup only leaves appSize null; the app is still added.
				try {
					appsDetail.appSize = bytes2kb(getApkSize(getContext(), appsDetail.appPackageName));
				} catch (Exception e) {
					e.printStackTrace();
				}
				appsDetail.appIcon = pInfo.applicationInfo.loadIcon(pkgManager);
				appsDetail.isCheck = false;
				mApps.add(appsDetail);
			}
			Collections.sort(mApps, ALPHA_COMPARATOR);
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return mApps;
	}

	/**
	 * Uses the default time zone, so an install time of 0 ms shows as 1970-01-01 in UTC.
	 */
	private String getDateTime(long milliseconds) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(milliseconds);
		return sdf.format(date);
	}

	/**
	 * Formats milliSeconds with the caller's SimpleDateFormat pattern in the default time zone.
	 */
	public static String getDate(long milliSeconds, String dateFormat) {
		DateFormat formatter = null;
		Calendar calendar = null;
		try {
			formatter = new SimpleDateFormat(dateFormat);
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(milliSeconds);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return formatter.format(calendar.getTime());
	}

	/**
	 * Gives megabytes with one decimal rounded up when that exceeds 1, otherwise kilobytes.
	 * Example: 512000 bytes gives 0.5 MB, not over 1, so 512000/1024 = "500.0KB"; exactly 1048576
	 * bytes gives 1.0 MB, so "1024.0KB"; 1048577 bytes rounds up to "1.1MB".
	 */
	public String bytes2kb(long bytes) {
		float returnValue = 0;
		try {
			BigDecimal filesize = new BigDecimal(bytes);
			BigDecimal megabyte = new BigDecimal(1024 * 1024);
			// Any remainder raises the last decimal.
			returnValue = filesize.divide(megabyte, 1, RoundingMode.UP).floatValue();
			if (returnValue > 1)
				return (returnValue + "MB");
			BigDecimal kilobyte = new BigDecimal(1024);
			returnValue = filesize.divide(kilobyte, 1, RoundingMode.UP).floatValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (returnValue + "KB");
	}

	/**
	 * Throws NameNotFoundException for an unknown package; File.length returns 0 when the APK file
	 * cannot be found.
	 */
	public static long getApkSize(Context context, String packageName) throws PackageManager.NameNotFoundException {
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
		String filePath = applicationInfo.publicSourceDir;

		return new File(filePath).length();
	}

	/********************************* ASYNC LOADER ****************************************************************************************************************************************************************************/

	@Override
	public void deliverResult(ArrayList<AppDetails> data) {
		// The data always becomes the cache, but it is passed to the superclass only while the
		// loader is started.
		if (isReset()) {
			if (data != null) {
				onReleaseResources(data);
			}
		}

		ArrayList<AppDetails> oldApps = data;
		mInstalledApps = data;

		if (isStarted()) {
			super.deliverResult(data);
		}

		if (oldApps != null) {
			onReleaseResources(oldApps);
		}
	}

	@Override
	protected void onStartLoading() {
		// A cached list is delivered at once so a restarted screen shows it without waiting for a
		// reload.
		if (mInstalledApps != null) {
			deliverResult(mInstalledApps);
		}
		if (takeContentChanged() || mInstalledApps == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(ArrayList<AppDetails> data) {
		super.onCanceled(data);
		onReleaseResources(data);
	}

	@Override
	protected void onReset() {
		// Any running load is cancelled before the cache is dropped, so the next start loads from
		// scratch.
		onStopLoading();
		if (mInstalledApps != null) {
			onReleaseResources(mInstalledApps);
			mInstalledApps = null;
		}
	}

	protected void onReleaseResources(ArrayList<AppDetails> apps) {
		// nothing to do
	}
}
