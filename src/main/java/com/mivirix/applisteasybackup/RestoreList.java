/*
 * Lists the apps returned by AppsRestoreEasy on loader 2; tapping a row opens that app's store
 * page so it can be installed again. A progress dialog shows from loader creation until after the
 * load, and an interstitial loaded in onCreate is shown when the list arrives if it is ready,
 * otherwise displayAd polls for it. The dialog is dismissed when the ad closes, when loading
 * fails, when the activity is paused, or on the third poll. returnedBack, set in onPause and
 * cleared in onResume, keeps the ad from showing while the activity is not in front.
 */
package com.mivirix.applisteasybackup;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class RestoreList extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<ArrayList<AppDetails>>  {	
	ActionBar mActionBar ;
	private ListView listView;


	/**
	 * Loaded in onCreate and shown from onLoadFinished or displayAd.
	 */
	InterstitialAd interstitial; 
	AdRequest adRequestI ;
	LoaderManager lm = null ;
	/**
	 * Set by the ad listener; displayAd stops polling and dismisses the dialog once it is true.
	 */
	boolean adLoadFailed = false ;
	/**
	 * True between onPause and onResume; a ready ad is then skipped and the dialog dismissed
	 * instead.
	 */
	boolean returnedBack = false ;
	BackupListAdaptor adaptor = null ;

	ProgressDialog loadApps = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_backup);

		mActionBar = getSupportActionBar() ;
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#16b594"));
		mActionBar.setBackgroundDrawable(colorDrawable);
		mActionBar.setTitle("App List");
		mActionBar.setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.list_backup) ;

		lm = getSupportLoaderManager() ;
		// Starts the load at once; onCreateLoader shows the progress dialog.
		lm.restartLoader(2, null, this);

		AdView ad = (AdView)findViewById(R.id.adView) ;

		AdRequest adRequest = new AdRequest.Builder().build();
		ad.loadAd(adRequest);

		loadInterstitial() ;

	}



	void loadInterstitial() {

		interstitial = new InterstitialAd(RestoreList.this) ;
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adRequestI = new AdRequest.Builder().build();
		interstitial.loadAd(adRequestI);

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// The progress dialog stays open behind the ad, so closing the ad is what clears
				// it.
				if(loadApps!=null)
					loadApps.dismiss() ;
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// Only records the failure; the dialog is dismissed on the next displayAd tick.
				adLoadFailed = true ;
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

		}) ;

	}	
	@Override
	protected void onPause() {
		super.onPause();
		returnedBack = true ;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		returnedBack = false ;
	}

	int adCheckCount = 0 ;
	/**
	 * Polls every 2 seconds until the interstitial has loaded or failed (adLoadFailed).
	 * adCheckCount counts ticks across all calls and is never reset, so the dialog is forced closed
	 * on the third tick overall, about 6 s after the first, while polling may go on.
	 */
	void displayAd() {

		// The Handler belongs to the calling thread, the UI thread here, so run can touch the
		// dialog and ad; a tick that finds no ready ad and no failure schedules another tick by
		// calling displayAd again.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				adCheckCount++ ;
				if(adLoadFailed) {
					try {
						if(loadApps!=null)
							loadApps.dismiss() ;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if(interstitial!=null && interstitial.isLoaded())
					{	
						if(!returnedBack) {
							interstitial.show(); 
						} else {
							try {
								if(loadApps!=null)
									loadApps.dismiss() ;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else {
						displayAd() ;
					}
				} 

				if(adCheckCount==3){
					try {
						if(loadApps!=null)
							loadApps.dismiss() ;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}

		}, 2000);

	}


	@Override
	public Loader<ArrayList<AppDetails>> onCreateLoader(int id, Bundle args) {
		loadApps = new ProgressDialog(RestoreList.this) ;
		loadApps.setTitle("AppList") ;
		loadApps.setMessage("Loading...") ;
		// Unlike the email dialog on the front screen, the user can close this one by touching
		// outside it.
		loadApps.setCanceledOnTouchOutside(true) ;
		loadApps.show() ;

		return new AppsRestoreEasy(RestoreList.this) ;
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<AppDetails>> loader, final ArrayList<AppDetails> appList) {

		if(appList!=null) {
			// Row positions index straight into appList, which the click listener below relies on
			// to find the package name.
			adaptor = new BackupListAdaptor(RestoreList.this, 0, appList);
			listView.setAdapter(adaptor) ;

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id="+appList.get(position).appPackageName)));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(RestoreList.this, "No app store found", Toast.LENGTH_SHORT).show() ;
					}
				}
			}) ;

		} else {
			Toast.makeText(RestoreList.this, "No Apps to Restore", Toast.LENGTH_SHORT).show() ;
		}

		if(lm!=null) {
			// Destroying loader 2 stops the list being delivered again, which would rebuild the
			// adapter and try the ad a second time.
			lm.destroyLoader(2) ;
		}


		// If the ad is ready now it is shown at once; otherwise displayAd keeps checking every two
		// seconds.
		if(interstitial!=null && interstitial.isLoaded())
		{
			if(!returnedBack) {
				interstitial.show() ;
			} else {
				try {
					if(loadApps!=null)
						loadApps.dismiss() ;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else  {
			displayAd() ;
		}

	}


	@Override
	public void onLoaderReset(Loader<ArrayList<AppDetails>> loader) {	}
}
