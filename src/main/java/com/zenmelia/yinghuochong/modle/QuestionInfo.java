/*
 * Models a comment as a tree. Each node holds its own text and author plus a list of child replies
 * of the same type, so a thread of any depth is nested QuestionInfo objects. A node can be built
 * empty and filled through setters, or built whole through the ten-argument constructor. The only
 * exception is parentName, which neither constructor sets.
 */
package com.zenmelia.yinghuochong.modle;

import java.util.ArrayList;

/**
 * A comment (activity question or camp review) with its replies in commentvo.
 */
public class QuestionInfo {
	private int commentid;
	private int activityid;
	private String commentcontent;
	/**
	 * Stored as a string while commentid is an int, so a reply's parentid and its parent's
	 * commentid have different types here.
	 */
	private String parentid;
	private String userid;
	private String createtime;
	private String username;
	private String userpic;
	private String timeGap;
	/**
	 * No constructor fills it; it stays null unless setParentName is called.
	 */
	private String parentName;
	/**
	 * Null after the no-argument constructor until setCommentvo is called. The full constructor
	 * stores whatever list it is given, which may also be null.
	 */
	private ArrayList<QuestionInfo> commentvo;

	public QuestionInfo() {
	}

	public QuestionInfo(int commentid, int activityid, String commentcontent, String parentid,
			String userid, String createtime, String username, String userpic, String timeGap,
			ArrayList<QuestionInfo> commentvo) {
		this.commentid = commentid;
		this.activityid = activityid;
		this.commentcontent = commentcontent;
		this.parentid = parentid;
		this.userid = userid;
		this.createtime = createtime;
		this.username = username;
		this.userpic = userpic;
		this.timeGap = timeGap;
		this.commentvo = commentvo;
	}

	public int getCommentid() {
		return commentid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}

	public void setActivityid(int activityid) {
		this.activityid = activityid;
	}

	public String getCommentcontent() {
		return commentcontent;
	}

	public void setCommentcontent(String commentcontent) {
		this.commentcontent = commentcontent;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserpic() {
		return userpic;
	}

	public void setUserpic(String userpic) {
		this.userpic = userpic;
	}

	public String getTimeGap() {
		return timeGap;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public ArrayList<QuestionInfo> getCommentvo() {
		return commentvo;
	}

	public void setCommentvo(ArrayList<QuestionInfo> commentvo) {
		this.commentvo = commentvo;
	}
}
