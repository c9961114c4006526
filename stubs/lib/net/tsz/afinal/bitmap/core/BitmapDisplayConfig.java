// Stand-in for afinal's BitmapDisplayConfig (outside code that no registry serves): the displayer
// and the loading and failure bitmaps of a display call.
package net.tsz.afinal.bitmap.core;

import android.graphics.Bitmap;

import net.tsz.afinal.bitmap.display.Displayer;

public class BitmapDisplayConfig {
	private Displayer displayer;
	private Bitmap loadingBitmap;
	private Bitmap loadfailBitmap;

	public BitmapDisplayConfig setDisplayer(Displayer displayer) {
		this.displayer = displayer;
		return this;
	}

	public Displayer getDisplayer() {
		return displayer;
	}

	public void setLoadingBitmap(Bitmap bitmap) {
		loadingBitmap = bitmap;
	}

	public void setLoadfailBitmap(Bitmap bitmap) {
		loadfailBitmap = bitmap;
	}

	public Bitmap getLoadfailBitmap() {
		return loadfailBitmap;
	}
}
