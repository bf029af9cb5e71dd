/*
 * Loads and stretches an image file to screen size on a background thread, exactly as the plain
 * background task does. On the UI thread it then converts the drawable back to a bitmap and passes
 * it to BlurBuilder.blur with the target view and a factor of 1.0F.
 */
package com.gartevia.screenlock.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;

import com.gartevia.screenlock.utils.BlurBuilder;
import com.gartevia.screenlock.utils.Utils;

import java.io.File;

public class LoadBlurBackgroundFromGalerry extends
		AsyncTask<String, Void, Drawable> {

	Context mContext;
	View mBlurView;

	public LoadBlurBackgroundFromGalerry(Context context, View blurView) {
		this.mContext = context;
		this.mBlurView = blurView;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Drawable doInBackground(String... params) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(
					mContext.getContentResolver(),
					Uri.fromFile(new File(params[0])));
			// The result is stretched to the screen's width and height, ignoring aspect ratio.
			bitmap = Bitmap.createScaledBitmap(bitmap,
					Utils.getScreenWidth(mContext),
					Utils.getScreenHeight(mContext), true);
		} catch (Exception e) {

		}
		return new BitmapDrawable(mContext.getResources(), bitmap);
	}

	@Override
	protected void onPostExecute(Drawable d) {
		// BlurBuilder.blur works on a Bitmap, so the drawable built in the background step is
		// converted back before it is passed on.
		BlurBuilder.blur(mContext, Utils.drawableToBitmap(d), mBlurView,
				1.0F);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
	}
}
