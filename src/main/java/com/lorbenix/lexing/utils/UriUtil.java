/*
 * Maps a file: Uri straight to its path and any other Uri to the DATA column of the first row from
 * the content resolver. It returns null when the query gives no cursor or no rows.
 */
package com.lorbenix.lexing.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtil {

	/** file: Uri 直接取路径，content: Uri 通过 MediaStore 的 DATA 列取路径 */
	public static String getFilePathFromUri(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws when the provider has no DATA column.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
