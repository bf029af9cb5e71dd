/*
 * Feeds a list view with notification rows, one per entry of the list given to the constructor.
 * The adapter keeps that list by reference, so rows follow changes to it once notifyDataSetChanged
 * is called. Each row shows the notification's own bitmap when there is one, otherwise the posting
 * package's app icon, with the launcher icon as the last fallback.
 */
package com.gartevia.screenlock.listview.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevia.screenlock.R;
import com.gartevia.screenlock.listview.model.NotificationInfo;

import java.util.List;

public class CustomNotificationListViewAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Held by reference and read live by getCount and getView, so whoever changes this list must
	 * call notifyDataSetChanged afterwards.
	 */
	private List<NotificationInfo> notficationList;

	public CustomNotificationListViewAdapter(Activity activity,
			List<NotificationInfo> notifications) {
		this.activity = activity;
		this.notficationList = notifications;
	}

	@Override
	public int getCount() {
		return notficationList.size();
	}

	@Override
	public NotificationInfo getItem(int position) {
		return notficationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id does not follow an item when the list is rebuilt.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is looked up once, on the first row, and reused for later rows.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only new rows are inflated; a recycled row keeps its views, and all four of them are
		// rebound below.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.listview_notitfication_item,
					null);
		ImageView icon = (ImageView) convertView.findViewById(R.id.notifi_icon);
		TextView title = (TextView) convertView.findViewById(R.id.notifi_title);
		TextView content = (TextView) convertView
				.findViewById(R.id.notifi_content);
		TextView postedTime = (TextView) convertView
				.findViewById(R.id.tv_post_time);
		// Any exception while binding, such as a position past the list's end, is swallowed and
		// the row is returned as far as it was filled.
		try {
			// getting notification data for the row
			NotificationInfo notificatonInfo = notficationList.get(position);
			if (notificatonInfo.getIcon() != null) {
				icon.setImageBitmap(notificatonInfo.getIcon());
			} else {
				// With no bitmap, the icon of the installed app named by the package is shown; if
				// that package can't be found or the lookup fails, the launcher icon is used.
				try {
					
					Drawable appIcon = activity.getPackageManager()
					        .getApplicationIcon(notificatonInfo.getPackage());
					icon.setImageDrawable(appIcon);
					
				} catch (Exception e) {
					e.printStackTrace();
					icon.setImageResource(R.drawable.ic_launcher);
				}
			}
			postedTime.setText(notificatonInfo.getPostedTime());
			title.setText(notificatonInfo.getTitle());
			content.setText(notificatonInfo.getContent());
		} catch (Exception e) {
		}

		return convertView;
	}

}
