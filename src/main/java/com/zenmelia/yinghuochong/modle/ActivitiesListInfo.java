/*
 * Data holder for one activity row: ids, title, cover picture, start and end times in epoch
 * milliseconds, organiser name, address, type label and two counts kept as strings. The full
 * constructor sets everything except worknum and registnum, which only their setters fill.
 */
package com.zenmelia.yinghuochong.modle;

/**
 * One activity in a list; start and end are epoch milliseconds.
 */
public class ActivitiesListInfo {
	private int activityid;
	private int typeid;
	private String activitytitle;
	private String activityheadpic;
	/**
	 * Epoch milliseconds, so the value can be passed straight to a Date or a formatter.
	 */
	private long activitystart;
	private long activityend;
	private String username;
	private String activityaddress;
	private String typeDesc;
	/**
	 * Kept as strings, so counts are shown as received and must be parsed before any arithmetic.
	 */
	private String worknum;
	private String registnum;

	/**
	 * For callers that build the object empty and fill it through setters.
	 */
	public ActivitiesListInfo() {
	}

	/**
	 * Leaves worknum and registnum null, so set them separately when a row needs counts.
	 */
	public ActivitiesListInfo(int activityid, int typeid, String activitytitle,
			String activityheadpic, long activitystart, long activityend,
			String username, String activityaddress, String typeDesc) {
		this.activityid = activityid;
		this.typeid = typeid;
		this.activitytitle = activitytitle;
		this.activityheadpic = activityheadpic;
		this.activitystart = activitystart;
		this.activityend = activityend;
		this.username = username;
		this.activityaddress = activityaddress;
		this.typeDesc = typeDesc;
	}

	public int getActivityid() {
		return activityid;
	}

	public void setActivityid(int activityid) {
		this.activityid = activityid;
	}

	public String getActivitytitle() {
		return activitytitle;
	}

	public void setActivitytitle(String activitytitle) {
		this.activitytitle = activitytitle;
	}

	public String getActivityheadpic() {
		return activityheadpic;
	}

	public void setActivityheadpic(String activityheadpic) {
		this.activityheadpic = activityheadpic;
	}

	public long getActivitystart() {
		return activitystart;
	}

	public void setActivitystart(long activitystart) {
		this.activitystart = activitystart;
	}

	public long getActivityend() {
		return activityend;
	}

	public void setActivityend(long activityend) {
		this.activityend = activityend;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getActivityaddress() {
		return activityaddress;
	}

	public void setActivityaddress(String activityaddress) {
		this.activityaddress = activityaddress;
	}

	public String getTypeDesc() {
		return typeDesc;
	}

	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
	}

	public String getWorknum() {
		return worknum;
	}

	public void setWorknum(String worknum) {
		this.worknum = worknum;
	}

	public String getRegistnum() {
		return registnum;
	}

	public void setRegistnum(String registnum) {
		this.registnum = registnum;
	}
}
