// Stand-in for the photo-picker library's Bimp: the pictures picked for the current upload,
// shared by the camera, album, gallery and upload screens.
package com.king.photo.util;

import java.util.ArrayList;

public class Bimp {
	public static int max = 0;
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
