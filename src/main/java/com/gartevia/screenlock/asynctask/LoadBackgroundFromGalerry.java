/*
 * Loads an image file on a background thread, stretches it to the screen's width and height, and
 * sets it as the given view's background on the UI thread. The file path is the first argument to
 * execute(); the context and view are kept from construction until onPostExecute.
 */
package com.gartevia.screenlock.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.gartevia.screenlock.utils.Utils;

import java.io.File;

public class LoadBackgroundFromGalerry extends AsyncTask<String, Void, Drawable> {

	Context mContext;
	View mView;

	public LoadBackgroundFromGalerry(Context context, View view) {
		this.mContext = context;
		this.mView = view;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Drawable doInBackground(String... params) {
		Bitmap bitmap = null;
		try {
			// The path is turned into a file URI and decoded through the content resolver.
			bitmap = MediaStore.Images.Media.getBitmap(
					mContext.getContentResolver(),
					Uri.fromFile(new File(params[0])));
			// Scaling to exactly the screen size ignores aspect ratio, so the image is stretched
			// to fill; true enables filtering for a smoother result.
			bitmap = Bitmap.createScaledBitmap(bitmap,
					Utils.getScreenWidth(mContext),
					Utils.getScreenHeight(mContext), true);
		} catch (Exception e) {

		}
		return new BitmapDrawable(mContext.getResources(), bitmap);
	}

	@Override
	protected void onPostExecute(Drawable d) {
		Log.d("drawable",""+d);
		mView.setBackground(d);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
	}
}
