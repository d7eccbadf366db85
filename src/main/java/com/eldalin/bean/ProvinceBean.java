package com.eldalin.bean;

import java.io.Serializable;

/**
 * Serializable province with the cities it contains.
 */
public class ProvinceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public int prov_id;
	public String name;
	/**
	 * Array elements go through Java serialization as well, which works because CityBean is
	 * Serializable too.
	 */
	public CityBean[] city;
}
