/*
 * Reads the backed-up app list on a background thread from appslist.mobi in the AppListEasyBackup
 * folder of external storage, then marks each entry isCheck when that package is installed on this
 * device. Deserialization accepts only the ArrayList and AppDetails classes. Caching and lifecycle
 * match AppsLoaderEasy: the last list sits in mInstalledApps, is delivered again on start and
 * dropped on reset. When the file is missing or cannot be read, the error is printed and the
 * result is null.
 */
package com.mivirix.applisteasybackup;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

public class AppsRestoreEasy extends AsyncTaskLoader<ArrayList<AppDetails>> {
	private PackageManager pkgManager;
	ArrayList<AppDetails> mInstalledApps;

	public AppsRestoreEasy(Context context) {
		super(context);
		pkgManager = context.getPackageManager();
	}

	/**
	 * The package manager throws NameNotFoundException for a package that is not installed, which
	 * maps to false.
	 */
	boolean getAppPresent(String packageName) {
		try {
			pkgManager.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public ArrayList<AppDetails> loadInBackground() {
		ArrayList<AppDetails> restoredAppList = null;
		try {
			// The list is not sorted here; it keeps the order stored in the file.
			restoredAppList = deserializeApps();
			// isCheck is read back from the file but overwritten with whether the package is
			// installed now.
			for (int i = 0; i < restoredAppList.size(); i++) {
				boolean isAppInstalled = getAppPresent(restoredAppList.get(i).appPackageName);
				if (isAppInstalled) {
					restoredAppList.get(i).isCheck = true;
				} else {
					restoredAppList.get(i).isCheck = false;
				}
			}

		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return restoredAppList;
	}

	/*********************************
	 * Serialze Methods
	 ****************************************************************************************************************************************************************************/
	private File getExistingBackupFile() {
		// Returns null when the file does not exist; deserializeApps turns that into an
		// IOException.
		String currentStorage = getStorageLocation();
		File backupFile = new File(getFilePath(currentStorage) + File.separator + "appslist" + ".mobi");
		if (!backupFile.exists()) {
			backupFile = null;
		}
		return backupFile;
	}

	private String getFilePath(String currentStorage) {
		return currentStorage + File.separator + "AppListEasyBackup";
	}

	@SuppressWarnings("unchecked")
	ArrayList<AppDetails> appsDeserialize(File destinationFile) throws StreamCorruptedException, FileNotFoundException,
			IOException, ClassNotFoundException {
		ObjectInputStream stream;
		ArrayList<AppDetails> appsBackup;
		// resolveClass stops at any class other than ArrayList or AppDetails with
		// InvalidClassException, so the stream can only build those two types.
		stream = new ObjectInputStream(new FileInputStream(destinationFile)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!ArrayList.class.getName().equals(name) && !AppDetails.class.getName().equals(name)) {
					throw new InvalidClassException(name, "Unexpected class in backup file");
				}
				return super.resolveClass(desc);
			}
		};
		try {
			// AppDetails declares no serialVersionUID, so changing its fields can make existing
			// backup files fail here with InvalidClassException.
			appsBackup = (ArrayList<AppDetails>) stream.readObject();
		} finally {
			stream.close();
		}
		return appsBackup;
	}

	/*********************************
	 * While Restoring Methods
	 ****************************************************************************************************************************************************************************/
	public ArrayList<AppDetails> deserializeApps() throws IOException, ClassNotFoundException {
		File destinationFile = getExistingBackupFile();
		if (destinationFile != null) {
			return appsDeserialize(destinationFile);
		} else {
			throw new IOException("No Backup Found");
		}
	}

	/**
	 * The external storage path is used only when a file can really be created there.
	 */
	String getStorageLocation() {
		File storage = Environment.getExternalStorageDirectory();

		if (isAccessible(storage)) {
			return storage.getAbsolutePath();
		}
		return "";
	}

	private boolean isAccessible(File storage) {
		boolean isAccessible = false;
		if (storage.exists() && storage.isDirectory()) {
			try {
				// Creating and deleting a temp file tests write access, which exists and
				// isDirectory alone do not show; an IOException leaves the result false.
				File temp = File.createTempFile("testFile", null, storage);
				temp.delete();
				isAccessible = true;
			} catch (IOException e) {
			}
		}
		return isAccessible;
	}

	/********************************* Aysnc Loader **************************************************************************************************/
	public static final Comparator<AppDetails> ALPHA_COMPARATOR = new Comparator<AppDetails>() {
		private final Collator sCollator = Collator.getInstance();

		@Override
		public int compare(AppDetails object1, AppDetails object2) {
			return sCollator.compare(object1.appName, object2.appName);
		}
	};

	@Override
	public void deliverResult(ArrayList<AppDetails> data) {
		if (isReset()) {
			if (data != null) {
				onReleaseResources(data);
			}
		}

		ArrayList<AppDetails> oldApps = data;
		// The data always becomes the cache, but it is passed to the superclass only while the
		// loader is started.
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
		// A cached list is delivered at once; a new read is forced only when nothing is cached or
		// a content change was flagged.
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
		// Any running load is cancelled before the cache is dropped, so the next start rereads the
		// file.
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
