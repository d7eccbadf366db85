// Stands in for the Umeng social SDK's MultiStatus: the result of a follow.
package com.umeng.socialize.bean;

public class MultiStatus {
	public int stCode;

	public MultiStatus(int stCode) {
		this.stCode = stCode;
	}
}
