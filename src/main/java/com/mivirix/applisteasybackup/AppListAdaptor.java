/*
 * Binds each AppDetails in the given list to a row of the installed-apps layout, showing icon,
 * name, version, install date, size and a checkbox image drawn from isCheck. Rows are recycled: a
 * ViewHolder with the looked-up child views is stored as the row's tag, so later calls only set
 * values. Rows are read from the same list that was passed to the ArrayAdapter superclass, so both
 * agree on count and position.
 */
package com.mivirix.applisteasybackup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adaptor used to show the list of apps that are installed on the device.
 */
public class AppListAdaptor extends ArrayAdapter<AppDetails> {

    private Context mContext;
    private ArrayList<AppDetails> appObjects;
    private String tag;
    private int checkPosition;

    /**
     * The list reference is kept so getView can fetch the item at each position; it is the same
     * list the superclass counts.
     */
    public AppListAdaptor(Context context, int textViewResourceId, ArrayList<AppDetails> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        appObjects = objects;
    }

    static class ViewHolder {
        ImageView appIcon;
        TextView appTitle;
        TextView appVersion;
        TextView appSize;
        TextView appStatus;
        TextView appModified;
        ImageView appCheck;

    }

    @Override
    public View getView(final int position, View mView, ViewGroup parent) {
        View rowView = mView;
        // Inflation and the findViewById lookups run only when no recycled row is passed in; a
        // reused row already carries its ViewHolder in its tag.
        if (rowView == null) {
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = mInflater.inflate(R.layout.installed_apps_list, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.appIcon = (ImageView) rowView.findViewById(R.id.app_icon);
            viewHolder.appTitle = (TextView) rowView.findViewById(R.id.app_title);
            // The install date is shown through appStatus, which is looked up from the
            // app_last_modified view.
            viewHolder.appStatus = (TextView) rowView.findViewById(R.id.app_last_modified);
            viewHolder.appVersion = (TextView) rowView.findViewById(R.id.app_version_name_textview);
            viewHolder.appSize = (TextView) rowView.findViewById(R.id.app_size);
            viewHolder.appModified = (TextView) rowView.findViewById(R.id.app_last_modified);
            viewHolder.appCheck = (ImageView) rowView.findViewById(R.id.app_checked);
            rowView.setTag(viewHolder);
        }

        final ViewHolder holder = (ViewHolder) rowView.getTag();
        final AppDetails currentApp = appObjects.get(position);

        // Every field is set on each call because a recycled row still shows the previous app's
        // values.
        holder.appIcon.setImageDrawable(currentApp.appIcon);
        holder.appTitle.setText(currentApp.appName);
        holder.appVersion.setText(currentApp.appVersionName);
        holder.appStatus.setText(currentApp.appInstalTime);
        holder.appSize.setText(currentApp.appSize);
        
        // Both states set the image, so a recycled row never keeps the checkbox of the app it
        // showed before.
        if (!currentApp.isCheck) {
        	 holder.appCheck.setImageResource(R.drawable.checkbox_unchecked);
        }
        if (currentApp.isCheck) {
        	holder.appCheck.setImageResource(R.drawable.checkbox_checked_list);
        }
        
        return rowView;
    }
}
