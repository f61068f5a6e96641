/*
 * Privacy policy screen whose text comes from the asset policy.txt. ReadFileAsync shows a
 * non-cancelable progress dialog, reads the file on a background thread, then on the UI thread
 * splits the text into sections, fills three TextViews and dismisses the dialog. The home icon
 * closes the screen.
 */
package com.mivirix.applisteasybackup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.nio.charset.Charset;

public class Policy extends SherlockActivity {
	private ActionBar mActionBar;
	SharedPreferences pref ;
	TextView content,header,info,info1 ;
	TextView contact,contact1;
	Typeface tff,tff1 ;

	String policy ;
	String[] policyA ;
	ProgressDialog loadData ;
	Charset UTF8 = Charset.forName("UTF-8") ;

	/**
	 * Reads the asset line by line and adds "\n" after each line; an I/O error is printed and
	 * whatever was read so far is returned.
	 */
	public String readTxtFromFile(Context context, String fileName) {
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
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			 // The home icon finishes this activity instead of navigating up.
			 finish();
			 return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy);
		pref = PreferenceManager.getDefaultSharedPreferences(Policy.this);

		mActionBar = getSupportActionBar() ;
		mActionBar.setTitle("Privacy Policy");
		mActionBar.setDisplayHomeAsUpEnabled(true);

		header = (TextView) findViewById(R.id.policy) ;
		header.setTypeface(tff1) ;

		content = (TextView) findViewById(R.id.content) ;
		content.setTypeface(tff) ;

		info = (TextView) findViewById(R.id.info) ;
		info.setTypeface(tff1) ;

		info1 = (TextView) findViewById(R.id.info1) ;
		info1.setTypeface(tff) ;

		contact = (TextView) findViewById(R.id.contact) ;
		contact.setTypeface(tff1) ;

		contact1 = (TextView) findViewById(R.id.contact1) ;
		contact1.setTypeface(tff) ;


		try {
			// execute must be called on the UI thread, where onPreExecute shows the dialog before
			// the background read begins.
			new ReadFileAsync().execute() ;
		} catch (Exception e) {
			loadData.dismiss() ;
			e.printStackTrace();
		}
	}
	class ReadFileAsync extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadData = new ProgressDialog(Policy.this) ;
			loadData.setMessage("Please wait...");
			loadData.setCancelable(false)  ;
			loadData.show()  ;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Stays null only if reading throws; an I/O failure inside readTxtFromFile gives an
			// empty string, which passes the null check below.
			String policy = null ;
			try {
				policy = readTxtFromFile(Policy.this, "policy.txt") ;
			}catch (Exception e) {
				e.printStackTrace();
			}
			return policy;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null) {
				// policy.txt must hold at least five parts split by "&&": part 0 fills content,
				// part 2 must split by "seperate" into six pieces and part 4 into two, and parts 1
				// and 3 are not shown. For
				// "A&&x&&l1seperatel2seperatel3seperatel4seperatel5seperatel6&&y&&c1seperatec2",
				// content gets A, info1 gets l1 to l6 on separate lines and contact1 gets c1 and
				// c2.
				String[] policyA = result.split("&&") ;

				String[] secondP = policyA[2].split("seperate");
				String[] thirdP = policyA[4].split("seperate");
				content.setText(policyA[0]);
				
				// Pieces are joined with the platform line separator so each shows on its own
				// line.
				info1.setText(secondP[0]
						+System.getProperty("line.separator")
						+secondP[1]
								+System.getProperty("line.separator")
								+secondP[2]
										+System.getProperty("line.separator")
										+secondP[3]
												+System.getProperty("line.separator")
												+secondP[4]
														+System.getProperty("line.separator")
														+secondP[5]);
				
				contact1.setText(thirdP[0]
						+System.getProperty("line.separator")
						+thirdP[1]);
			}else {
				Log.i(getClass().getSimpleName(), "It is null");
			}

			// Any exception from dismiss is only printed, so it cannot escape onPostExecute.
			try {
				loadData.dismiss() ;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}	
}
