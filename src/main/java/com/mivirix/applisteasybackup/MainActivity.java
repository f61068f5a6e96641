/*
 * Front screen with backup, restore and email buttons plus a slide-out menu drawer. Backup and
 * restore open other activities, while email starts loader 3, whose callbacks here show a blocking
 * progress dialog, load the app list through AppsRestoreEasy, turn it into a message with one
 * store link per app and pass it to an email chooser. The drawer list is drawn by ParentAdapter
 * from SlideItem rows, and both the adapter and the drawer's click listener pick behaviour by row
 * index. onCreate must attach the drawer and give it activity_main before the buttons are looked
 * up, because that is what installs the layout holding them.
 */
package com.mivirix.applisteasybackup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/*
 * 
 * This activity handles the initial front page having three buttons. 
 * Two buttons are for back up and restore and 1 is used to email the app list
 * 
 * */
@SuppressWarnings("unchecked")
public class MainActivity extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<ArrayList<AppDetails>> {
	ActionBar mActionBar;

	private MenuDrawer mMenuDrawer = null;
	ParentAdapter mParentAdapter = null ;
	private ListView mSlideListView;
	private LayoutInflater mInflator;
	private View mSlideView;

	private Button backup ;
	private Button restore ;
	private Button email ;

	/**
	 * Views are matched by identity against the three button fields, so this listener only works
	 * once onCreate has assigned them.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v==backup) {
				Intent backupIntent = new Intent(MainActivity.this, BckupList.class) ;
				startActivity(backupIntent) ;
			} else if(v==restore) {
				Intent restoreIntent = new Intent(MainActivity.this, RestoreList.class) ;
				startActivity(restoreIntent) ;
			} else if(v==email) {
				// Kept in the field so onLoadFinished can destroy loader 3 afterwards;
				// restartLoader drops any loader already under that id and creates a fresh one, so
				// each tap triggers onCreateLoader again.
				lm = getSupportLoaderManager() ;
				// Loader 3 is for sending the applist via email.
				lm.restartLoader(3, null, MainActivity.this);
				// Blocks repeat taps while the list loads; onLoadFinished enables the button again
				// whatever the result.
				email.setEnabled(false);
			}
		}
	};

	LoaderManager lm = null ;

	private boolean doubleTapExit = false ;

	/**
	 * Charset used by readTxtFromFile to decode asset text.
	 */
	Charset UTF8 = Charset.forName("UTF-8") ;
	/**
	 * Created in onCreateLoader and dismissed in onLoadFinished.
	 */
	ProgressDialog pdEmail = null ;

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActionBar = getSupportActionBar() ;
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#16b594"));
		mActionBar.setBackgroundDrawable(colorDrawable);
		mActionBar.setTitle("App List Easy Backup");




		mInflator = this.getLayoutInflater();

		mSlideView = mInflator.inflate(R.layout.slide_list, null);
		mSlideListView = (ListView) mSlideView.findViewById(R.id.slide_listView);

		mParentAdapter = new ParentAdapter(this);

