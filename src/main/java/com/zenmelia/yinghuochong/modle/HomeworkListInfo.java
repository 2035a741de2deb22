/*
 * Carries one homework post from the constructor to the list screen. The server fields are fixed
 * at construction and have getters only. The exceptions are isgood and isattention, whose setters
 * let them change in place without rebuilding the object. The three counts are kept as strings
 * exactly as passed in, so a caller that does arithmetic on them must parse them first.
 */
package com.zenmelia.yinghuochong.modle;

import java.util.ArrayList;
import java.util.List;

/**
 * One homework post. ellipsize and list are screen state: list stays null until the comments
 * are loaded.
 */
public class HomeworkListInfo {
	private int operationid;
	private int activityid;
	private String operationtitle;
	private String commentnum;
	private String browsenum;
	private String zambianum;
	private String operationtext;
	private ArrayList<String> pics;
	private String userpic;
	private String username;
	private String timeGap;
	/**
	 * The whole activity object is passed in. activityid is stored separately, and nothing here
	 * keeps the two in step.
	 */
	private ActivitiesListInfo activeInfo;
	private int isgood;
	private int isattention;
	/**
	 * Starts false, since the constructor never sets it; only setEllipsize changes it.
	 */
	private boolean ellipsize;
	/**
	 * Null after construction, so callers of getList must handle null until setList has been
	 * called.
	 */
	private List<HomeworkComment> list;

	public HomeworkListInfo(int operationid, int activityid, String operationtitle,
			String commentnum, String browsenum, String zambianum, String operationtext,
			ArrayList<String> pics, String userpic, String username, String timeGap,
			ActivitiesListInfo activeInfo, int isgood, int isattention) {
		this.operationid = operationid;
		this.activityid = activityid;
		this.operationtitle = operationtitle;
		this.commentnum = commentnum;
		this.browsenum = browsenum;
		this.zambianum = zambianum;
		this.operationtext = operationtext;
		this.pics = pics;
		this.userpic = userpic;
		this.username = username;
		this.timeGap = timeGap;
		this.activeInfo = activeInfo;
		this.isgood = isgood;
		this.isattention = isattention;
	}

	public int getOperationid() {
		return operationid;
	}

	public int getActivityid() {
		return activityid;
	}

	public String getCommentnum() {
		return commentnum;
	}

	public String getBrowsenum() {
		return browsenum;
	}

	public String getZambianum() {
		return zambianum;
	}

	public String getOperationtext() {
		return operationtext;
	}

	public ArrayList<String> getPics() {
		return pics;
	}

	public String getUserpic() {
		return userpic;
	}

	public String getUsername() {
		return username;
	}

	public String getTimeGap() {
		return timeGap;
	}

	public ActivitiesListInfo getActiveInfo() {
		return activeInfo;
	}

	public int getIsgood() {
		return isgood;
	}

	public void setIsgood(int isgood) {
		this.isgood = isgood;
	}

	public int getIsattention() {
		return isattention;
	}

	public void setIsattention(int isattention) {
		this.isattention = isattention;
	}

	public boolean isEllipsize() {
		return ellipsize;
	}

	public void setEllipsize(boolean ellipsize) {
		this.ellipsize = ellipsize;
	}

	public List<HomeworkComment> getList() {
		return list;
	}

	public void setList(List<HomeworkComment> list) {
		this.list = list;
	}
}
