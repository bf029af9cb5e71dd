/*
 * Tests the lock screen's control centre, the notification list fed by NotificationService, and
 * the lock dialog opened from the options menu. Much of the state under test lives in static
 * fields of the pager adapters, KMainActivity and NotificationService, so the @Before method
 * clears it and the @After method cancels the adapters' timers. Most tests start KMainActivity
 * with startLock, flush the main looper so the overlay window is laid out, then drive views
 * through KMainActivity.wrapperView. Notifications go through post, which registers one with the
 * service shadow and hands it to onNotificationPosted.
 */
package com.gartevia.screenlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevia.screenlock.activity.KMainActivity;
import com.gartevia.screenlock.adapter.CustomPagerAdapter;
import com.gartevia.screenlock.adapter.CustomPagerAdapterNoPass;
import com.gartevia.screenlock.adapter.CustomPagerAdapterWidget;
import com.gartevia.screenlock.fragment.BottomFragment;
import com.gartevia.screenlock.service.NotificationService;
import com.gartevia.screenlock.utils.PrefsUtils;
import com.gartevia.screenlock.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephony;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/** Lock screen control centre, notifications and the lock dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class WidgetAndNotificationTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void resetStatics() {
		CustomPagerAdapterWidget.turnOffFlash();
		CustomPagerAdapterWidget.camera = null;
		CustomPagerAdapterWidget.notificationInfoList.clear();
		CustomPagerAdapter.widgetPager = null;
		CustomPagerAdapter.mWidgetAdapter = null;
		CustomPagerAdapterNoPass.widgetPager = null;
		CustomPagerAdapterNoPass.mWidgetAdapter = null;
		NotificationService.instance = null;
	}

	@After
	public void cancelTimers() {
		// Timers run on their own threads; cancelling any that were created stops their polling
		// during later tests.
		for (Timer t : new Timer[] { CustomPagerAdapterWidget.timeCheckCurrentTask,
				CustomPagerAdapter.timeCheckCurrentTask, CustomPagerAdapterNoPass.timeCheckCurrentTask })
			if (t != null)
				t.cancel();
	}

	// Control centre buttons, their request codes, the task poll hiding the lock, home key.
	@Test
	public void controlCentre() throws Exception {
		KMainActivity a = startLock();
		ShadowActivity sa = shadowOf(a);
		// The widget handle moves the no-passcode pager to page 1.
		CustomPagerAdapterWidget.layoutShowWidget.performClick();
		assertEquals(1, CustomPagerAdapterNoPass.widgetPager.getCurrentItem());
		View w = KMainActivity.wrapperView;
		ImageView flash = w.findViewById(R.id.widget_btn_flash);
		// The first tap opens the camera in torch mode with the on icon; the second sets flash
		// off, releases that camera and shows the off icon; the third turns the torch on again so
		// the camera button can be seen turning it off.
		flash.performClick();
		Camera cam = CustomPagerAdapterWidget.camera;
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());
		assertTrue(flash.isSelected());
		assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, cam.getParameters().getFlashMode());
		assertTrue(shadowOf(cam).isReleased());
		assertFalse(flash.isSelected());
		assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
		flash.performClick();

		// A running task whose top activity belongs to another package; the lock's periodic task
		// check is expected to hide the overlay once it sees it.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator");
		shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		int[] ids = { R.id.widget_btn_airplane, R.id.widget_btn_clock, R.id.widget_btn_camera, R.id.widget_btn_calculator };
		// ids[i], codes[i] and actions[i] belong together: each button starts its intent for a
		// result with that request code.
		int[] codes = { 204, 202, 200, 201 };
		String[] actions = { Settings.ACTION_AIRPLANE_MODE_SETTINGS, AlarmClock.ACTION_SHOW_ALARMS,
				MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, Intent.ACTION_MAIN };
		for (int i = 0; i < ids.length; i++) {
			w.findViewById(ids[i]).performClick();
			ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult();
			assertEquals(codes[i], r.requestCode);
			assertEquals(actions[i], r.intent.getAction());
		}
		assertFalse(flash.isSelected()); // the camera button turned the torch off
		assertEquals(View.VISIBLE, w.getVisibility());
		// Polls up to 30 × 100 ms = 3 s for the timer to hide the overlay.
		for (int i = 0; i < 30 && w.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(View.GONE, w.getVisibility());

		// With airplane mode on, a home-key close-system-dialogs broadcast brings the overlay
		// back, resets the pager to page 0 and marks the airplane button selected.
		Settings.Global.putInt(a.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		a.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
		assertEquals(View.VISIBLE, w.getVisibility());
		assertEquals(0, CustomPagerAdapterNoPass.widgetPager.getCurrentItem());
		assertTrue(w.findViewById(R.id.widget_btn_airplane).isSelected());
	}

	// The torch button follows the camera that a resume releases; the next tap turns the torch on.
	@Test
	public void torchAfterResume() {
		// A pause and resume releases the camera, so the button must show unselected and the next
		// tap must turn the torch on again rather than off.
		ActivityController<KMainActivity> c = Robolectric.buildActivity(KMainActivity.class).setup();
		idle();
		ImageView flash = KMainActivity.wrapperView.findViewById(R.id.widget_btn_flash);
		flash.performClick();
		c.pause().resume();
		assertFalse(flash.isSelected());
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, CustomPagerAdapterWidget.camera.getParameters().getFlashMode());
	}

	// Posted notifications (styled titles too) listed newest first, background dimmed and blurred; tapping one
	// asks for the passcode and then opens its app.
	@Test
	public void notificationsOnLockScreen() {
		// A stored iOS passcode and a launcher activity for the chat package, so tapping its
		// notification can ask for the code and then open that app.
		PrefsUtils.setPrefStringData(app, "pref_pin_code_ios", "1357");
		ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, f);
		KMainActivity a = startLock();
		NotificationService s = Robolectric.setupService(NotificationService.class);
		// Posted with ids 1 then 2, matching post's precondition; the HTML-styled title should
		// list as plain text.
		post(s, "com.example.chat", 1, Html.fromHtml("<b>Chat</b>"), false);
		post(s, "com.example.music", 2, "Music", true);
		ListView list = KMainActivity.wrapperView.findViewById(R.id.widget_notification_list);
		assertEquals(2, list.getCount());
		// Newest first: the second post sits at position 0.
		assertEquals("Music", text(list.getChildAt(0), R.id.notifi_title));
		assertEquals("Chat", text(list.getChildAt(1), R.id.notifi_title));
		// Any notification dims the overlay to half alpha and shows the blur view.
		assertEquals(0.5f, a.overlayView.getAlpha(), 0f);
		assertEquals(View.VISIBLE, a.blurView.getVisibility());
		assertEquals(View.VISIBLE, KMainActivity.wrapperView.findViewById(R.id.widget_clear_notification).getVisibility());

		// Tapping the chat entry at position 1 moves the lock pager to the passcode page; entering
		// 1357 then finishes the lock and starts the chat launcher.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(1, KMainActivity.kPager.getCurrentItem());
		for (int id : new int[] { R.id.numlock_b1, R.id.numlock_b3, R.id.numlock_b5, R.id.numlock_b7 }) {
			KMainActivity.wrapperView.findViewById(id).performClick();
			idle();
		}
		assertTrue(a.isFinishing());
		assertEquals(chat, shadowOf(a).getNextStartedActivity().getComponent());
	}

	// The clear button shows only while some notification is clearable; clearing
	// empties the list and undims the lock screen.
	@Test
	public void clearButtonRule() {
		KMainActivity a = startLock();
		NotificationService s = Robolectric.setupService(NotificationService.class);
		View clear = KMainActivity.wrapperView.findViewById(R.id.widget_clear_notification);
		// With only an ongoing notification the screen blurs but the clear button stays hidden; a
		// non-ongoing one shows it.
		post(s, "com.example.music", 1, "Music", true);
		assertEquals(View.GONE, clear.getVisibility());
		assertEquals(View.VISIBLE, a.blurView.getVisibility());
		post(s, "com.example.chat", 2, "Chat", false);
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		// The removal callback is then delivered with null, after which the list, the clear
		// button, the blur and the dim are all expected to be reset.
		s.onNotificationRemoved(null);
		idle();
		assertTrue(CustomPagerAdapterWidget.notificationInfoList.isEmpty());
		assertEquals(View.GONE, clear.getVisibility());
		assertEquals(View.GONE, a.blurView.getVisibility());
		assertEquals(0f, a.overlayView.getAlpha(), 0f);
	}

	// The options menu's lock dialog with clock, date, cached weather, the last SMS
	// notification ("Msg" extras) and the two-page widget pager with its tabs.
	@Test
	public void lockDialogFromMenu() {
		// Cached weather and a default SMS package are stored before the lock screen starts, so
		// the dialog shows that weather and treats only that package's notifications as messages.
		PrefsUtils.setPrefBooleanData(app, "pref_enable_weather", true);
		PrefsUtils.setPrefStringData(app, "pref_last_weather_location", "Hanoi, HN, VN");
		PrefsUtils.setPrefStringData(app, "pref_last_weather_state", "21℃:Cloudy");
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
		KMainActivity a = startLock();
		NotificationService s = Robolectric.setupService(NotificationService.class);
		shadowOf(a).clickMenuItem(R.id.action_contact);
		idle();
		BottomFragment f = (BottomFragment) a.getSupportFragmentManager().findFragmentByTag("QuickContactFragment");
		View v = f.getView();
		assertTrue(f.getDialog().isShowing());
		assertFalse(text(v, R.id.digital_clock).isEmpty());
		assertEquals(Utils.getDate(), text(v, R.id.tv_time_date));
		assertEquals("Hanoi, HN, VN", text(v, R.id.tv_weather_info_location));
		assertEquals("21℃:Cloudy", text(v, R.id.tv_weather_info));
		post(s, "com.example.other", 1, "Other", false);
		// A notification from a package other than the default SMS one leaves the message fields
		// empty.
		assertEquals("", text(v, R.id.tv_notification1));
		post(s, "com.example.sms", 2, "Anna", false);
		// The SMS notification fills them with its title and its text, which post builds as the
		// title plus " text".
		assertEquals("Anna", text(v, R.id.tv_notification1));
		assertEquals("Anna text", text(v, R.id.tv_notification2));
		ViewPager pager = v.findViewById(R.id.pager_widget);
		assertEquals(0, pager.getCurrentItem());
		// The tab strip's first child is the row holding one view per tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) v.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(2, tabs.getChildCount());
		tabs.getChildAt(1).performClick();
		idle();
		assertEquals(1, pager.getCurrentItem());
		// Page 1 holds the control-centre widgets, found here by the flash button.
		assertNotNull(pager.findViewById(R.id.widget_btn_flash));
	}

	// The lock dialog's fresh weather names the observation's place.
	@Test
	public void lockDialogWeatherPlace() throws Exception {
		// Places the device at these coordinates; the wait below allows up to 200 × 10 ms = 2 s
		// for fresh weather to arrive.
		LockScreenTest.locateDevice(35.68, 139.65);
		KMainActivity a = startLock();
		shadowOf(a).clickMenuItem(R.id.action_contact);
		idle();
		View v = a.getSupportFragmentManager().findFragmentByTag("QuickContactFragment").getView();
		for (int i = 0; i < 200 && !text(v, R.id.tv_weather_info).equals("18℃:Partly Cloudy"); i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals("18℃:Partly Cloudy", text(v, R.id.tv_weather_info));
		assertEquals("Tokyo, Tokyo, Japan", text(v, R.id.tv_weather_info_location));
	}

	// Each lock page and the lock dialog hear "Msg" only while they exist.
	@Test
	public void noticeReceiversEndWithTheirPages() throws Exception {
		// A baseline, since other "Msg" receivers may already be registered; each lock page adds
		// one and the dialog another, and each removes its own on dismiss or destroy, with or
		// without a stored passcode.
		int before = msgReceivers();
		ActivityController<KMainActivity> c = Robolectric.buildActivity(KMainActivity.class).setup();
		assertEquals(before + 1, msgReceivers());
		shadowOf(c.get()).clickMenuItem(R.id.action_contact);
		idle();
		assertEquals(before + 2, msgReceivers());
		((BottomFragment) c.get().getSupportFragmentManager().findFragmentByTag("QuickContactFragment")).dismiss();
		idle();
		assertEquals(before + 1, msgReceivers());
		c.destroy();
		assertEquals(before, msgReceivers());
		PrefsUtils.setPrefStringData(app, "pref_pin_code_ios", "1357");
		c = Robolectric.buildActivity(KMainActivity.class).setup();
		assertEquals(before + 1, msgReceivers());
		c.destroy();
		assertEquals(before, msgReceivers());
	}

	@SuppressWarnings("unchecked")
	private int msgReceivers() throws Exception {
		// Reads LocalBroadcastManager's private action-to-receivers map by reflection; the size of
		// the "Msg" list counts registered receivers, and a missing entry counts as 0.
		Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
		actions.setAccessible(true);
		List<?> msg = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(app))).get("Msg");
		return msg == null ? 0 : msg.size();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Precondition: ids on one service run 1, 2, 3 in posting order, because the notification
	 * handed on is taken from the active list at index id - 1.
	 */
	private static void post(NotificationService s, String pkg, int id, CharSequence title, boolean ongoing) {
		// The content text is the title plus " text", which lockDialogFromMenu checks.
		shadowOf(s).addActiveNotification(pkg, id, new Notification.Builder(s).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title).setContentText(title + " text").setOngoing(ongoing).build());
		s.onNotificationPosted(s.getActiveNotifications()[id - 1]);
		idle();
	}

	private static KMainActivity startLock() {
		KMainActivity a = Robolectric.buildActivity(KMainActivity.class).setup().get();
		idle(); // lays out the overlay window
		return a;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
