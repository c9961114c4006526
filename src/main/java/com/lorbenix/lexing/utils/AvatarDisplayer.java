/*
 * Chooses how the afinal bitmap loader shows images. In corner mode, a loaded bitmap is swapped
 * for BitmapUtil's cropped, stroked copy and a failed load clears the view. Otherwise bitmaps are
 * shown exactly as given.
 */
package com.lorbenix.lexing.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;

public class AvatarDisplayer implements Displayer {
	
	private boolean isCorner = false;
	
	public AvatarDisplayer(){
		
	}
	
	public AvatarDisplayer(boolean isCorner){
		this.isCorner = isCorner;
	}
	

	//圆角图片
	@Override
	public void loadCompletedisplay(View imageView, Bitmap bitmap,
			BitmapDisplayConfig config) {
		// Callers must pass an ImageView here, because any other View type throws
		// ClassCastException at this cast.
		ImageView iv = (ImageView) imageView;
		if(isCorner){
		
			iv.setImageBitmap(BitmapUtil.getCroppedBitmapWithStroke(bitmap));
		}else{
			
			iv.setImageBitmap(bitmap);
		}
	}

	@Override
	public void loadFailDisplay(View imageView, Bitmap bitmap) {		
		if(imageView instanceof ImageView){
			if(isCorner){
				((ImageView)imageView).setImageBitmap(null);
			}else{

				((ImageView)imageView).setImageBitmap(bitmap);
			}
			
		}else{

			// A view that is not an ImageView gets its background cleared, whichever mode is set.
			if(isCorner){
				imageView.setBackgroundDrawable(null);
			}else{

				imageView.setBackgroundDrawable(null);//背景置空
			}
		}
	}
	
}
