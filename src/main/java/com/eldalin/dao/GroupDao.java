/*
 * Stores GroupBean rows in TB_GROUP: it adds or replaces a group, renames one by id, clears the
 * table, and reads every row back into GroupBean objects from the _id, GroupName and userId
 * columns.
 */
package com.eldalin.dao;

import android.content.Context;
import android.database.Cursor;

import com.eldalin.bean.GroupBean;
import com.eldalin.data.DBAdapter;
import com.eldalin.util.EldaLinUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 分组操作
 * 
 */
public class GroupDao {

	/**
	 * 添加组信息
	 */
	public void addGroup(Context context, GroupBean group) {
		// Values go in column order: group id, name, user id and a time string; a row with a
		// conflicting key is replaced.
		String sql = "Replace into TB_GROUP values(?,?,?,?)";
		String time = EldaLinUtil.dateToStr(new Date());
		Object[] objArray = new Object[] { group.focus_group_id, group.name,
				group.user_id, time };

		DBAdapter.getDBAdapter(context).execSQL(sql, objArray);
	}

	/**
	 * 更新组名
	 * 
	 * @param context
	 * @param groupId
	 * @param groupName
	 */
	public void updateGroup(Context context, int groupId, String groupName) {
		// Matches on _id, which addGroup fills from focus_group_id; an unknown id updates nothing.
		String sql = "update TB_GROUP set GroupName=? where _id=?";

		DBAdapter.getDBAdapter(context).execSQL(sql,
				new Object[] { groupName, groupId });
	}

	/**
	 * 删除所有组
	 * 
	 * @param context
	 */
	public void deleteAllGroup(Context context) {
		String sql = "delete from TB_GROUP";
		DBAdapter.getDBAdapter(context).execSQL(sql);
	}

	/**
	 * 获取所有组信息
	 * 
	 * @param context
	 * @return
	 */
	public ArrayList<GroupBean> getGroupList(Context context) {
		ArrayList<GroupBean> list = new ArrayList<GroupBean>();
		String sql = "select * from TB_GROUP";
		Cursor c = DBAdapter.getDBAdapter(context).rawQuery(sql, null);
		// Columns are read by name, so the time column is ignored; an empty table gives an empty
		// list.
		while(c.moveToNext()){
			GroupBean group = new GroupBean();
			group.focus_group_id = c.getInt(c.getColumnIndex("_id"));
			group.name = c.getString(c.getColumnIndex("GroupName"));
			group.user_id = c.getInt(c.getColumnIndex("userId"));
			list.add(group);
		}
		c.close();
		return list;
	}
}
