/*
 * Immutable pair: both fields are set once in the constructor and only read afterwards.
 */
package com.zenmelia.yinghuochong.modle;

/**
 * A choice with an id sent to the server and a text shown to the user.
 */
public class ParamsModle {
	private int id;
	private String desc;

	public ParamsModle(int id, String desc) {
		this.id = id;
		this.desc = desc;
	}

	public int getId() {
		return id;
	}

	public String getDesc() {
		return desc;
	}
}
