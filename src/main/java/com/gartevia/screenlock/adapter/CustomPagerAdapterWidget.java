/*
 * Builds the two pages of the lock screen's widget pager and keeps their shared state in statics,
 * which other classes reach without holding the adapter. Page 0 binds the shared notification list
 * adapter and a clear button whose requested visibility is remembered until the page exists. Page
 * 1 comes from createControlPage, which WidgetFragment also calls. Control-centre buttons either
 * toggle the torch through the static camera, or show the lock view, start an app for a result and
 * poll every 100 ms until that app is in front. Each launch first cancels the poll timers of this
 * adapter and of CustomPagerAdapter and CustomPagerAdapterNoPass, so at most one poll runs.
 */
package com.gartevia.screenlock.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gartevia.screenlock.R;
import com.gartevia.screenlock.activity.KMainActivity;
import com.gartevia.screenlock.listview.adapter.CustomNotificationListViewAdapter;
import com.gartevia.screenlock.listview.model.NotificationInfo;
import com.gartevia.screenlock.service.NotificationService;
import com.gartevia.screenlock.utils.ActivityRequestCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The two pages of the lock screen's vertical widget pager: 0 lists the notifications, 1 is the
 * control centre. The statics belong to the latest adapter and its pages.
 */
@SuppressWarnings("deprecation")
public class CustomPagerAdapterWidget extends PagerAdapter {

	/**
	 * Filled by NotificationService, newest first.
	 */
	public static List<NotificationInfo> notificationInfoList = new ArrayList<NotificationInfo>();
	/**
	 * Replaced by each constructor with a new adapter over the same static list, so the latest
	 * adapter shows the list's current contents.
	 */
	public static CustomNotificationListViewAdapter customLvAdapter;
	public static LinearLayout layoutShowWidget;
	/**
	 * Set only when page 1 is instantiated, so it is null before that and is overwritten each time
	 * the page is rebuilt.
	 */
	public static ImageView stateIndicator;
	// Polls the foreground task while an app launched from the control centre is open
	public static Timer timeCheckCurrentTask;
	// Open only while the torch is on: the torch state follows it
	public static Camera camera;
	/**
	 * The most recently constructed adapter; getInstance returns it and earlier adapters are not
	 * tracked.
	 */
	private static CustomPagerAdapterWidget instance;

	Activity mContext;
	private View clearNotification;
	/**
	 * Kept so that a visibility set before page 0 exists is applied when the page is inflated.
	 */
	private boolean isClearVisible = false;
	/**
	 * The page 1 view that loadButtonState refreshes; null until page 1 is instantiated.
	 */
	private View controlPage;

	public CustomPagerAdapterWidget(Activity context) {
		mContext = context;
		customLvAdapter = new CustomNotificationListViewAdapter(context,
				notificationInfoList);
		instance = this;
	}

	public static CustomPagerAdapterWidget getInstance() {
		return instance;
	}

	@Override
	public int getCount() {
		// Fixed at two: position 0 is the notification page and any other position is the control
		// page.
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object returned by instantiateItem is the page's root view itself, so identity is
		// the whole test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view;
		if (position == 0) {
			view = inflater.inflate(R.layout.widget_page_notification, container, false);
			// The container is cast to ViewPager, so this adapter must be set on a ViewPager; the
			// pager is what the show-control button moves to page 1.
			showNotificationPage(view, (ViewPager) container);
		} else {
			view = createControlPage(mContext, inflater, container);
			stateIndicator = (ImageView) view.findViewById(R.id.widget_state_indicator);
			controlPage = view;
		}
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; layoutShowWidget, stateIndicator and controlPage still refer to
		// it until the page is instantiated again.
		container.removeView((View) object);
	}

