/*
 * Prepares an image file for upload. Files over maxSize kilobytes are scaled to maxWidth by
 * maxHeight and rotated through BitmapUtil, while smaller files are only rotated when asked. Any
 * bitmap this produces is saved as a temp JPEG, and that path is returned instead of the original.
 */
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
		// Integer division rounds down, so with maxSize 1 a 2047-byte file counts as 1 KB and
		// skips resizing, while 2048 bytes resizes.
		long length=file.length()/1024;
		Bitmap bitmap = null;
		if(length > maxSize){
			bitmap = BitmapUtil.getBitmapByPath(path, BitmapUtil.getOptions(path), maxWidth, maxHeight, rotate) ;
		}else{
		if(rotate != 0){ // 需要旋转
			Bitmap imgBitmap = BitmapFactory.decodeFile(path);
	        Matrix matrix = new Matrix();
	        matrix.postRotate(rotate);
	        bitmap = Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(), imgBitmap.getHeight(), matrix, true);
		}
		}
		if(bitmap != null){ // 处理后的图片另存为缓存文件，原图不动
			File cacheFile = File.createTempFile("cache", ".jpg");
			BitmapUtil.saveJpeg(bitmap, cacheFile, 100);
			path = cacheFile.getPath();
		}
        // With a small file and rotate 0, no bitmap is made and the input path comes back
        // unchanged.
        return path;
	}
	
}
