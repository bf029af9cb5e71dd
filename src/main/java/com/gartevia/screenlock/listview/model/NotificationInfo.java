/*
 * Holds one notification's display data exactly as passed to the constructor; only content can
 * change afterwards. The stored Context is used only to format postedTime, in epoch milliseconds,
 * each time getPostedTime is called, so the text follows the device's current 12/24-hour setting.
 */
package com.gartevia.screenlock.listview.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * One row of the lock screen's notification list.
 */
public class NotificationInfo {
	private Context context;
	private String key;
	private Bitmap icon;
	private String title;
	private String content;
	private String packageName;
	private long postedTime;

	public NotificationInfo(Context context, String key, Bitmap icon,
			String title, String content, String packageName, long postedTime) {
		this.context = context;
		this.key = key;
		this.icon = icon;
		this.title = title;
		this.content = content;
		this.packageName = packageName;
		this.postedTime = postedTime;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPackage() {
		return packageName;
	}

	/**
	 * The posting time in the device's 12/24-hour time format, e.g. "9:41 AM".
	 */
	public String getPostedTime() {
		// A new formatter is built on every call from the context's current time-format setting.
		return DateFormat.getTimeFormat(context).format(new Date(postedTime));
	}
}
