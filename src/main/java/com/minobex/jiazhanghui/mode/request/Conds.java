package com.minobex.jiazhanghui.mode.request;

/**
 * One filter of a list request: the field named key must match value. type 1 (the default) means
 * equal; type 2 means value is one of the comma-separated items of the field (used for specials).
 */
public class Conds {
	public String key;
	public String value;
	public int type;

	public Conds(String key, String value) {
		this(key, value, 1);
	}

	public Conds(String key, String value, int type) {
		this.key = key;
		this.value = value;
		this.type = type;
	}
}
