// Stand-in for the photo-picker library's PublicWay: the most pictures one upload may hold.
package com.king.photo.util;

public class PublicWay {
	public static int num = 10;
}
