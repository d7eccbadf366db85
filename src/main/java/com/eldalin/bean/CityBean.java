/*
 * Serializable city id and name pair; ProvinceBean holds an array of them.
 */
package com.eldalin.bean;

import java.io.Serializable;

public class CityBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public int city_id;
	public String city;
}
