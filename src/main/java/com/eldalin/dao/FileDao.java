/*
 * Keeps TB_FILE rows that map a file URL and a numeric file type to a local file path, and removes
 * disk files together with their rows. addFile records a mapping. Lookups return the path for a
 * URL and type, or list stored paths. The two delete methods remove rows either by URL and type or
 * by path, then delete the file if it exists.
 */
package com.eldalin.dao;

import android.content.Context;
import android.database.Cursor;

import com.eldalin.data.DBAdapter;
import com.eldalin.util.EldaLinUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * 文件操作类
 * 
 */
public class FileDao {

	/**
	 * 添加文件
	 * 
	 * @param context
	 * @param url
	 * @param path
	 * @param fileType
	 *            文件类型
	 */
	public void addFile(Context context, String url, String path,
			int fileType) {
		// The leading null lets the database assign the row id; the other values fill URL, path,
		// type and a time string in column order.
		String sql = "Replace into TB_FILE values(null,?,?,?,?)";
		String time = EldaLinUtil.dateToStr(new Date());

		Object[] objArray = new Object[] { url, path, fileType, time };

		DBAdapter.getDBAdapter(context).execSQL(sql, objArray);
	}

	/**
	 * 根据图片URL地址获取本地图片路径
	 * 
	 * @param context
	 * @param photoUrl
	 * @param fileType
	 *            文件类型
	 * @return
	 */
	public String getFileUrlToFilePath(Context context, String photoUrl,
			int fileType) {
		// Returns an empty string rather than null when no row matches; when several rows match,
		// the first one the query returns is used.
		String path = "";
		String sql = "select filePath from TB_FILE where fileUrl=? and fileType=?";
		Cursor c = DBAdapter.getDBAdapter(context).rawQuery(sql,
				new String[] { photoUrl, String.valueOf(fileType) });
		if (c.moveToNext()) {
			path = c.getString(c.getColumnIndex("filePath"));
		}
		c.close();
		return path;
	}

	/**
	 * 删除文件
	 * 
	 * @param context
	 * @param fileUrl
	 * @param fileType
	 */
	public void delFile(Context context, String fileUrl, int fileType) {
		// The path must be read before the row is deleted, because after the delete it can no
		// longer be looked up.
		String path = getFileUrlToFilePath(context, fileUrl, fileType);

		String sql = "delete from TB_FILE where fileUrl=? and fileType=?";
		DBAdapter.getDBAdapter(context).execSQL(sql,
				new Object[] { fileUrl, fileType });
		File file = new File(path);
		if (file.exists()) {
			file.delete(); // 删除文件
		}
	}

	/**
	 * 根据本地路径删除文件
	 * 
	 * @param context
	 * @param photoPath
	 */
	public void delFile(Context context, String photoPath) {
		String sql = "delete from TB_FILE where filePath=?";
		DBAdapter.getDBAdapter(context).execSQL(sql,
				new Object[] { photoPath });
		// The row is removed even when the file is absent; the missing file is only reported on
		// standard output.
		File file = new File(photoPath);
		if (file.exists()) {
			file.delete(); // 删除文件
		} else {
			System.out.println("文件不存在！");
		}
	}

	/**
	 * Returns the paths of every file type, in query order; getFilePathListForType narrows the
	 * list to one type.
	 */
	public ArrayList<String> getFilePathList(Context context) {
		String sql = "select filePath from TB_FILE";
		Cursor c = DBAdapter.getDBAdapter(context).rawQuery(sql, null);
		ArrayList<String> list = new ArrayList<String>();
		while (c.moveToNext()) {
			list.add(c.getString(c.getColumnIndex("filePath")));
		}
		c.close();
		return list;
	}
	
	public ArrayList<String> getFilePathListForType(Context context,int fileType) {
		String sql = "select filePath from TB_FILE where fileType=?";
		Cursor c = DBAdapter.getDBAdapter(context).rawQuery(sql, new String[]{String.valueOf(fileType)});
		ArrayList<String> list = new ArrayList<String>();
		while (c.moveToNext()) {
			list.add(c.getString(c.getColumnIndex("filePath")));
		}
		c.close();
		return list;
	}
}
