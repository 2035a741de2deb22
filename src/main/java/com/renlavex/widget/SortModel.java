/*
 * Plain holder for one sign-up entry: name, phone, picture reference, registration id and grouping
 * letter, all filled through setters.
 */
package com.renlavex.widget;

/**
 * One person in the sign-up list, with the letter it is sorted and grouped by.
 */
public class SortModel {

	private String username;
	private String userphone;
	private String userpic;
	private long registid;
	/**
	 * Letter the list is sorted and grouped by. It is set by the caller and never derived here
	 * from username.
	 */
	private String sortLetters;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserphone() {
		return userphone;
	}

	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}

	public String getUserpic() {
		return userpic;
	}

	public void setUserpic(String userpic) {
		this.userpic = userpic;
	}

	public void setRegistid(long registid) {
		this.registid = registid;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
