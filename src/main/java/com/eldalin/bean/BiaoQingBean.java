/*
 * Holds an id and a name, both strings, as plain fields.
 */
package com.eldalin.bean;

public class BiaoQingBean {
	public String id;
	public String name;
}
