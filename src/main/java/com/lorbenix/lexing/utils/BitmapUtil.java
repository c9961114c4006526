/*
 * Image helpers for photos. getOptions reads only the size, and getBitmapByPath uses that size to
 * pick a power-of-two sample factor and decode. An overload rotates the result. getimage chains
 * these to shrink a photo and save it as JPEG, and getCroppedBitmapWithStroke makes a circular
 * copy with a white ring.
 */
package com.lorbenix.lexing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/** 只读取图片的尺寸 */
	public static BitmapFactory.Options getOptions(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds makes decodeFile fill outWidth and outHeight without decoding any
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	/** 按指定宽高采样读取图片 */
	public static Bitmap getBitmapByPath(String path, BitmapFactory.Options options, int width, int height)
			throws FileNotFoundException {
		if (!new File(path).exists()) {
			throw new FileNotFoundException(path);
		}
		int sampleSize = 1;
		// Doubles the factor while both halved sides still reach the target. Example: 4000x3000
		// with target 480x800 goes to 2 (2000x1500); 4 would give 750 < 800, so it stops and
		// sampleSize is 2.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		// Needs a fresh Options: the bounds-only one still has inJustDecodeBounds set and would
		// decode no pixels.
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, decodeOptions);
	}

	/** 按指定宽高采样读取图片，并旋转 rotate 度 */
	public static Bitmap getBitmapByPath(String path, BitmapFactory.Options options, int width, int height, int rotate)
			throws FileNotFoundException {
		Bitmap bitmap = getBitmapByPath(path, options, width, height);
		// A failed decode (null) passes through, and rotate 0 skips the copy.
		if (rotate == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		// Returns a new rotated bitmap; filter true smooths the rotated pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 圆形裁剪，带白色描边 */
	public static Bitmap getCroppedBitmapWithStroke(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The ring is a twentieth of the shorter side, at least 2 px: a size of 400 gives 20, and
		// 30 gives 2 because 30/20 is 1 in integer math.
		float stroke = Math.max(2, size / 20);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The shader maps the source from its top-left corner, so a non-square image shows its
		// top-left size x size area.
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The image circle shrinks by the full ring width; the ring is centred stroke/2 inside the
		// edge, so its outer edge meets the bitmap border.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f - stroke, paint);
		Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStrokeWidth(stroke);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f - stroke / 2, strokePaint);
		return output;
	}

	/** 压缩图片（约 480x800 以内，JPEG）保存到 destPath */
	public static void getimage(String srcPath, String destPath, String destDir) throws IOException {
		new File(destDir).mkdirs();
		// Sampling keeps each side at or above 480x800 where the source allows; the result is
		// saved at JPEG quality 80 without rotation.
		saveJpeg(getBitmapByPath(srcPath, getOptions(srcPath), 480, 800), new File(destPath), 80);
	}

	/** 以 JPEG 保存到 dest */
	public static void saveJpeg(Bitmap bitmap, File dest, int quality) throws IOException {
		FileOutputStream out = new FileOutputStream(dest);
		// The stream is closed even when compress throws.
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}
}
