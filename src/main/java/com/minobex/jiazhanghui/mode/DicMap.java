package com.minobex.jiazhanghui.mode;

/**
 * A dictionary entry as the server sends it: {key, text}.
 */
public class DicMap implements BaseModel {
	private static final long serialVersionUID = 1L;

	public int key;
	public String text;

	public DicMap() {
	}

	public DicMap(int key, String text) {
		this.key = key;
		this.text = text;
	}

	public int getKey() {
		return key;
	}

	public String getText() {
		return text;
	}
}
