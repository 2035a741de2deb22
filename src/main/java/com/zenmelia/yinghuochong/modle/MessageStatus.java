/*
 * Top-level shape of the message list reply: a status code and the list of messages, both filled
 * by parsing, since there are no setters or constructor.
 */
package com.zenmelia.yinghuochong.modle;

import java.util.ArrayList;

/**
 * The message list reply, read by Gson; field names are the JSON keys.
 */
public class MessageStatus {
	private int status;
	/**
	 * Null if the reply has no data key, because nothing here initialises it.
	 */
	private ArrayList<MessageModel> data;

	public int getStatus() {
		return status;
	}

	public ArrayList<MessageModel> getData() {
		return data;
	}

	/**
	 * One system message; msgtime is epoch milliseconds as a string.
	 */
	public static class MessageModel {
		private String msgtime;
		private String msgcontent;

		public String getMsgtime() {
			return msgtime;
		}

		public String getMsgcontent() {
			return msgcontent;
		}
	}
}
