package com.renlavex.modle;

/**
 * Banner ad. Type 0: adcontents is an activity id; type 2: adcontents is a web address.
 */
public class AdModle {

	private int adid;
	private String adtitle;
	private int adtype;
	private String adcontents;
	private String adpicture;
	private String accountid;

	/**
	 * The second and fourth arguments are always 0 where ads are built and are not kept.
	 */
	public AdModle(int adid, int unused1, String adtitle, int unused2, int adtype,
			String adcontents, String adpicture, String accountid) {
		this.adid = adid;
		this.adtitle = adtitle;
		this.adtype = adtype;
		this.adcontents = adcontents;
		this.adpicture = adpicture;
		this.accountid = accountid;
	}

	public int getAdtype() {
		return adtype;
	}

	public String getAdcontents() {
		return adcontents;
	}

	public String getAdpicture() {
		return adpicture;
	}
}
