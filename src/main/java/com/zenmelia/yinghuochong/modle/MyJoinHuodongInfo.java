package com.zenmelia.yinghuochong.modle;

/**
 * An activity row of the user's own list; start and end are epoch milliseconds as strings.
 */
public class MyJoinHuodongInfo {
	private String dactivitytitle;
	private String activityheadpic;
	private String activitystart;
	private String activityend;
	private String activityaddress;

	public String getDactivitytitle() {
		return dactivitytitle;
	}

	public void setDactivitytitle(String dactivitytitle) {
		this.dactivitytitle = dactivitytitle;
	}

	public String getActivityheadpic() {
		return activityheadpic;
	}

	public void setActivityheadpic(String activityheadpic) {
		this.activityheadpic = activityheadpic;
	}

	public String getActivitystart() {
		return activitystart;
	}

	public void setActivitystart(String activitystart) {
		this.activitystart = activitystart;
	}

	public String getActivityend() {
		return activityend;
	}

	public void setActivityend(String activityend) {
		this.activityend = activityend;
	}

	public String getActivityaddress() {
		return activityaddress;
	}

	public void setActivityaddress(String activityaddress) {
		this.activityaddress = activityaddress;
	}
}
