/*
 * Reads and writes the TB_CITY table through the shared DBAdapter: it inserts or replaces one city
 * row, counts rows, lists the cities of one province and clears the table. Each method gets the
 * adapter from the given context and closes any cursor it opens.
 */
package com.eldalin.dao;

import android.content.Context;
import android.database.Cursor;

import com.eldalin.bean.CityBean;
import com.eldalin.data.DBAdapter;
import com.eldalin.util.EldaLinUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 数据存取类
 * 
 */
public class CityDao {

	/**
	 * 添加城市信息
	 */
	public void addCity(Context context, CityBean city, int provinceId) {
		// Four positional values fill the columns in table order: city id, name, province id and a
		// creation time string; REPLACE overwrites a conflicting row instead of failing.
		String sql = "Replace into TB_CITY values(?,?,?,?)";
		String cTime = EldaLinUtil.dateToStr(new Date());
		Object[] objArray = new Object[] { city.city_id, city.city,
				provinceId, cTime };

		DBAdapter.getDBAdapter(context).execSQL(sql, objArray);
	}

	/**
	 * 获取数据库城市数量
	 * 
	 * @param context
	 * @return
	 */
	public int getCityCount(Context context) {
		int count = 0;
		String sql = "select count(_id) as ids from TB_CITY";
		Cursor c = DBAdapter.getDBAdapter(context).rawQuery(sql, null);
		// An empty result leaves the count at 0.
		if (c.moveToNext()) {
			count = c.getInt(c.getColumnIndex("ids"));
		}
		c.close();
		return count;
	}

	/**
	 * 获取城市列表信息
	 * @param context
	 * @param provinceId
	 * @return
	 */
	public ArrayList<CityBean> getCitys(Context context, int provinceId) {
		ArrayList<CityBean> list = new ArrayList<CityBean>();
		String sql = "select _id,CITY_NAME from TB_CITY where PROVINCE_ID=?";
		Cursor c = DBAdapter.getDBAdapter(context).rawQuery(sql,
				new String[] { String.valueOf(provinceId) });
		// Only id and name are filled on each bean; no matching rows give an empty list.
		while (c.moveToNext()) {
			CityBean city = new CityBean();
			city.city_id = c.getInt(c.getColumnIndex("_id"));
			city.city = c.getString(c.getColumnIndex("CITY_NAME"));
			list.add(city);
		}
		c.close();
		return list;
	}

	/**
	 * 删除所有城市
	 * 
	 * @param context
	 */
	public void delAllCity(Context context) {
		String sql = "delete from TB_CITY";
		DBAdapter.getDBAdapter(context).execSQL(sql);
	}

}
