/*
 * Opens the gallery picker on first creation, decodes the chosen image and crops its centre to the
 * screen's aspect ratio. It writes the crop as a JPEG at quality 90, then stores the file's path
 * and the gallery-background flag in prefs. The activity finishes after any result.
 */
package com.gartevia.screenlock.simplecropview.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.gartevia.screenlock.utils.ActivityRequestCode;
import com.gartevia.screenlock.utils.PrefsUtils;
import com.gartevia.screenlock.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a gallery image, crops its centre to the screen's shape, saves it in Utils.makeFolder's
 * folder and makes it the background. A cancelled or failed pick leaves the prefs alone.
 */
public class CropViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity already has its picker open and only waits for the result, so the
		// pick is not started twice.
		if (savedInstanceState == null) {
			Intent i = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			i.setType("image/*");
			startActivityForResult(i, ActivityRequestCode.REQUEST_CODE_PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActivityRequestCode.REQUEST_CODE_PICK_IMAGE
				&& resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// decodeStream returns null for data it cannot decode, and then nothing is saved.
				if (bitmap != null) {
					saveWallpaper(cropToScreen(bitmap));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}

	private Bitmap cropToScreen(Bitmap src) {
		long sw = Utils.getScreenWidth(this);
		long sh = Utils.getScreenHeight(this);
		int w = src.getWidth();
		int h = src.getHeight();
		// Compares aspect ratios by cross-multiplying in long arithmetic. For a 4000x3000 image on
		// a 1080x1920 screen, 7,680,000 > 3,240,000, so the image is too wide: w becomes
		// 3000*1080/1920 = 1687 and the crop starts at x = (4000-1687)/2 = 1156.
		if (w * sh > h * sw) {
			w = (int) (h * sw / sh);
		} else {
			h = (int) (w * sh / sw);
		}
		return Bitmap.createBitmap(src, (src.getWidth() - w) / 2,
				(src.getHeight() - h) / 2, w, h);
	}

	private void saveWallpaper(Bitmap bitmap) throws IOException {
		Utils.makeFolder();
		File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "TohLockScreen", "wallpaper.jpg");
		// Opening the file truncates any earlier wallpaper.jpg at that path.
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Log.d("saveWallpaper", file.getAbsolutePath());
		// The prefs are written only after the file is closed, so an IOException earlier leaves
		// them unchanged.
		PrefsUtils.setPrefStringData(this, PrefsUtils.PREF_GALLERY_IMAGE_URL,
				file.getAbsolutePath());
		PrefsUtils.setPrefBooleanData(this, PrefsUtils.PREF_IS_GALLERY_BACKGROUND, true);
	}
}
