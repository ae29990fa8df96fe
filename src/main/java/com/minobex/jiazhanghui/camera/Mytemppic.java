package com.minobex.jiazhanghui.camera;

/**
 * Holds the JPEG of the last shot while TakePicActivity hands it to ShowPicActivity.
 */
public class Mytemppic {
	private static Mytemppic mInstance = new Mytemppic();
	private byte[] mData;

	public static Mytemppic getInstance() {
		return mInstance;
	}

	public void setData(byte[] data) {
		mData = data;
	}

	public byte[] getData() {
		return mData;
	}
}
