/*
 * Serializable holder for one activity entry; being Serializable, it can be put into an Intent or
 * Bundle as a single extra.
 */
package com.eldalin.bean;

import java.io.Serializable;

public class HuoDongBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String image;
	public String title;
	public String participation;
	public int activities_id;
	public String time;
	public String lable;
	public String introductions;
}
