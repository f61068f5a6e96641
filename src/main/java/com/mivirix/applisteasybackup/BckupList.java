/*
 * Lists the installed apps that a loader collects, lets the user check some of them, and saves the
 * checked entries to one file on external storage. onCreate wires the three buttons, starts loader
 * 0 and begins loading a full-screen ad. onCreateLoader puts up a loading dialog, and
 * onLoadFinished stores the list, binds it to the adapter and then either shows the ad or starts
 * the displayAd poll, whose paths close that dialog. appListObjects stays null until a load
 * finishes and again during a refresh, and every button checks it first. Backup runs
 * AsyncTaskBack, which collects the checked entries and hands them to appsSerialize.
 */
package com.mivirix.applisteasybackup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Loader 0 reports back through the LoaderCallbacks methods below, so the list arrives in
 * onLoadFinished on the UI thread.
 */
public class BckupList extends SherlockFragmentActivity implements
		LoaderManager.LoaderCallbacks<ArrayList<AppDetails>> {

	private PackageManager pkgManager;
	private Button refresh;
	private ListView listView;
	private Button allCheck, backup;
	ActionBar mActionBar;
	AppListAdaptor adaptor = null;
	/**
	 * Loading dialog made in onCreateLoader; an ad close, a failed ad seen by the poll, a load
	 * finishing while paused, or the poll's third tick can close it.
	 */
	ProgressDialog loadApps = null;
	/**
	 * adLoadFailed is set by the ad listener and read by the poll; returnedBack is true from
	 * onPause until onResume, and it blocks showing the ad.
	 */
	boolean adLoadFailed = false, returnedBack = false;
	/**
	 * Shared by both buttons of the refresh dialog; which tells them apart.
	 */
	DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Only "Yes" reloads the list, and "No" just closes the dialog.
			if (which == DialogInterface.BUTTON_POSITIVE) {

				// Clearing appListObjects here makes every button show the loading toast until
				// onLoadFinished sets it again.
				if (adaptor != null && appListObjects != null) {
					appListObjects = null;
					adaptor.clear();
					adaptor.notifyDataSetChanged();
					// The reloaded entries come back unchecked, so the check-all button starts over too.
					allCheck.setBackgroundResource(R.drawable.check_box_no1);
					allCheck.setTag("btn_uncheck");
					// The restart calls onCreateLoader again, which puts up a new loading dialog; the
					// poll counts its ticks afresh so that its third tick closes that dialog too.
					adCheckCount = 0;
					loaderManager.restartLoader(0, null, BckupList.this);

				} else {
					Toast.makeText(BckupList.this,
							"Loading apps... Please wait.", Toast.LENGTH_SHORT)
							.show();
				}
			}

		}
	};
	/**
	 * Kept so a refresh can restart loader 0 and onLoadFinished can destroy it.
	 */
	LoaderManager loaderManager = null;
	InterstitialAd interstitial;
	AdRequest adRequestI;
	/**
	 * Counts the ticks of the displayAd poll.
	 */
	int adCheckCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_installed_apps);

		mActionBar = getSupportActionBar();
		ColorDrawable cd = new ColorDrawable(Color.parseColor("#16b594"));
		mActionBar.setBackgroundDrawable(cd);
		mActionBar.setTitle("App List Easy Backup");
		mActionBar.setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.list_ins);
		allCheck = (Button) findViewById(R.id.btn_allcheck);
		// The tag holds the check-all state: "btn_uncheck" means the next click checks every row.
		allCheck.setTag("btn_uncheck");

		allCheck.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				// Tapping single rows flips isCheck but leaves this tag alone, so the button only
				// tracks its own last action.
				if (allCheck.getTag().equals("btn_uncheck")) {
					if (adaptor != null && appListObjects != null) {
						allCheck.setBackgroundResource(R.drawable.checkbox_checked);
						allCheck.setTag("btn_check");

						for (int i = 0; i < appListObjects.size(); i++) {
							appListObjects.get(i).isCheck = true;
						}
						adaptor.notifyDataSetChanged();
					} else {
						Toast.makeText(BckupList.this,
								"Loading apps... Please wait.",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					if (adaptor != null && appListObjects != null) {
						allCheck.setBackgroundResource(R.drawable.check_box_no1);
						allCheck.setTag("btn_uncheck");
						for (int i = 0; i < appListObjects.size(); i++) {
							appListObjects.get(i).isCheck = false;
						}
						adaptor.notifyDataSetChanged();
					} else {
						Toast.makeText(BckupList.this,
								"Loading apps... Please wait.",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

		});

		backup = (Button) findViewById(R.id.btn_backup);
		backup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The null test runs first because checkedList reads appListObjects and would
				// throw a NullPointerException before the list has loaded.
				if (appListObjects != null && checkedList().size() > 0) {
					new AsyncTaskBack().execute();
				} else if (appListObjects == null) {
					Toast.makeText(BckupList.this,
							"Loading apps.. Please wait.", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The list has loaded but no row is checked.
					new AlertDialog.Builder(BckupList.this).setTitle("Alert!")
							.setMessage("Please check atleast one app to backup")
							.setNeutralButton("Ok", null).show();
				}

			}
		});

		refresh = (Button) findViewById(R.id.btn_refresh);
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (adaptor != null && appListObjects != null) {
					new AlertDialog.Builder(BckupList.this)
							.setTitle("Refresh Apps")
							.setMessage("Do you want refresh the app list")
							.setNegativeButton("No", clickListener)
							.setPositiveButton("Yes", clickListener).show();

				} else {
					Toast.makeText(BckupList.this,
							"Loading apps... Please wait.", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		AdView ad = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		ad.loadAd(adRequest);

		loaderManager = getSupportLoaderManager();

		// Loader 0 is made through onCreateLoader, which puts up the loading dialog.
		loaderManager.initLoader(0, null, this);

		// The ad loads alongside the app list, so it may be ready when onLoadFinished runs.
		loadInterstitial();

	}

	/**
	 * Makes a new interstitial and request each call; closing the ad closes the loading dialog,
	 * and a failure sets adLoadFailed for the poll to see.
	 */
	void loadInterstitial() {
		interstitial = new InterstitialAd(BckupList.this);
		// Insert the Ad Unit ID
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		// Load ads into Interstitial Ads
		adRequestI = new AdRequest.Builder().build();

		interstitial.loadAd(adRequestI);
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				super.onAdClosed();

				if (loadApps != null) {
					loadApps.dismiss();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// Nothing resets this flag, so after a failure every later poll tick closes the
				// dialog at once.
				adLoadFailed = true;
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();

			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		returnedBack = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		returnedBack = false;
	}

	/**
	 * Builds a new list of the same AppDetails objects whose isCheck is true, in list order;
	 * callers must check appListObjects for null first.
	 */
	ArrayList<AppDetails> checkedList() {

		ArrayList<AppDetails> appDetail = new ArrayList<AppDetails>();
		for (int i = 0; i < appListObjects.size(); i++) {
			if (appListObjects.get(i).isCheck == true) {
				appDetail.add(appListObjects.get(i));
			}

		}
		return appDetail;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar's home arrow closes this screen.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Null before the first load finishes, while a refresh runs, and when the loader delivers
	 * null.
	 */
	private ArrayList<AppDetails> appListObjects = null;

	/**
	 * Polls every 2000 ms and reschedules only while the ad is neither loaded nor failed. The
	 * third tick since the first load or the last refresh (about 6 s) dismisses the dialog whatever
	 * the ad state.
	 */
	void displayAd() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The count goes up before the checks, so the first tick counts as 1.
				adCheckCount++;
				if (adLoadFailed) {
					try {
						if (loadApps != null) {
							loadApps.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (interstitial != null && interstitial.isLoaded()) {
					// The ad is shown only while the activity is resumed; otherwise the dialog is
					// just closed.
					if (returnedBack == false) {
						interstitial.show();
					} else {
						try {
							if (loadApps != null) {
								loadApps.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// The ad is neither loaded nor failed yet, so another tick is queued 2000 ms
					// on.
					displayAd();
				}

				// Example: the ad is still loading at 2 s and 4 s, so the poll reschedules twice;
				// at 6 s the count reaches 3 and the dialog closes even though the poll keeps
				// waiting for the ad.
				if (adCheckCount == 3) {

					try {
						if (loadApps != null) {
							loadApps.dismiss();
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
				}

			}
		}, 2000);

	}

	@Override
	public Loader<ArrayList<AppDetails>> onCreateLoader(int id, Bundle args) {
		// A new dialog is made on every load or restart and replaces the old reference; a touch
		// outside can cancel it.
		loadApps = new ProgressDialog(this);
		loadApps.setMessage("Loading...");
		loadApps.show();
		loadApps.setCanceledOnTouchOutside(true);

		return new AppsLoaderEasy(this);
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<AppDetails>> loader,
			ArrayList<AppDetails> data) {

		// data can be null, in which case only the error toast is shown.
		appListObjects = data;

		if (appListObjects != null) {

			adaptor = new AppListAdaptor(BckupList.this, 0, data);
			listView.setAdapter(adaptor);

			// Tapping a row flips its isCheck; the adapter shares this list, so
			// notifyDataSetChanged redraws the new state.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					if (appListObjects.get(position).isCheck == true) {
						appListObjects.get(position).isCheck = false;
						adaptor.notifyDataSetChanged();
					} else if (appListObjects.get(position).isCheck == false) {
						appListObjects.get(position).isCheck = true;
						adaptor.notifyDataSetChanged();
					}
				}

			});

		} else {
			Toast.makeText(BckupList.this, "Something went wrong.",
					Toast.LENGTH_SHORT).show();
		}
		if (loaderManager != null) {
			// The loader is dropped once its result is used; a refresh builds a new one through
			// restartLoader.
			loaderManager.destroyLoader(0);
		}
		// A ready ad is shown, and closing it closes the dialog through onAdClosed; otherwise the
		// poll takes over.
		if (interstitial != null && interstitial.isLoaded()) {
			if (returnedBack == false) {
				interstitial.show();
			} else {
				try {
					if (loadApps != null) {
						loadApps.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			displayAd();
		}

	}

	@Override
	public void onLoaderReset(Loader<ArrayList<AppDetails>> loader) {

	}

	/**
	 * Writes the whole list as one serialized Java object to AppListEasyBackup/appslist.mobi on
	 * external storage, replacing the file's old contents. ObjectOutputStream throws if an entry
	 * is not Serializable, and an IOException comes up when storage or the folder is unavailable.
	 */
	void appsSerialize(ArrayList<AppDetails> appBackupDetails)
			throws IOException {
		String location = getstorageFolder();
		File folder = new File(location);
		if (!folder.exists()) {
			if (!folder.mkdirs()) {
				throw new IOException("Could not create folder");
			}
		}

		/*
		 * Creating bytestream to location
		 */
		String fileToWrite = location + File.separator + "appslist.mobi";
		File fileAppsList = new File(fileToWrite);
		if (!fileAppsList.exists()) {
			fileAppsList.createNewFile();
		}
		ObjectOutputStream oos;

		oos = new ObjectOutputStream(new FileOutputStream(fileAppsList));

		try {
			// write the app list to the file
			oos.writeObject(appBackupDetails);
		} finally {
			// close the stream, also when the write fails
			oos.close();
		}

	}

	String getstorageFolder() throws IOException {
		String path = getStorageLocation();
		// An empty path means getStorageLocation found the storage unusable.
		if (path.length() == 0) {
			throw new IOException("No External Storage available");
		}

		return path + File.separator + "AppListEasyBackup";
	}

	String getStorageLocation() {

		File f = Environment.getExternalStorageDirectory();
		// Only a directory that passes the write probe is returned.
		return isAccessible(f) ? f.getAbsolutePath() : "";
	}

	/**
	 * Probes writability by creating and deleting a temp file; it returns true only for an
	 * existing directory that accepts the new file.
	 */
	private boolean isAccessible(File f) {
		if (f.exists() && f.isDirectory()) {
			try {
				File file = File.createTempFile("testFile", null, f);
				file.delete();
				return true;
			} catch (IOException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Runs the backup off the UI thread; isException carries a failure to onPostExecute.
	 */
	private class AsyncTaskBack extends
			AsyncTask<Void, Void, ArrayList<AppDetails>> {
		ProgressDialog pdBackup = null;
		boolean isException = false;

		protected void onPreExecute() {
			super.onPreExecute();
			pdBackup = new ProgressDialog(BckupList.this);
			pdBackup.setTitle("AppListBackup");
			pdBackup.setMessage("Creating backup...");
			pdBackup.show();
			// Not cancelable, so the dialog stays up until the write ends.
			pdBackup.setCancelable(false);

		}

		@Override
		protected ArrayList<AppDetails> doInBackground(Void... params) {

			ArrayList<AppDetails> appDetail = checkedList();
			try {
				appsSerialize(appDetail);
				
			} 
			catch (Exception e) {

				e.printStackTrace();
				// Any exception, storage errors included, switches onPostExecute to the failure
				// toast.
				isException = true;
			}
			// The checked list is returned either way, so onPostExecute can count it.
			return appDetail;
		}

		protected void onPostExecute(ArrayList<AppDetails> result) {
			super.onPostExecute(result);
			if (isException == false) {
				new AlertDialog.Builder(
						BckupList.this)
						.setTitle("Success")
						.setMessage(
								"Your AppList got saved to external storage on your device.To restore the apps , just tap on the Restore button on your MainScreen")
						.setNeutralButton("Ok", null).show();
				
				// One entry gives "App" and more give "Apps"; an empty result shows no count
				// toast.
				if (result.size() == 1) {

					Toast.makeText(BckupList.this,
							result.size() + " App got Backup",
							Toast.LENGTH_SHORT).show();
				} else if (result.size() > 1) {
					Toast.makeText(BckupList.this,
							result.size() + " Apps got Backup",
							Toast.LENGTH_SHORT).show();
				}
			} else {

				Toast.makeText(BckupList.this,
						"Something went wrong with your external storage.",
						Toast.LENGTH_SHORT).show();
			}

			// The progress dialog closes after either outcome.
			if (pdBackup != null) {
				pdBackup.dismiss();
			}

		}

	}

}
