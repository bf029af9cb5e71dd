/*
 * Shows a full-screen lock screen as a system-alert overlay window, added through the
 * WindowManager above a disabled keyguard. onCreate inflates the layout into a static wrapper view
 * and picks one of two pager adapters, depending on whether a PIN preference is stored. It
 * attaches page listeners that clamp the pager and fade the overlay and blur views. Static fields
 * (instance, pager, window params, wrapper) are shared with the adapter classes, which call
 * showLockView, lock and unlock. Home presses, activity results and resume cancel the adapters'
 * timer tasks and show the overlay again; finish and onDestroy remove it and release the camera.
 */
package com.gartevia.screenlock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gartevia.screenlock.R;
import com.gartevia.screenlock.adapter.CustomPagerAdapter;
import com.gartevia.screenlock.adapter.CustomPagerAdapterNoPass;
import com.gartevia.screenlock.adapter.CustomPagerAdapterWidget;
import com.gartevia.screenlock.configs.HomeWatcher;
import com.gartevia.screenlock.fragment.BottomFragment;
import com.gartevia.screenlock.utils.PrefsUtils;
import com.gartevia.screenlock.utils.Utils;

@SuppressLint("NewApi")
public class KMainActivity extends FragmentActivity {

	/**
	 * Set in onCreate and cleared in finish, so getInstance returns null before creation and after
	 * finishing.
	 */
	private static KMainActivity kMainContext;
	private final Handler handler = new Handler();
	/**
	 * Only saved and restored with instance state; nothing shown reads it otherwise.
	 */
	private int currentColor = 0xff666666;
	/**
	 * True when the stored PIN preference is anything but the "null_value" marker; it decides the
	 * adapter, the start page and the page listener.
	 */
	private boolean hasPassword;
	private View mView;
	/**
	 * Package to launch when the password-less pager reaches page 0; set through setNextIntent.
	 */
	private String mPackage;
	private RelativeLayout openLockView;
	public LinearLayout overlayView;
	public LinearLayout blurView;

	public static KMainActivity getInstance() {
		return kMainContext;
	}

	/**
	 * These statics are reassigned on every onCreate and read by other classes, so the latest
	 * instance's views win.
	 */
	public static ViewPager kPager;
	public static WindowManager.LayoutParams params;
	public static WindowManager winMan;
	public static LinearLayout wrapperView;
	private HomeWatcher mHomeWatcher;
	private StateListener phoneStateListener;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is added, hence before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// Full-screen system-alert params that show over the lock screen; the translucent format
		// lets transparent parts of the layout show what is behind.
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
		winMan = (WindowManager) getApplicationContext().getSystemService(Activity.WINDOW_SERVICE);
		wrapperView = new LinearLayout(getBaseContext());
		getWindow().setAttributes(params);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock("keyguard");
		lock.disableKeyguard();
		super.onCreate(savedInstanceState);

		kMainContext = this;
		hasPassword = !PrefsUtils.getPrefStringData(getApplicationContext(), "pref_pin_code_ios").equals("null_value");

		// With a non-null root, View.inflate attaches the layout to wrapperView and returns that
		// root, so mView is the wrapper and later lookups search inside it.
		mView = View.inflate(this, R.layout.k_activity_main, wrapperView);
		winMan.addView(wrapperView, params);

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// setSystemUiVisibility replaces the whole flag set, so on newer versions the second call
		// overwrites LOW_PROFILE and only 8 stays in effect.
		if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB && (currentapiVersion < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
			getWindow().getDecorView().setSystemUiVisibility(8);
		} else {
			if (currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				getWindow().getDecorView().setSystemUiVisibility(8);
			}
		}

		mHomeWatcher = new HomeWatcher(this);
		// Both callbacks do the same: stop the timer tasks, show the overlay and reset the widget
		// pager to its first page.
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

