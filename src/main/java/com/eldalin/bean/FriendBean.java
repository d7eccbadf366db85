/*
 * Plain public fields for one user entry, including a teacher flag and group name.
 */
package com.eldalin.bean;

public class FriendBean {

	public int user_id;
	public String name;
	public String icon;
	public String introduction;
	public String address;
	public int teacher;
	public int focus_id;
	public String group_name;
}
