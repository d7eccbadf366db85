/*
 * Serializable holder of an int id, a title and an image string.
 */
package com.eldalin.bean;

import java.io.Serializable;

public class ChannelBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public int piazza_id;
	public String title;
	public String image;
}