			@Override
			public void onHomePressed() {
				// All three cancels share one try, so if an earlier field is null or throws, the
				// later cancels are skipped.
				try {
					CustomPagerAdapter.timeCheckCurrentTask.cancel();
					CustomPagerAdapterNoPass.timeCheckCurrentTask.cancel();
					CustomPagerAdapterWidget.timeCheckCurrentTask.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
				showLockView(true);

				// The with-password adapter's widget pager is tried first; any exception falls
				// back to the password-less adapter, and that fallback is not guarded.
				try {
					CustomPagerAdapter.widgetPager.setCurrentItem(0);
					CustomPagerAdapter.mWidgetAdapter.loadButtonState();
				} catch (Exception ex) {
					CustomPagerAdapterNoPass.widgetPager.setCurrentItem(0);
					CustomPagerAdapterNoPass.mWidgetAdapter.loadButtonState();
				}
			}

			@Override
			public void onHomeLongPressed() {
				try {
					CustomPagerAdapter.timeCheckCurrentTask.cancel();
					CustomPagerAdapterNoPass.timeCheckCurrentTask.cancel();
					CustomPagerAdapterWidget.timeCheckCurrentTask.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
				showLockView(true);

				try {
					CustomPagerAdapter.widgetPager.setCurrentItem(0);
					CustomPagerAdapter.mWidgetAdapter.loadButtonState();
				} catch (Exception ex) {
					CustomPagerAdapterNoPass.widgetPager.setCurrentItem(0);
					CustomPagerAdapterNoPass.mWidgetAdapter.loadButtonState();
				}
			}
		});
		try {
			mHomeWatcher.startWatch();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// A second KeyguardLock, tagged "IN", is disabled on top of the one made before
		// super.onCreate.
		disableKeyguard();



		overlayView = (LinearLayout) mView.findViewById(R.id.overlay_view);
		blurView = (LinearLayout) mView.findViewById(R.id.blur_view);
		// The overlay starts fully transparent with the blur hidden; the page listeners change
		// both while swiping.
		overlayView.setAlpha(0);
		hideBlurView();

		openLockView = (RelativeLayout) mView.findViewById(R.id.open_lock_view);
		Utils.setViewBackgroundFromGallery(this, openLockView);
		Utils.setBlurViewBackgroundFromGallery(this, blurView);
		kPager = (ViewPager) mView.findViewById(R.id.pager_k_main);
		// 4 dp in pixels; at density 2.0 this gives 8 px.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		kPager.setPageMargin(pageMargin);
		kPager.setOffscreenPageLimit(1);

		// With a password the pager starts on page 2; without one it starts on page 1.
		if (hasPassword) {
			withPassCustomAdapter = new CustomPagerAdapter(kMainContext);
			kPager.setAdapter(withPassCustomAdapter);
			kPager.setCurrentItem(2);
			kPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// Position 1 means the view lies between pages 1 and 2. With no notifications
					// and offset 0.4 the alpha is 0.5 - 0.2 = 0.3. Once the offset reaches 0.9 the
					// fixed end state applies instead.
					if (position == 1) {
						if (0.9 - positionOffset <= 0) {
							if (CustomPagerAdapterWidget.notificationInfoList.isEmpty()) {
								overlayView.setAlpha(0);
								hideBlurView();
							} else {
								overlayView.setAlpha(0.5f);
								showBlurView();
							}
						} else {
							if (CustomPagerAdapterWidget.notificationInfoList.isEmpty()) {
								overlayView.setAlpha(0.5f - positionOffset / 2);
								showBlurView();
							} else {
								overlayView.setAlpha(0.5f);
								showBlurView();
							}
						}

						try {
							CustomPagerAdapter.widgetPager.setCurrentItem(0);
						} catch (Exception e) {
						}
					}
					// Clamps the pager so it never rests past page 2.
					if (position >= 2) {
						kPager.setCurrentItem(2);
						if (CustomPagerAdapterWidget.notificationInfoList.isEmpty()) {
							overlayView.setAlpha(0);
							hideBlurView();
						} else {
							overlayView.setAlpha(0.5f);
							showBlurView();
						}
					}
					// Dragging toward page 0 snaps back to page 1 with the overlay at half alpha,
					// so page 0 is never settled on here.
					if (position == 0) {
						kPager.setCurrentItem(1);
						overlayView.setAlpha(0.5f);
						showBlurView();
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {

					// When a drag starts, the overlay alpha is reset by whether the shared
					// notification list is empty.
					if (state == ViewPager.SCROLL_STATE_DRAGGING) {
						if (CustomPagerAdapterWidget.notificationInfoList.isEmpty()) {
							overlayView.setAlpha(0);
						} else {
							overlayView.setAlpha(0.5f);
						}
					}
				}
			});
		} else {
			noPassCustomAdapter = new CustomPagerAdapterNoPass(kMainContext);
			kPager.setAdapter(noPassCustomAdapter);
			kPager.setCurrentItem(1);
			kPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Reaching page 0 in password-less mode unlocks: finish removes the overlay,
					// then the stored package, if any, is launched.
					if (position == 0) {
						finish();
						openIntentByPackage(mPackage);
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					try {
						CustomPagerAdapterNoPass.widgetPager.setCurrentItem(0);

					} catch (Exception e) {
					}
					// Any position at or beyond page 1 is pulled back to page 1, so only leftward
					// swipes can proceed.
					if (position >= 1) {
						kPager.setCurrentItem(1);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		}
		try {
			// Call-state events go to StateListener; onDestroy unregisters it with LISTEN_NONE.
			phoneStateListener = new StateListener(this);
			TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			mHomeWatcher.stopWatch();
		} catch (Exception ex) {
		}
		// The flash is turned off before the camera is released; unlike onResume, the camera field
		// is not nulled here.
		CustomPagerAdapterWidget.turnOffFlash();

		if (CustomPagerAdapterWidget.camera != null)
			CustomPagerAdapterWidget.camera.release();
		if (phoneStateListener != null)
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		// Taking the adapter off this activity's pager destroys its pages, which unregister their
		// receivers.
		((ViewPager) mView.findViewById(R.id.pager_k_main)).setAdapter(null);
		// finish may already have removed the wrapper, so a second removal can throw; the
		// exception is caught and logged.
		try {
			if (wrapperView != null)
				if (winMan != null)
					winMan.removeView(wrapperView);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			if (wrapperView != null)
				wrapperView.removeAllViews();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			if (withPassCustomAdapter != null) {
				withPassCustomAdapter.onDestroyAdView();
			}

		} catch (Exception ex) {
		}
	}

	@Override
	protected void onResume() {
		// Each resume makes the overlay visible again through the static wrapper.
		try {
			showLockView(true);
		} catch (Exception ex) {

		}
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB && (currentapiVersion < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
			getWindow().getDecorView().setSystemUiVisibility(8);
		} else {
			if (currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				getWindow().getDecorView().setSystemUiVisibility(8);
			}
		}

		// The camera is released and nulled, so later null checks in onStop and onDestroy skip it;
		// then the widget reloads its button state.
		if (CustomPagerAdapterWidget.camera != null) {
			try {
				CustomPagerAdapterWidget.camera.release();
				CustomPagerAdapterWidget.camera = null;
				CustomPagerAdapterWidget.getInstance().loadButtonState();
			} catch (Exception ex) {

			}
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the contact item is handled here, by opening BottomFragment; other items go to the
		// superclass.
		boolean isHandle = false;

		switch (item.getItemId()) {
			case R.id.action_contact:
				BottomFragment dialog = new BottomFragment();
				dialog.show(getSupportFragmentManager(), "QuickContactFragment");
				isHandle = true;
				break;
			default:
				isHandle = super.onOptionsItemSelected(item);
				break;
		}
		return isHandle;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onRestoreInstanceState under the same key.
		outState.putInt("currentColor", currentColor);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentColor = savedInstanceState.getInt("currentColor");
	}

	/**
	 * Creates a new KeyguardLock on each call and disables it.
	 */
	private void disableKeyguard() {
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("IN");
		keyguardLock.disableKeyguard();

	}

	/**
	 * Forwards a drawable's scheduling to this activity's handler and puts invalidated drawables
	 * on the action bar.
	 */
	private Drawable.Callback drawableCallback = new Drawable.Callback() {

		@Override
		public void invalidateDrawable(Drawable who) {
			getActionBar().setBackgroundDrawable(who);
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			handler.postAtTime(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			handler.removeCallbacks(what);
		}
	};

	/**
	 * Stops the home watcher, removes the overlay and clears shared notification state before the
	 * normal finish.
	 */
	@Override
	public void finish() {
		try {
			mHomeWatcher.stopWatch();
		} catch (Exception ex) {

		}
		try {
			if (wrapperView != null)
				winMan.removeView(wrapperView);
			// Cleared in the same try, after the overlay removal and before the cancels; an
			// exception from an earlier step skips the rest of that block.
			kMainContext = null;

			CustomPagerAdapter.timeCheckCurrentTask.cancel();
			CustomPagerAdapterNoPass.timeCheckCurrentTask.cancel();
			CustomPagerAdapterWidget.timeCheckCurrentTask.cancel();
		} catch (Exception ex) {
		}
		try {
			// Empties the shared notification list and tells its list adapter, so the next lock
			// screen starts without old entries.
			CustomPagerAdapterWidget.notificationInfoList.clear();
			CustomPagerAdapterWidget.customLvAdapter.notifyDataSetChanged();

			CustomPagerAdapterWidget.notificationInfoList.clear();
			CustomPagerAdapterWidget.customLvAdapter.notifyDataSetChanged();
		} catch (Exception ex) {

		}

		super.finish();

	}

	@Override
	protected void onStop() {
		CustomPagerAdapterWidget.turnOffFlash();

		if (CustomPagerAdapterWidget.camera != null)
			CustomPagerAdapterWidget.camera.release();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Coming back from another activity resets the widgets and shows the overlay, as a
			// home press does.
			CustomPagerAdapter.timeCheckCurrentTask.cancel();
			CustomPagerAdapterNoPass.timeCheckCurrentTask.cancel();
			CustomPagerAdapterWidget.timeCheckCurrentTask.cancel();
		} catch (Exception ex) {
		}
		try {
			CustomPagerAdapter.widgetPager.setCurrentItem(0);
			CustomPagerAdapter.mWidgetAdapter.loadButtonState();
		} catch (Exception ex) {
			CustomPagerAdapterNoPass.widgetPager.setCurrentItem(0);
			CustomPagerAdapterNoPass.mWidgetAdapter.loadButtonState();
		}
		showLockView(true);
	}

	/**
	 * Only toggles visibility; the wrapper stays attached to the WindowManager. It needs onCreate
	 * to have set wrapperView.
	 */
	public static void showLockView(boolean isShow) {
		if (isShow)
			wrapperView.setVisibility(View.VISIBLE);
		else
			wrapperView.setVisibility(View.GONE);

	}

	CustomPagerAdapterNoPass noPassCustomAdapter;
	CustomPagerAdapter withPassCustomAdapter;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Re-attaches the wrapper with the saved params; adding a view that is already attached
	 * throws, and that exception is swallowed.
	 */
	public static void lock() {
		try {
			if (wrapperView != null)
				winMan.addView(wrapperView, params);
		} catch (Exception e) {

		}
	}

	/**
	 * Detaches the wrapper without a catch, so calling it when the wrapper is not attached throws
	 * to the caller.
	 */
	public static void unlock() {
		if (winMan != null)
			winMan.removeView(wrapperView);
	}

	public void hideBlurView() {
		blurView.setVisibility(View.GONE);
	}

	public void showBlurView() {
		blurView.setVisibility(View.VISIBLE);
	}

	/**
	 * With a password, the pager moves to page 1 and the adapter keeps the package; otherwise it
	 * is stored here for the page-0 unlock.
	 */
	public void showPageLock(String nextPackage) {
		if (hasPassword) {
			kPager.setCurrentItem(1);
			withPassCustomAdapter.setNextIntent(nextPackage);
		} else
			setNextIntent(nextPackage);
	}

	public void setNextIntent(String pack) {
		mPackage = pack;
	}

	private void openIntentByPackage(String pack) {
		// getLaunchIntentForPackage returns null for a package with no launch activity; the
		// resulting failure of startActivity is caught and ignored.
		if (pack != null && !pack.isEmpty()) {
			try {
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pack);
				startActivity(launchIntent);
			} catch (Exception ex) {

			}
		}

	}

}
