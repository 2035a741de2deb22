/*
 * Read-only holder for one comment: with no setters or constructor, the two fields can only be
 * filled by reflection-based parsing.
 */
package com.zenmelia.yinghuochong.modle;

/**
 * A comment on a homework post, read by Gson; field names are the JSON keys.
 */
public class HomeworkComment {
	private String username;
	private String commentcontent;

	public String getUsername() {
		return username;
	}

	public String getCommentcontent() {
		return commentcontent;
	}
}
