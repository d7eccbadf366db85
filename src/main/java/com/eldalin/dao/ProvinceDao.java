/*
 * Manages TB_PROVINCE and joins it with TB_CITY, partly through CityDao. getProvinces returns each
 * province with its full city array, which the wheel popup uses to fill both of its wheels.
 * getProvinceForCityId returns the province that owns one city, with only that city in its array.
 * The other methods insert or replace, count and delete province rows.
 */
package com.eldalin.dao;

import android.content.Context;
import android.database.Cursor;

import com.eldalin.bean.CityBean;
import com.eldalin.bean.ProvinceBean;
import com.eldalin.data.DBAdapter;
import com.eldalin.util.EldaLinUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 省份操作
 * 
 */
public class ProvinceDao {

	/**
	 * 添加省份信息
	 */
	public void addProvince(Context context, ProvinceBean province) {
		// Three values in column order: province id, name and a creation time string.
		String sql = "Replace into TB_PROVINCE values(?,?,?)";
		String cTime = EldaLinUtil.dateToStr(new Date());
		Object[] objArray = new Object[] { province.prov_id, province.name,
				cTime };

		DBAdapter.getDBAdapter(context).execSQL(sql, objArray);
	}

	/**
	 * 获取数据库省份信息列表数量
	 * 
	 * @param context
	 * @return
	 */
	public int getProvinceCount(Context context) {
		int count = 0;
		String sql = "select count(_id) as ids from TB_PROVINCE";
		Cursor c = DBAdapter.getDBAdapter(context).rawQuery(sql, null);
		if (c.moveToNext()) {
			count = c.getInt(c.getColumnIndex("ids"));
		}
		c.close();
		return count;
	}

	/**
	 * 获取省份列表
	 * 
	 * @param context
	 * @return
	 */
	public ArrayList<ProvinceBean> getProvinces(Context context) {
		// Rows come in the query's default order, which becomes the order of the province wheel.
		ArrayList<ProvinceBean> list = new ArrayList<ProvinceBean>();
		String sql = "select _id, PROVINCE_NAME from TB_PROVINCE";
		Cursor c = DBAdapter.getDBAdapter(context).rawQuery(sql, null);
		while (c.moveToNext()) {
			ProvinceBean provinceBean = new ProvinceBean();
			provinceBean.prov_id = c
					.getInt(c.getColumnIndex("_id"));
			provinceBean.name = c.getString(c
					.getColumnIndex("PROVINCE_NAME"));

			// One city query runs per province while the province cursor is still open, so N
			// provinces cost N+1 queries; a province without cities gets an empty array, never
			// null.
			CityDao dao = new CityDao();
			ArrayList<CityBean> cityList = dao.getCitys(context,
					provinceBean.prov_id);
			provinceBean.city = cityList.toArray(new CityBean[0]);
			list.add(provinceBean);
		}
		c.close();
		return list;
	}
	
	/**
	 * 获取所属省份信息
	 * @param context
	 * @param cityId
	 * @return
	 */
	public ProvinceBean getProvinceForCityId(Context context, int cityId) {
		// The implicit join links a city to its province through PROVINCE_ID, and the aliases keep
		// the two _id columns apart as city_id and prov_id.
		String sql = "select c._id as city_id, CITY_NAME, p._id as prov_id, PROVINCE_NAME from TB_CITY c, TB_PROVINCE p where PROVINCE_ID=p._id and c._id=?";
		Cursor c = DBAdapter.getDBAdapter(context).rawQuery(sql, new String[]{String.valueOf(cityId)});
		ProvinceBean province = new ProvinceBean();
		// When no city matches, a new ProvinceBean is still returned, with none of its fields set
		// by this method.
		if (c.moveToNext()) {
			province.prov_id = c.getInt(c.getColumnIndex("prov_id"));
			province.name = c.getString(c
					.getColumnIndex("PROVINCE_NAME"));

			CityBean[] citys = new CityBean[1];
			CityBean city = new CityBean();
			city.city_id = c.getInt(c.getColumnIndex("city_id"));
			city.city = c.getString(c.getColumnIndex("CITY_NAME"));
			
			citys[0] = city;
			
			province.city = citys;
		}
		c.close();
		return province;
	}

	/**
	 * 删除所有省份
	 * 
	 * @param context
	 */
	public void delAllProvince(Context context) {
		String sql = "delete from TB_PROVINCE";
		DBAdapter.getDBAdapter(context).execSQL(sql);
	}
}
