/*
 * Counts of new and total focus, fans and likes, plus profile fields; UserBean embeds one as its
 * number field.
 */
package com.eldalin.bean;

public class MyInfoNumberBean {

	public int new_focus_num;
	public int new_up_num;

	public int all_focus_num;
	public int all_fans_num;
	public int all_up_num;
	public int new_commnet_num;

	public String icon;
	public String name;
	public int teacher;
	public int is_focus;
	public int group_id;
}
