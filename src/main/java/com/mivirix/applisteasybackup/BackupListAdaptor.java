/*
 * Shows each backed-up AppDetails as a row of the backup layout with name, package name, version
 * and an "Installed" label when isCheck is set. AppsRestoreEasy sets that flag from the packages
 * present on the device. Rows are recycled through a ViewHolder kept as the row's tag, so only the
 * first use of a row inflates and looks up its views.
 */
package com.mivirix.applisteasybackup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class BackupListAdaptor extends ArrayAdapter<AppDetails> {

	private Context mContext;
	private ArrayList<AppDetails> appObjects;

	/**
	 * The list reference is kept so getView can fetch the item at each position; it is the same
	 * list the superclass counts.
	 */
	public BackupListAdaptor(Context context, int textViewResourceId, ArrayList<AppDetails> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		appObjects = objects;
	}

	static class ViewHolder {
		TextView appTitle;
		TextView appVersion;
		TextView appStatus;
		TextView appPackage;
	}

	@Override
	public View getView(final int position, View mView, ViewGroup parent) {
		View rowView = mView;
		// Only a fresh row is inflated and has its views looked up; a recycled row reuses the
		// holder in its tag.
		if (rowView == null) {
			LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = mInflater.inflate(R.layout.backup_apps_list, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.appTitle = (TextView) rowView.findViewById(R.id.app_title_backup);
			viewHolder.appStatus = (TextView) rowView.findViewById(R.id.app_info_backup);
			viewHolder.appPackage = (TextView) rowView.findViewById(R.id.app_package_backup);
			viewHolder.appVersion = (TextView) rowView.findViewById(R.id.app_version_backup);
			rowView.setTag(viewHolder);
		}

		final ViewHolder holder = (ViewHolder) rowView.getTag();
		final AppDetails currentApp = appObjects.get(position);
		holder.appTitle.setText(currentApp.appName);
		// Both states set the status text, because a recycled row would otherwise keep the
		// "Installed" of the app it showed before.
		if (currentApp.isCheck) {
			holder.appStatus.setText("Installed");
		} else {
			holder.appStatus.setText("");
		}

		// Package and version are set on every call so a recycled row shows this app's values.
		holder.appPackage.setText(currentApp.appPackageName);
		holder.appVersion.setText(currentApp.appVersionName);

		return rowView;

	}
}
