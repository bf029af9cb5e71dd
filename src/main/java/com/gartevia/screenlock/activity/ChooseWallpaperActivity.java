/*
 * Lets the user browse bundled wallpapers and save one as the lock-screen background. onCreate
 * builds a row of 44 thumbnails into the scrolling list, each loaded by name from drawable
 * resources. Tapping a thumbnail shows the full wallpaper in the preview and records its index.
 * Tapping the preview shows or hides the list. Choose writes the matching resource name to
 * preferences and turns off the gallery-background flag.
 */
package com.gartevia.screenlock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartevia.screenlock.R;
import com.gartevia.screenlock.utils.PrefsUtils;

@SuppressLint("NewApi")
public class ChooseWallpaperActivity extends Activity {

	private ImageView[] imgArr;
	private ImageView wallpaperPreview;
	private LinearLayout listWallpaperLayout;
	private HorizontalScrollView scrollList;
	private Button btnChoose;
	private Button btnCancel;
	/**
	 * Index saved by Choose if no thumbnail was tapped: 7 + 901 gives "drawable/wpios908".
	 */
	private int currentWallpaperIndex = 7;
	public static String URI_THUMB_PATH = "drawable/thumb_wpios";
	public static String URI_WALL_PATH = "drawable/wpios";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_choose_wallpaper);
		wallpaperPreview = (ImageView) findViewById(R.id.img_preview_wallpaper);
		listWallpaperLayout = (LinearLayout) findViewById(R.id.layout_list_wallpaper);
		listWallpaperLayout.setGravity(Gravity.BOTTOM);
		scrollList = (HorizontalScrollView) findViewById(R.id.scroll_preview);
		btnChoose = (Button) findViewById(R.id.btn_wallpaper_choose);
		btnCancel = (Button) findViewById(R.id.btn_wallpaper_cancel);
		imgArr = new ImageView[54];
		// Index i maps to resources numbered i + 901, so this loop covers thumb_wpios901 through
		// thumb_wpios944.
		for (int i = 0; i < 44; i++) {
			final int wallpaperIndex = i;
			ImageView thumbnail = new ImageView(this);
			thumbnail.setLayoutParams(new LinearLayout.LayoutParams(200, 300));
			// A thumbnail that fails to load is still added, only without an image.
			try {
				thumbnail.setImageDrawable(loadThumbResource(i));
			} catch (Exception e) {
				e.printStackTrace();
			}
			thumbnail.setTag(i + "");

			thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If setBackgroundDrawable throws, the same wallpaper is set through
					// setBackground instead.
					try {
						wallpaperPreview.setBackgroundDrawable(loadWallResource(wallpaperIndex));
					} catch (Exception e) {
						wallpaperPreview.setBackground(loadWallResource(wallpaperIndex));
					}
					// The captured copy of the loop index is stored; it is what Choose later turns
					// into a resource name.
					currentWallpaperIndex = wallpaperIndex;
				}
			});
			imgArr[i] = thumbnail;
			listWallpaperLayout.addView(imgArr[i], i);
		}

		wallpaperPreview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is toggled between VISIBLE and GONE, so hiding it frees its space for
				// the preview.
				if (scrollList.getVisibility() == View.VISIBLE) {
					scrollList.setVisibility(View.GONE);
				} else {
					scrollList.setVisibility(View.VISIBLE);
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnChoose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("btnChoose", URI_WALL_PATH + (currentWallpaperIndex + 901));
				// The value stored is a "type/name" resource string, not a numeric id, so it can
				// be looked up again with getIdentifier.
				PrefsUtils.setPrefStringData(ChooseWallpaperActivity.this, "pref_wallpaper",
						URI_WALL_PATH + (currentWallpaperIndex + 901));
				// Clears the gallery flag so that this bundled wallpaper is used instead of a
				// gallery image.
				PrefsUtils.setPrefBooleanData(ChooseWallpaperActivity.this, "pref_is_gallery_bg", false);
				finish();
			}
		});
	}

	private Drawable loadThumbResource(int index) {
		// The index becomes a resource name, for example 0 gives "drawable/thumb_wpios901".
		String uri = URI_THUMB_PATH + (index + 901);
		Log.d("check Res uri", uri);
		// The type argument is null because the name already carries the "drawable/" prefix; if no
		// resource matches, the id is 0 and getDrawable throws.
		int thumbRes = getResources().getIdentifier(uri, null, getPackageName());
		Drawable image = getResources().getDrawable(thumbRes);
		return image;
	}

	private Drawable loadWallResource(int index) {
		// Uses the same numbering as the thumbnails, so thumbnail i shows wallpaper wpios(i +
		// 901).
		String uri = URI_WALL_PATH + (index + 901);
		Log.d("check Res uri", uri);
		int wallRes = getResources().getIdentifier(uri, null, getPackageName());
		Log.d("Res name", getResources().getResourceName(wallRes));
		Drawable image = getResources().getDrawable(wallRes);
		return image;
	}
}
