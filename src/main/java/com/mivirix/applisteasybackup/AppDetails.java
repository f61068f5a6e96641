/*
 * Holds one app's details; serializable for backup lists, with the icon transient and so null
 * after reading.
 */
package com.mivirix.applisteasybackup;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppDetails implements Serializable {
	String appName;
	String appPackageName;
	String appSize;
	String appVersionName;
	String appVersionCode;
	String appInstalTime;
	transient Drawable appIcon;
	boolean isCheck;
}
