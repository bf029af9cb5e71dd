/*
 * Static helpers for the lock screen: user feedback (shake, vibration and sound, the last two
 * gated by boolean preferences), composing view backgrounds from bitmaps, and choosing a wallpaper
 * from preferences. The wallpaper methods read PREF_WALLPAPER through PrefsUtils and resolve it to
 * a drawable with loadResourceByString. If PREF_IS_GALLERY_BACKGROUND is set and the stored
 * gallery path is an existing file, they hand that path to a loader task instead; otherwise they
 * clear the flag and use the resource drawable, blurred in the blur variant. Screen size, date
 * formatting and a date check against dtStart round it out.
 */
package com.gartevia.screenlock.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.gartevia.screenlock.R;
import com.gartevia.screenlock.activity.ChooseWallpaperActivity;
import com.gartevia.screenlock.asynctask.LoadBackgroundFromGalerry;
import com.gartevia.screenlock.asynctask.LoadBlurBackgroundFromGalerry;
import com.gartevia.screenlock.listview.model.NotificationInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class Utils {
	/**
	 * Parsed by isEnableFullAds with the pattern yyyy-MM-dd'T'HH:mm:ss'Z'; it is public and not
	 * final, so other code can reassign it.
	 */
	public static String dtStart = "2016-2-01T09:27:37Z";

	public static void shakeAnimtion(Context context, View v) {
		Animation shake = AnimationUtils
				.loadAnimation(context, R.anim.anim_shake);
		v.startAnimation(shake);
	}

	public static void vibration(Context context, long time) {

		// The preference reads false when unset, so vibration stays off until it is enabled; time
		// is in milliseconds.
		if (PrefsUtils.getPrefBooleanData(context, PrefsUtils.PREF_LOCK_VIBRATION)) {
			Vibrator vibe = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibe.vibrate(time);
		} else {
			Log.d("Vibration", "disable");
		}
	}

	public static void playSound(Context context) {

		if (PrefsUtils.getPrefBooleanData(context, PrefsUtils.PREF_LOCK_SOUND)) {
			// The sound is found by name at runtime rather than through a compiled R reference.
			int soundId = context.getResources().getIdentifier("sound_2", "raw", context.getPackageName());
			MediaPlayer player = MediaPlayer.create(context, soundId);
			// The player is released once the sound has played.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();

		} else {
			Log.d("sound", "disable");
		}
	}

	public static void setViewBackgroundByBitmap(View v, Bitmap bm, int _width,
			int _height) {

		// A null bitmap clears the view's background resource instead of drawing anything.
		if (bm == null) {
			v.setBackgroundResource(0);
		} else {
			int vwidth = _width;
			int vheight = _height;
			int bwidth = bm.getWidth();
			int bheight = bm.getHeight();
			float scalex = (float) vwidth / bwidth;
			float scaley = (float) vheight / bheight;
			// Taking the larger ratio makes the image cover both dimensions, and the extra 1.3
			// keeps the corners covered once the image is rotated; e.g. a 1080x1920 target and a
			// 540x960 bitmap give scalex = scaley = 2, so scale = 2.6.
			float scale = Math.max(scalex, scaley) * 1.3F;

			Bitmap bg = Bitmap.createBitmap(vwidth, vheight, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bg);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);

			// apply a saturation filter to paint
			ColorMatrix greymatrix = new ColorMatrix();
			// A saturation of 1 leaves the colours unchanged; the darkening comes only from the
			// matrix concatenated next.
			greymatrix.setSaturation(1F);

			// now add an alpha component
			ColorMatrix darkmatrix = new ColorMatrix();
			// Multiplies red, green, blue and alpha each by 0.7, so an opaque pixel ends at 70%
			// alpha and 70% brightness.
			darkmatrix.setScale(0.7F, 0.7F, 0.7F, 0.7F);
			greymatrix.postConcat(darkmatrix);

			ColorFilter filter = new ColorMatrixColorFilter(greymatrix);
			paint.setColorFilter(filter);

			// The post-operations apply in order, so the bitmap is centred on the origin, rotated
			// and scaled about its own centre, and only then moved to the target's centre;
			// rotating before centring would pivot it around its top-left corner.
			Matrix matrix = new Matrix();

			// matrix starts by centering the background image
			matrix.setTranslate(-bwidth / 2, -bheight / 2);

			// image rotated right 10 degrees
			matrix.postRotate(10F);

			// imaged scaled by previous calculated factor
			matrix.postScale(scale, scale);

			// background translated to center of target surface
			matrix.postTranslate(vwidth / 2, vheight / 2);

			// draw filtered background using matrix onto target surface
			c.drawBitmap(bm, matrix, paint);
			// The view receives the newly composed bitmap, not bm itself.
			v.setBackgroundDrawable(new BitmapDrawable(bg));
		}

	}

	/**
	 * The same centre, rotate 10 degrees, scale and darken pipeline as setViewBackgroundByBitmap,
	 * but with the caller's saturation and ratio, and the result is returned instead of set; a
	 * saturationRatio of 0 gives greyscale, and a null bitmap returns null.
	 */
	public static BitmapDrawable saturationBimap(Bitmap bm, int _width,
			int _height, float saturationRatio, float transparentRatio) {

		if (bm == null) {
			return null;
		} else {
			int vwidth = _width;
			int vheight = _height;
			int bwidth = bm.getWidth();
			int bheight = bm.getHeight();
			float scalex = (float) vwidth / bwidth;
			float scaley = (float) vheight / bheight;
			float scale = Math.max(scalex, scaley) * 1.3F;

			Bitmap bg = Bitmap.createBitmap(vwidth, vheight, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bg);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);

			// apply a saturation filter to paint
			ColorMatrix greymatrix = new ColorMatrix();
			greymatrix.setSaturation(saturationRatio);

			// now add an alpha component
			ColorMatrix darkmatrix = new ColorMatrix();
			darkmatrix.setScale(transparentRatio, transparentRatio,
					transparentRatio, transparentRatio);
			greymatrix.postConcat(darkmatrix);

			ColorFilter filter = new ColorMatrixColorFilter(greymatrix);
			paint.setColorFilter(filter);

			Matrix matrix = new Matrix();

			// matrix starts by centering the background image
			matrix.setTranslate(-bwidth / 2, -bheight / 2);

			// image rotated right 10 degrees
			matrix.postRotate(10F);

			// imaged scaled by previous calculated factor
			matrix.postScale(scale, scale);

			// background translated to center of target surface
			matrix.postTranslate(vwidth / 2, vheight / 2);

			// draw filtered background using matrix onto target surface
			c.drawBitmap(bm, matrix, paint);

			return new BitmapDrawable(bg);
		}

	}

	/**
	 * Chooses setBackgroundDrawable below Jelly Bean and setBackground from Jelly Bean on; a null
	 * view is ignored.
	 */
	@SuppressLint("NewApi")
	public static void setBackgroundDrawable(View v, Drawable bg) {

		if (v != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				v.setBackgroundDrawable(bg);
			} else {
				v.setBackground(bg);
			}
		}
	}

	public static Drawable loadResourceByString(String uri, Context context) {
		Drawable image;
		try {
			Log.d("uri", uri);
			// With a null type argument, getIdentifier needs the type inside uri itself, in the
			// form type/name or package:type/name.
			int resId = context.getResources().getIdentifier(uri, null,
					context.getPackageName());
			// When the name is unknown, getIdentifier returns 0 and getResourceName(0) throws
			// NotFoundException, so this log line also sends unknown names to the fallback.
			Log.d("Res name",
					context.getResources().getResourceName(resId));
			image = context.getResources().getDrawable(
					resId);
		} catch (Resources.NotFoundException e) {
			// fall back to the default wallpaper resource
			int resId = context.getResources().getIdentifier(
					ChooseWallpaperActivity.URI_WALL_PATH
							+ 901, null, context.getPackageName());
			Log.d("Res name",
					context.getResources().getResourceName(resId));
			image = context.getResources().getDrawable(
					resId);
			e.printStackTrace();
		}
		return image;
	}

	@SuppressLint("NewApi")
	public static void setViewBackgroundFromGallery(Context context, View v) {
		Drawable drawable;
		// An unset PREF_WALLPAPER reads as NULL_VALUE, which selects the built-in wallpaper
		// numbered 926. The drawable is resolved even when a gallery image will be used, because
		// every fallback branch below needs it.
		if(PrefsUtils.getPrefStringData(context,PrefsUtils.PREF_WALLPAPER).equals(PrefsUtils.NULL_VALUE)){
			drawable = loadResourceByString(
				ChooseWallpaperActivity.URI_WALL_PATH + 926,
				context);
		}else{
			drawable = loadResourceByString(
					PrefsUtils.getPrefStringData(context,PrefsUtils.PREF_WALLPAPER),
					context);
		}

		if (PrefsUtils.getPrefBooleanData(context, PrefsUtils.PREF_IS_GALLERY_BACKGROUND)) {
			try {
				String uriString = PrefsUtils.getPrefStringData(context,
						PrefsUtils.PREF_GALLERY_IMAGE_URL);
				// Only an existing regular file counts; a missing path clears
				// PREF_IS_GALLERY_BACKGROUND so that later calls go straight to the resource
				// drawable.
				if (checkFileExist(uriString)) {
					LoadBackgroundFromGalerry task = new LoadBackgroundFromGalerry(
							context, v);
					// The view gets no background in this branch; the path is left to the task.
					task.execute(uriString);
				} else {
					PrefsUtils.setPrefBooleanData(context,
							PrefsUtils.PREF_IS_GALLERY_BACKGROUND, false);
					try {
						// Falls back to setBackground only if setBackgroundDrawable throws.
						v.setBackgroundDrawable(drawable);
					} catch (Exception e) {
						v.setBackground(drawable);
					}
				}
			} catch (Exception e) {
				// Any exception while handling the gallery path is treated like a missing file:
				// the flag is cleared and the resource drawable is used.
				PrefsUtils
				.setPrefBooleanData(context,
						PrefsUtils.PREF_IS_GALLERY_BACKGROUND,
								false);
				try {
					v.setBackgroundDrawable(drawable);
				} catch (Exception e2) {
					v.setBackground(drawable);
				}
			}

		} else {
			try {
				v.setBackgroundDrawable(drawable);
			} catch (Exception e) {
				v.setBackground(drawable);
			}
		}
	}

	public static int getScreenWidth(Context context) {

		DisplayMetrics displaymetrics = context.getResources()
				.getDisplayMetrics();
		// Both sizes come from the resources' display metrics and are in pixels.
		return displaymetrics.widthPixels;

	}

	public static int getScreenHeight(Context context) {

		DisplayMetrics displaymetrics = context.getResources()
				.getDisplayMetrics();
		return displaymetrics.heightPixels;

	}

	public static void makeFolder() {
		// Creates a TohLockScreen folder at the external storage root; mkdir makes only this one
		// level, and the result is only logged.
		File folder = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "TohLockScreen");
		boolean success = true;
		if (!folder.exists()) {
			success = folder.mkdir();
		}
		if (success) {
			Log.d("makeFolder", "success");
		} else {
			Log.d("makeFolder", "failture");
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		// A BitmapDrawable returns its own bitmap, not a copy, so changes to the result show up in
		// the drawable.
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (bitmapDrawable.getBitmap() != null) {
				return bitmapDrawable.getBitmap();
			}
		}
		// Drawables without an intrinsic size, such as plain colours, report -1 here and are
		// rendered into a 1x1 bitmap.
		if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			// Single color bitmap will be created of 1x1 pixel
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(bitmap);
		// Side effect: the drawable's bounds are left set to the bitmap's size.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	private static boolean checkFileExist(String filePath) {
		File f = new File(filePath);
		// True only when the path exists and is not a directory.
		if (f.exists() && !f.isDirectory()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isEnableFullAds() {
		SimpleDateFormat goal = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss'Z'");
		try {
			Date date = goal.parse(dtStart);
			Date currentDate = new Date();
			SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd");
			String newDateStr = postFormater.format(currentDate);
			// True once dtStart lies in the past; any parse failure returns false.
			if (date.before(currentDate)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex2) {
		}
		return false;
	}

	public static String getDate() {
		Calendar c = Calendar.getInstance();

		// Gives the full weekday name in the default locale; the result has the form yyyy/MM/dd,
		// then a comma, a space and that name.
		String dayLongName = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG,
				Locale.getDefault());

		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		String formattedDate = df.format(new Date());

		String sDate = formattedDate + ", " + dayLongName;
		return sDate;

	}
	
	@SuppressLint("NewApi")
	public static void setBlurViewBackgroundFromGallery(Context context, View blurView) {
		Drawable drawable;
		
		// Picks the same wallpaper as setViewBackgroundFromGallery, but every fallback passes the
		// resource drawable, converted to a bitmap, to BlurBuilder.blur with the value 15.
		if(PrefsUtils.getPrefStringData(context,PrefsUtils.PREF_WALLPAPER).equals(PrefsUtils.NULL_VALUE)){
			drawable = loadResourceByString(
					ChooseWallpaperActivity.URI_WALL_PATH + 926,
					context);
		}else{
			drawable = loadResourceByString(
					PrefsUtils.getPrefStringData(context,PrefsUtils.PREF_WALLPAPER),
					context);
		}

		if (PrefsUtils.getPrefBooleanData(context,
				PrefsUtils.PREF_IS_GALLERY_BACKGROUND)) {
			try {
				String uriString = PrefsUtils.getPrefStringData(context,
						PrefsUtils.PREF_GALLERY_IMAGE_URL);
				// A valid gallery file goes to the blur loader task; a missing file or any
				// exception clears the gallery flag, as in the unblurred version.
				if (checkFileExist(uriString)) {
					LoadBlurBackgroundFromGalerry task = new LoadBlurBackgroundFromGalerry(
							context, blurView);
					task.execute(uriString);
				} else {
					PrefsUtils.setPrefBooleanData(context,
							PrefsUtils.PREF_IS_GALLERY_BACKGROUND, false);
					BlurBuilder.blur(context, drawableToBitmap(drawable),
							blurView, 15);
				}
			} catch (Exception e) {
				PrefsUtils
						.setPrefBooleanData(context,
								PrefsUtils.PREF_IS_GALLERY_BACKGROUND, false);

				BlurBuilder.blur(context, drawableToBitmap(drawable), blurView,
						15);
			}

		} else {
			BlurBuilder.blur(context, drawableToBitmap(drawable), blurView, 15);
		}

	}

	/**
	 * Matches entries by title, and the last matching index wins; an existing entry gets only its
	 * content replaced. The given list is changed in place and returned.
	 */
	private List<NotificationInfo> addOrUpdateList(
			List<NotificationInfo> list, NotificationInfo notiff) {
		boolean isExistNotiff = false;
		int existPosition = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getTitle().equals(notiff.getTitle())) {
				isExistNotiff = true;
				existPosition = i;
			}
		}

		if (!isExistNotiff) {
			list.add(notiff);
		} else {
			list.get(existPosition).setContent(notiff.getContent());
		}
		return list;
	}

	/**
	 * Removes entries whose title equals notiff's title from the given list in place and returns
	 * that same list.
	 */
	private List<NotificationInfo> removeNotiffcation(
			List<NotificationInfo> list, NotificationInfo notiff) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getTitle().equals(notiff.getTitle())) {
				list.remove(i);
			}
		}
		return list;
	}
}
