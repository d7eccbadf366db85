// Stands in for the Umeng social SDK's SocializeEntity, named by its descriptor.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
