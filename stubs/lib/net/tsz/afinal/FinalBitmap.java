// Stand-in for afinal's FinalBitmap (outside code that no registry serves): loads the url's image
// off the main thread, then hands it to the config's displayer on the main thread.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	/**
	 * This stub ignores the flag, unlike afinal, which stores it in its config.
	 */
	public FinalBitmap configRecycleImmediately(boolean recycleImmediately) {
		return this;
	}

	/**
	 * Every call downloads anew without afinal's cache, and the loading bitmap is never shown.
	 */
	public void display(final View view, final String url, final BitmapDisplayConfig config) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							config.getDisplayer().loadCompletedisplay(view, bitmap, config);
						} else {
							config.getDisplayer().loadFailDisplay(view, config.getLoadfailBitmap());
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (conn.getResponseCode() != 200) {
					return null;
				}
				InputStream in = conn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