		// Row order is a contract: the click listener below and ParentAdapter dispatch by index,
		// so inserting or moving an item shifts which action each row runs. Index 0 is the app
		// title row and index 1 a plain heading, whose icon 0 is never used because its layout has
		// no image.
		mParentAdapter.add(new SlideItem("AppListEasyBackup", R.drawable.icon));//for title
		mParentAdapter.add(new SlideItem("Main Menu",0)); //for title
		mParentAdapter.add(new SlideItem("About App", R.drawable.about));
		mParentAdapter.add(new SlideItem("Rate our App", R.drawable.ic_5star));
		mParentAdapter.add(new SlideItem("More Apps", R.drawable.more));
		mParentAdapter.add(new SlideItem("Feedback",R.drawable.feedback));
		mParentAdapter.add(new SlideItem("Privacy Policy",R.drawable.privacy));
		mSlideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 2 shows About, 3 rates the app, 4 lists more apps, 5 sends feedback and 6
				// opens the policy; rows 0 and 1 never reach here because ParentAdapter disables
				// them.
				if(position==3){
					try {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.mivirix.applisteasybackup")));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(MainActivity.this, "No app store found", Toast.LENGTH_SHORT).show() ;
					}
				}else if(position==5) {
					Intent emailIntentreportproblem = new Intent(
							Intent.ACTION_SEND);	
					emailIntentreportproblem.setType("plain/text");
					emailIntentreportproblem.putExtra(
							android.content.Intent.EXTRA_EMAIL,
							new String[] { "feedback@apps.example" });
					emailIntentreportproblem.putExtra(
							android.content.Intent.EXTRA_SUBJECT,
							"Feedback");				
					// No recipient app is chosen here; the chooser lets the user pick whichever
					// client handles the send intent.
					startActivity(Intent
							.createChooser(emailIntentreportproblem,
									"Choose your email client"));
				}else if(position==4) {
					try {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://search?q=pub:ExampleApps")));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(MainActivity.this, "No app store found", Toast.LENGTH_SHORT).show() ;
					}
				}else if(position == 2){
					// The asset is read on the UI thread; if reading fails readTxtFromFile returns
					// what it got so far, possibly an empty message.
					showAlert(readTxtFromFile(getBaseContext(), "about.txt"),"About App");
				}else if(position == 6){
					Intent policyIntent = new Intent(MainActivity.this, Policy.class) ;
					startActivity(policyIntent) ;
				}
			}
		});

		// A transparent cache colour hint keeps the list from painting a solid background while it
		// scrolls over the drawer's own background.
		mSlideListView.setCacheColorHint(Color.TRANSPARENT);
		mSlideListView.setAdapter(mParentAdapter);

		// BEHIND keeps the drawer under the content, which slides aside; side and drag mode come
		// from the overridable methods below.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, getDrawerPosition(), getDragMode());
		// The drawer wraps the layout, so it replaces a plain setContentView call for this
		// activity.
		mMenuDrawer.setContentView(R.layout.activity_main);
		mMenuDrawer.setEnabled(true);
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		mMenuDrawer.setSlideDrawable(R.drawable.ic_drawer);
		mMenuDrawer.setDrawerIndicatorEnabled(true);

		mMenuDrawer.setMenuView(mSlideView);



		backup = (Button) findViewById(R.id.backupButton) ;
		restore = (Button) findViewById(R.id.restoreButton) ;
		email = (Button) findViewById(R.id.emailButton) ;

		backup.setOnClickListener(clickListener) ;
		restore.setOnClickListener(clickListener) ;
		email.setOnClickListener(clickListener) ;

		AdView ad = (AdView)findViewById(R.id.adView) ;

		AdRequest adRequest = new AdRequest.Builder().build();
		ad.loadAd(adRequest);
	}

	/*
	 * 
	 * For the app list.
	 * 
	 * */
	private String getBackupApplist(ArrayList<AppDetails> appList, Context context) {
		StringBuilder emailString = new StringBuilder() ;
		// Add the head message
		emailString.append("AppListEasyBackup - Just click on the below link straight from your email to download the app.\n\n") ;

		// Add the app list to Email message
		for(int i=0; i<appList.size(); i++) {
			emailString.append(appList.get(i).appName).
			append(" : ").append("http://play.google.com/store/apps/details?id=").
			append(appList.get(i).appPackageName).append("\n\n");
		}

		return emailString.toString() ;
	}

	/*
	 * This method is emailing the AppList as per build string
	 * 
	 * */
	private void sendAppEmail(Context context, String emailString) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND) ;
		// The message/rfc822 type limits the chooser to apps that handle email messages; the user
		// fills in the recipient.
		emailIntent.setType("message/rfc822") ;
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Applist Easy Backup") ;
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailString) ;

		context.startActivity(Intent.createChooser(emailIntent, "Choose your email client")) ;
	}





	/*
	 * 
	 * display About App 
	 * */
	public void showAlert(String strmsg,String title){
		// The OK listener is empty because pressing a dialog button already dismisses it.
		new AlertDialog.Builder(MainActivity.this)
		.setTitle(title)
		.setMessage(strmsg)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).create().show();
	}

	/*
	 * Read About App info file
	 * 
	 * */
	public String readTxtFromFile(Context context, String fileName) {
		// Reads the asset line by line and adds "\n" after each line, so non-empty text always
		// ends with a newline; on an I/O error the text read so far is returned.
		String stringText  = "";
		int BUFFER_SIZE = 8192;
		try {
			InputStream inputStream = context.getAssets().open(fileName);
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream, UTF8), BUFFER_SIZE);
			String inputString;
			while ((inputString = bufferReader.readLine()) != null) {
				stringText += inputString;
				stringText += "\n";
			}
			bufferReader.close();          
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringText;
	}


	@Override
	public void onBackPressed() {
		// Back first closes an open drawer and only leaves the activity when it is already closed.
		final int drawerState = mMenuDrawer.getDrawerState();
		if (drawerState == MenuDrawer.STATE_OPEN) {
			mMenuDrawer.closeMenu();
		}else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home icon shows the drawer indicator enabled in onCreate and toggles the drawer open
		// or shut.
		case android.R.id.home:
			if (mMenuDrawer != null) {
				mMenuDrawer.toggleMenu();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	protected Position  getDrawerPosition() {
		return Position.LEFT;
	}

	protected int getDragMode() {
		return MenuDrawer.MENU_DRAG_WINDOW;
	}


	private class ParentAdapter extends ArrayAdapter<SlideItem>{

		public ParentAdapter(Context context) {		
			super(context, 0);
		}

		@Override
		public boolean isEnabled(int position) {	
			// Rows 0 and 1 are headings, so they are not clickable.
			return position == 0 || position == 1 ? false : super.isEnabled(position);
		}		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on each call and convertView is ignored, since rows use three
			// layouts chosen by position and a recycled view might have the wrong one.
			View rootView;

			if (position == 0) {
				rootView = LayoutInflater.from(getContext()).inflate(R.layout.list_normal_title, null);

				ImageView icon = (ImageView)rootView.findViewById(R.id.iv_sliding_normal_title);
				icon.setImageResource(getItem(position).iconResource);

				TextView title = (TextView) rootView.findViewById(R.id.txt_siliding_normal_title);
				title.setText(getItem(position).title);
			}
			else if (position == 1) {
				rootView = LayoutInflater.from(getContext()).inflate(R.layout.list_title, null);

				TextView title = (TextView) rootView.findViewById(R.id.txt_Sliding_title);
				title.setText(getItem(position).title);
			}
			else {
				rootView = LayoutInflater.from(getContext()).inflate(R.layout.list_normal, null);

				ImageView icon = (ImageView)rootView.findViewById(R.id.iv_sliding_normal);
				icon.setImageResource(getItem(position).iconResource);

				TextView title = (TextView) rootView.findViewById(R.id.txt_siliding_normal);
				title.setText(getItem(position).title);
			}

			return rootView;
		}

	}

	@Override
	public Loader<ArrayList<AppDetails>> onCreateLoader(int id, Bundle args) {
		// The dialog cannot be cancelled, so the screen stays blocked until onLoadFinished
		// dismisses it; the id argument is not checked.
		pdEmail = new ProgressDialog(MainActivity.this) ;
		pdEmail.setTitle("AppListEasyBackup") ;
		pdEmail.setMessage("Getting applist") ;
		pdEmail.setCancelable(false) ;
		pdEmail.show() ;

		return new AppsRestoreEasy(MainActivity.this) ;
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<AppDetails>> loader, ArrayList<AppDetails> appList) {
		if(pdEmail!=null) {
			pdEmail.dismiss() ;
		}
		// A null list means nothing to send, so only a toast appears.
		if(appList!=null) {
			sendAppEmail(MainActivity.this, getBackupApplist(appList, MainActivity.this)) ;
		} else {
			Toast.makeText(MainActivity.this, "No Apps to Email", Toast.LENGTH_SHORT).show() ;
		}

		email.setEnabled(true) ;

		if(lm!=null) {
			// Destroying loader 3 stops its result being delivered again, for example after
			// rotation, which would reopen the email chooser.
			lm.destroyLoader(3) ;
		} 
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<AppDetails>> loader) {}

	/**
	 * One drawer row: its label and an icon resource, where 0 marks a row without an icon.
	 */
	private class SlideItem{
		private String title;		
		private int iconResource;

		public SlideItem(String title, int iconResource) {
			this.title = title;

			this.iconResource = iconResource;
		}
	}
}
