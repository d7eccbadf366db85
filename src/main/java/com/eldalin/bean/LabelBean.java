/*
 * Serializable label with id, name, image and type as public fields.
 */
package com.eldalin.bean;

import java.io.Serializable;

public class LabelBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public int lable_id;
	public String name;
	public String image;
	public int type;
}
