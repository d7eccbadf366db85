/*
 * Holds a focus group id, its owning user id and a name.
 */
package com.eldalin.bean;

public class GroupBean {

	public int focus_group_id;
	public int user_id;
	public String name;
	/**
	 * Starts at -1, so an unset status is told apart from 0.
	 */
	public int status = -1;
}
