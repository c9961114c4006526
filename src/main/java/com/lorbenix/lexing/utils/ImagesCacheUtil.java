package com.lorbenix.lexing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;

public class ImagesCacheUtil {
	public static String cache(long maxSize, int maxWidth, int maxHeight, Uri currentUploadImageUri, int rotate) throws Exception{
		String path = ""; 
		path = currentUploadImageUri.getPath() ;
		path = path.replaceAll("\r|\n", "%0A") ;
		return cache(maxSize, maxWidth, maxHeight, path, rotate) ;
	}
	
	public static String cache(long maxSize, int maxWidth, int maxHeight, String path, int rotate) throws Exception{
		File file =new File(path);
		long length=file.length()/1024;
		if(length > maxSize){
			BitmapUtil.getBitmapByPath(path, BitmapUtil.getOptions(path), maxWidth, maxHeight, rotate) ;
		}else{
		if(rotate != 0){ // 需要旋转
			Bitmap imgBitmap = BitmapFactory.decodeFile(path);
	        Matrix matrix = new Matrix();
	        matrix.postRotate(rotate);
	        Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(), imgBitmap.getHeight(), matrix, true);
		}
		}
        return path;
	}
	
}
