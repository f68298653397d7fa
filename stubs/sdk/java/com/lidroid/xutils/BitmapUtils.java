/*
 * Stand-in for xUtils' BitmapUtils, which no registry here serves: only what this app calls. A small
 * loader: display() shows the loading image, reads the bytes of a file path or an http(s) URL
 * (HttpURLConnection) on a worker thread, decodes them with BitmapFactory in the configured Bitmap.Config
 * and sampled down to the max size (the screen size unless configured; none when showing originals),
 * and sets the bitmap on the main thread, or the failure image when it cannot load.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

	/**
	 * This stub has no memory or disk cache, so each display reads and decodes the image again,
	 * unlike xUtils, which caches bitmaps.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private boolean showOriginal;
	private int maxWidth;
	private int maxHeight;

	public BitmapUtils(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		maxWidth = metrics.widthPixels;
		maxHeight = metrics.heightPixels;
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}

	public void configDefaultShowOriginal(boolean showOriginal) {
		this.showOriginal = showOriginal;
	}

	public void configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	public void display(final ImageView imageView, final String uri) {
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		// Each call starts its own thread, and nothing ties the load to the view, unlike xUtils,
		// which cancels an earlier load on the same ImageView; here a reused view may end up
		// showing whichever image finishes loading last.
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = decode(read(uri));
				} catch (IOException e) {
					// answered with the failure image below
				}
				final Bitmap loaded = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded != null) {
							imageView.setImageBitmap(loaded);
						} else if (loadFailedImage != 0) {
							imageView.setImageResource(loadFailedImage);
						}
					}
				});
			}
		}.start();
	}

	private static byte[] read(String uri) throws IOException {
		InputStream in;
		HttpURLConnection connection = null;
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			connection = (HttpURLConnection) new URL(uri).openConnection();
			in = connection.getInputStream();
		} else {
			in = new FileInputStream(uri);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sampleSize = 1;
		if (!showOriginal && maxWidth > 0 && maxHeight > 0) {
			while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		options.inPreferredConfig = bitmapConfig;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