	private void showNotificationPage(View view, final ViewPager pager) {
		ListView listView = (ListView) view.findViewById(R.id.widget_notification_list);
		listView.setAdapter(customLvAdapter);
		// The tapped row's position indexes notificationInfoList directly, so the list must hold
		// the same rows the adapter shows.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Unlocking then opens the app that posted the notification.
				KMainActivity.getInstance().showPageLock(
						notificationInfoList.get(position).getPackage());
			}
		});
		clearNotification = view.findViewById(R.id.widget_clear_notification);
		// Applies a visibility requested before this page was inflated.
		setClearNotificationVisible(isClearVisible);
		clearNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the service is not running (getInstance returns null), the tap does
				// nothing.
				if (NotificationService.getInstance() != null)
					NotificationService.getInstance().clearAllNotifcation();
			}
		});
		layoutShowWidget = (LinearLayout) view.findViewById(R.id.widget_show_control);
		layoutShowWidget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(1);
			}
		});
	}

	public void setClearNotificationVisible(boolean visible) {
		isClearVisible = visible;
		// Before page 0 exists, only the flag is stored; showNotificationPage applies it later.
		if (clearNotification != null)
			clearNotification.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the torch and airplane-mode states on the control centre page.
	 */
	public void loadButtonState() {
		// Does nothing until page 1 has been instantiated.
		if (controlPage != null)
			showButtonState(mContext, controlPage);
	}

	/**
	 * Inflates the control centre page (widget_page_control) under parent, without attaching it,
	 * and wires its buttons. Shared with WidgetFragment.
	 */
	public static View createControlPage(final Activity activity, LayoutInflater inflater,
			ViewGroup parent) {
		final View view = inflater.inflate(R.layout.widget_page_control, parent, false);
		view.findViewById(R.id.widget_btn_flash).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-null camera means the torch is on, so each tap toggles it; the icon is
				// refreshed afterwards from the new state.
				if (camera != null)
					turnOffFlash();
				else
					turnOnFlash();
				showButtonState(activity, view);
			}
		});
		// Each launcher gets its intent, a request code and the lowercase word that checkActivity
		// looks for in the foreground activity's class name.
		view.findViewById(R.id.widget_btn_airplane).setOnClickListener(
				launchOnClick(activity, view, new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS),
						ActivityRequestCode.REQUEST_CODE_TYPE_AIR_PLANE_MODE, "settings"));
		view.findViewById(R.id.widget_btn_calculator).setOnClickListener(
				launchOnClick(activity, view, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,
						Intent.CATEGORY_APP_CALCULATOR),
						ActivityRequestCode.REQUEST_CODE_TYPE_CALCULATOR, "calculator"));
		view.findViewById(R.id.widget_btn_clock).setOnClickListener(
				launchOnClick(activity, view, new Intent(AlarmClock.ACTION_SHOW_ALARMS),
						ActivityRequestCode.REQUEST_CODE_TYPE_CLOCK, "clock"));
		view.findViewById(R.id.widget_btn_camera).setOnClickListener(
				launchOnClick(activity, view, new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA),
						ActivityRequestCode.REQUEST_CODE_TYPE_CAMERA, "camera"));
		showButtonState(activity, view);
		return view;
	}

	private static void showButtonState(Context context, View page) {
		ImageView flash = (ImageView) page.findViewById(R.id.widget_btn_flash);
		// The torch state comes from the static camera, so every control page, this adapter's or
		// WidgetFragment's, shows the same state.
		flash.setSelected(camera != null);
		flash.setImageResource(camera != null ? R.drawable.ic_flash_on : R.drawable.ic_flash_off);
		// Airplane mode reads Settings.Global with 0 as the default, so a missing value shows as
		// off.
		page.findViewById(R.id.widget_btn_airplane).setSelected(
				Settings.Global.getInt(context.getContentResolver(),
						Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
	}

	/**
	 * Like the lock page's camera shortcut: the lock view stays up while the app starts, and
	 * checkActivity hides it once a task whose top activity's class name contains topWord is in
	 * front.
	 */
	private static View.OnClickListener launchOnClick(final Activity activity, final View page,
			final Intent intent, final int requestCode, final String topWord) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lock view goes up before the launch; only checkActivity hides it again.
				KMainActivity.showLockView(true);
				// The camera shortcut first turns the torch off, which releases the camera so the
				// launched camera app can open it.
				if (requestCode == ActivityRequestCode.REQUEST_CODE_TYPE_CAMERA) {
					turnOffFlash();
					showButtonState(activity, page);
				}
				// setFlags replaces any flags, and the same Intent object is reused on every tap
				// of this button.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivityForResult(intent, requestCode);
				// Cancelling before replacing the field stops the earlier poll of any of the three
				// adapters from running alongside the new one.
				cancelTimers();
				timeCheckCurrentTask = new Timer();
				// The timer thread cannot touch views, so each tick, from 100 ms and then every
				// 100 ms, posts checkActivity to the UI thread.
				timeCheckCurrentTask.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								checkActivity(activity, topWord);
							}
						});
					}
				}, 100, 100);
			}
		};
	}

	// Only one poll runs at a time across the lock screen's adapters.
	static void cancelTimers() {
		// Collects the three adapters' static timers; cancelling an already cancelled Timer has no
		// effect, so stale references do no harm.
		Timer[] timers = { timeCheckCurrentTask, CustomPagerAdapter.timeCheckCurrentTask,
				CustomPagerAdapterNoPass.timeCheckCurrentTask };
		for (Timer timer : timers)
			if (timer != null)
				timer.cancel();
	}

	private static void checkActivity(Activity activity, String topWord) {
		ActivityManager am = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) returns the front task, whose top class name is lowercased. For
		// example, "com.android.settings.Settings" becomes "com.android.settings.settings", which
		// contains "settings", so the lock view hides and polling stops.
		String top = am.getRunningTasks(1).get(0).topActivity.getClassName().toLowerCase();
		if (top.contains(topWord)) {
			KMainActivity.showLockView(false);
			cancelTimers();
		} else if (top.contains("launcher")) {
			KMainActivity.showLockView(true);
		}
	}

	private static void turnOnFlash() {
		try {
			// If Camera.open throws, camera stays null, so the button keeps showing the torch off.
			if (camera == null)
				camera = Camera.open();
			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(params);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the torch off if on, and releases the camera for other apps.
	 */
	public static void turnOffFlash() {
		if (camera != null) {
			try {
				Camera.Parameters params = camera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(params);
				camera.stopPreview();
				camera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even when releasing threw, so the torch then reads as off.
			camera = null;
		}
	}
}
