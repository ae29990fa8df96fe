// Stand-in for the photo-picker library's FileUtils: saves a bitmap as a JPEG file on the
// external storage.
package com.king.photo.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	private static final File DIR = new File(Environment.getExternalStorageDirectory(), "jiazhanghui/photo");

	/**
	 * Writes bm to DIR/picName.jpg and returns that path, or null when it cannot be written.
	 */
	public static String saveBitmap(Bitmap bm, String picName) {
		DIR.mkdirs();
		File file = new File(DIR, picName + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getPath();
	}
}
