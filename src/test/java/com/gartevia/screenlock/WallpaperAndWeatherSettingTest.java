/*
 * Covers the weather settings screen, the two wallpaper sources and how lock screens load the
 * chosen background. The follow helper clicks a row on a fresh SettingActivity, optionally a
 * button in the dialog that row opens, and builds whichever activity was started, with its intent.
 * Native graphics mode lets real bitmaps be encoded, decoded and cropped, and resId tells a
 * resource background from a decoded bitmap by the resource id its drawable came from. All checks
 * read the app's preferences file, which the tests also preset to steer each case.
 */
package com.gartevia.screenlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gartevia.screenlock.activity.ChooseWallpaperActivity;
import com.gartevia.screenlock.activity.KMainActivity;
import com.gartevia.screenlock.activity.PatternUnlockActivity;
import com.gartevia.screenlock.utils.PrefsUtils;
import com.gartevia.screenlock.activity.SettingActivity;
import com.gartevia.screenlock.activity.WeatherSettingActivity;
import com.gartevia.screenlock.simplecropview.activity.CropViewActivity;
import com.gartevia.screenlock.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperAndWeatherSettingTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("tohPref", Context.MODE_PRIVATE);

	/** Clicks a row of the settings screen (and a dialog button, if given) and starts the activity it opens. */
	private Activity follow(int row, int dialogButton) throws Exception {
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		settings.findViewById(row).performClick();
		if (dialogButton != 0) ShadowDialog.getLatestDialog().findViewById(dialogButton).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
	}

	/**
	 * Resource id the background drawable was loaded from; the tests treat zero or below as a
	 * background not built from a resource, such as a decoded file.
	 */
	private int resId(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	// Weather row -> WeatherSettingActivity; toggle stores pref_enable_weather, scale dialog stores the unit.
	@Test
	public void weatherSettingsStoreToggleAndScale() throws Exception {
		Activity w = follow(R.id.setting_weather_setting, 0);
		assertTrue(w instanceof WeatherSettingActivity);
		ToggleButton toggle = w.findViewById(R.id.toggle_enable_weather);
		TextView scale = w.findViewById(R.id.weather_current_scale);
		// Weather starts enabled with Celsius, the first-run defaults.
		assertTrue(toggle.isChecked());
		assertEquals(app.getString(R.string.degrees_celcius), scale.getText().toString());
		// The row and the toggle flip the same preference: the row turns it off, the toggle back
		// on.
		w.findViewById(R.id.enable_weather).performClick();
		assertFalse(prefs.getBoolean("pref_enable_weather", true));
		assertFalse(toggle.isChecked());
		toggle.performClick();
		assertTrue(prefs.getBoolean("pref_enable_weather", false));
		int[] radios = {R.id.radio_fah, R.id.radio_cel};
		String[] values = {"temp_fah", "temp_cel"};
		int[] labels = {R.string.degrees_fahrenheit, R.string.degrees_celcius};
		// Fahrenheit first, then Celsius, so the scale ends at its default; each radio click
		// stores its value, relabels the row and dismisses the dialog.
		for (int i = 0; i < 2; i++) {
			w.findViewById(R.id.weather_scale).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			d.findViewById(radios[i]).performClick();
			assertEquals(values[i], prefs.getString("pref_temperature_scale", null));
			assertEquals(app.getString(labels[i]), scale.getText().toString());
			assertFalse(d.isShowing());
		}
	}

	// Wallpaper row -> "from app" -> 44 thumbnails; a tap previews, choose stores it.
	@Test
	public void wallpaperFromAppIsPreviewedAndStored() throws Exception {
		// Preset to true so the test can show that choosing a built-in wallpaper clears the
		// gallery flag.
		prefs.edit().putBoolean("pref_is_gallery_bg", true).commit();
		Activity c = follow(R.id.setting_wallpaper, R.id.btn_from_app);
		assertTrue(c instanceof ChooseWallpaperActivity);
		ViewGroup list = c.findViewById(R.id.layout_list_wallpaper);
		assertEquals(44, list.getChildCount());
		// The thumbnail at index 5 is expected to preview wpios906, and choosing stores it as
		// "drawable/" plus the resource name.
		list.getChildAt(5).performClick();
		assertEquals(R.drawable.wpios906, resId(c.findViewById(R.id.img_preview_wallpaper)));
		c.findViewById(R.id.btn_wallpaper_choose).performClick();
		assertEquals("drawable/wpios906", prefs.getString("pref_wallpaper", null));
		assertFalse(prefs.getBoolean("pref_is_gallery_bg", true));
		assertTrue(c.isFinishing());
	}

	// Wallpaper row -> "from gallery" -> CropViewActivity picks, crops to the screen's shape and saves;
	// the lock screens use the saved file.
	@Test
	public void wallpaperFromGalleryIsCroppedAndSaved() throws Exception {
		Activity crop = follow(R.id.setting_wallpaper, R.id.btn_from_gallery);
		assertTrue(crop instanceof CropViewActivity);
		// The crop screen asks for an image right away with ACTION_PICK and request code 1.
		ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		assertEquals(1, pick.requestCode);
		// A cancelled pick finishes the screen and stores neither gallery preference.
		shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertTrue(crop.isFinishing());
		assertFalse(prefs.contains("pref_gallery_image_uri") || prefs.contains("pref_is_gallery_bg"));

		// A 400×400 PNG is written to the cache directory and returned below as the picked image's
		// file URI.
		File png = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A second crop screen, built directly, starts its own pick; answering it with RESULT_OK
		// saves the crop at once.
		crop = Robolectric.buildActivity(CropViewActivity.class).setup().get();
		pick = shadowOf(crop).getNextStartedActivityForResult();
		shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// The stored path is the saved file, expected in a TohLockScreen folder on external
		// storage, and the gallery flag is set.
		File saved = new File(prefs.getString("pref_gallery_image_uri", ""));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "TohLockScreen"), saved.getParentFile());
		assertTrue(prefs.getBoolean("pref_is_gallery_bg", false));
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved.getPath(), o);
		double screen = Utils.getScreenWidth(app) / (double) Utils.getScreenHeight(app);
		// Cropping a square to the screen's shape keeps one side at 400 and shortens the other;
		// for a screen ratio of 0.4 the crop is 160×400, matched within 0.01.
		assertTrue(o.outHeight == 400 || o.outWidth == 400);
		assertEquals(screen, o.outWidth / (double) o.outHeight, 0.01);

		// The lock screens then load that file as their background, blurred behind notifications.
		PrefsUtils.setPrefStringData(app, "pref_pin_code_pattern", "0-1-2");
		Robolectric.buildActivity(PatternUnlockActivity.class).setup();
		KMainActivity lock = Robolectric.buildActivity(KMainActivity.class).setup().get();
		View pattern = null;
		// Lock views are added as windows, so the window manager's views are searched for the
		// pattern layout; if none has it, pattern stays null and resId throws.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
			if (v.findViewById(R.id.pattern_unlock_layout) != null) pattern = v.findViewById(R.id.pattern_unlock_layout);
		// Waits up to 300 × 10 ms = 3 s while the background still comes from a resource, giving
		// the saved file time to replace it.
		for (int i = 0; i < 300 && resId(pattern) > 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(pattern.getBackground() instanceof BitmapDrawable);
		assertTrue(resId(pattern) <= 0);
		assertTrue(lock.blurView.getBackground() instanceof BitmapDrawable);
	}

	// Rule (Utils.setViewBackgroundFromGallery): default, unknown-name and missing-gallery-file fallbacks.
	@Test
	public void backgroundFallsBackToResourceWallpapers() {
		// A fresh View with nothing stored falls back to wpios926.
		View v = new View(app);
		Utils.setViewBackgroundFromGallery(app, v);
		assertEquals(R.drawable.wpios926, resId(v));
		// A stored name with no matching drawable falls back to wpios901.
		prefs.edit().putString("pref_wallpaper", "drawable/no_such_wallpaper").commit();
		Utils.setViewBackgroundFromGallery(app, v);
		assertEquals(R.drawable.wpios901, resId(v));
		// Gallery flag on but its file missing: after the main looper runs, the stored resource
		// wallpaper is used and the flag is cleared.
		prefs.edit().putString("pref_wallpaper", "drawable/wpios930").putBoolean("pref_is_gallery_bg", true)
				.putString("pref_gallery_image_uri", new File(app.getCacheDir(), "gone.jpg").getPath()).commit();
		Utils.setViewBackgroundFromGallery(app, v);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.wpios930, resId(v));
		assertFalse(prefs.getBoolean("pref_is_gallery_bg", true));
	}
}
