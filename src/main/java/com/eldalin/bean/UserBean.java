/*
 * Collects one user's profile and nests ProvinceBean, CityBean and MyInfoNumberBean; the nested
 * objects stay null until something assigns them.
 */
package com.eldalin.bean;

public class UserBean {

	public int comment_id;
	public int user_id;
	public String name;
	public String age;
	public String icon;
	public int sex;
	public String city_name;
	public String phone;
	public int teacher;
	public String birthday;
	public ProvinceBean province;
	public CityBean city;

	/**
	 * Kept apart from the nested city object, and nothing here keeps the two in step.
	 */
	public int city_id;
	public String introduction;
	public String school;
	public String hobbies;
	public int focusr_id;
	public int up_id;
	public int sort_order;
	public int location_id;
	
	public MyInfoNumberBean number;
	
	public boolean isSaveInfo; 
	
}
