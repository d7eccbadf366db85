/*
 * Holds version details: name, logo, info text, version number string, link.
 */
package com.eldalin.bean;

public class VersionBean {

	public String name;
	public String logo;
	public String version_info;
	public String version_number;
	public String link;
}
