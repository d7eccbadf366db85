/*
 * Holds app-wide constants: broadcast action and extra keys, file locations, temporary file names,
 * request codes for activity results, the FileType codes that the image loaders receive as their
 * type argument, and a few mutable static settings. The directory paths nest under SDPATH, the
 * external storage root, and are computed once when the class is first loaded, so PhotoPath, where
 * AsyncImageLoader downloads images, ends in .system/photo/ under FILEDIR. The path fields and
 * broadcast names are not final, so other code can reassign them at runtime, and the request codes
 * are the distinct values expected back in activity results.
 */
package com.eldalin.util;

import android.os.Environment;

import com.eldalin.ibusiness.TitleClickListener;

/**
 * 项目常量<br/>
 */
public class EldaLinConstant {
	/** 项目包名 */
	public static final String PROJECT_PACKAGE_NAME = "com.eldalin";
	/** 项目的消息广播 */
	public static final String ACTION_MESSAGE = "com.baiud.pushdemo.action.MESSAGE";
	/** 项目返回信息广播 */
	public static final String ACTION_RESPONSE = "bccsclient.action.RESPONSE";
	public static final String RESPONSE_METHOD = "method";
	public static final String RESPONSE_CONTENT = "content";
	public static final String RESPONSE_ERRCODE = "errcode";
	/** 收到了消息的Action. */
	public static final String EXTRA_MESSAGE = "message";
	/** SD卡路径 */
	public static String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	/** 数据文件路径 */
	public static String FILEDIR = SDPATH + "/eldalin/";
	/** 临时文件路径 */
	public static String TempFilePath = FILEDIR + "temp/";
	/** 系统文件路径 */
	public static String SystemPath = FILEDIR + ".system/";
	/** 照片缓存路径 */
	public static String PhotoPath = SystemPath + "photo/";
	/** 视频缓存路径 */
	public static String VideoPath = SystemPath + "video/";
	/** 语音缓存路径 */
	public static String VoicePath = SystemPath + "voice/";
	
	/** 图像输出文件名1 */
	public static final String PHOTO_TEMP_FILE_1 = "camera_image_1.jpg";
	/** 图像输出文件名2 */
	public static final String PHOTO_TEMP_FILE_2 = "camera_image_2.jpg";
	/** 视频输出文件名 */
	public static final String VIDEO_TEMP_FILE = "video_temp.3gp";
	/** 视频临时图片文件名 */
	public static final String VIDEO_PHOTO_TEMP_FILE = "video_photo_image.jpg";
	/** 语音输出文件名 */
	public static final String VOICE_TEMP_FILE = "voice_temp.ca";
	
	// 请求ActivtiyResult的动作标识值
	/**
	 * 调用相机拍摄图片
	 */
	public static final int CAMERA_WITH_DATA = 3023;
	/**
	 * 调用图库获取图片并剪切
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * 剪切后的结果标识值
	 */
	public static final int CROP_IMAGE_WITH_DATA = 3000;
	/** 调用相机拍摄待添加在相机中的视频图片 */
	public static final int CAMERA_VIDEO_WITH_DATA = 4021;
	/**调用录像机拍摄视频*/
	public static final int VIDEO_PICKED_WITH_DATA = 4023;
	
	/** 构造函数 */
	private EldaLinConstant() {
	}

	/**
	 * 文件类型
	 */
	public static class FileType {
		/** 头像 */
		public static final int headPhoto = 1;
		/** 资源图片 */
		public static final int resourcePhoto = 2;
		/** 音频 */
		public static final int voice = 3;
		/** 视频 */
		public static final int video = 4;
	}

	/**
	 * 新消息广播 <br/>
	 */
	public static String ACTION_NEW_MESSAGE = "新消息的广播";
	/**
	 * 发送首页类型选择后改变标题的广播<br/>
	 */
	public static String ACTION_NAME_HOME_LABEL = "发送首页类型选择后改变标题的广播";
	
	/**
	 * 发送登录成功或注册成功的广播<br/>
	 */
	public static String ACTION_NAME_LOGIN = "发送登录成功或注册成功的广播";
	/**
	 * 发送修改资料成功的广播<br/>
	 */
	public static String ACTION_NAME_MODIF_USER = "发送修改资料成功的广播";
	
	/**
	 * 发送注销成功广播 <br/>
	 */
    public static String ACTION_NAME_LOGOUT="发送注销成功广播";
    /**
     * 首页刷新
     */
    public static String ACTION_HOME_REFRESH="发布成功";
    
	/** 标题点击监听 */
	public static TitleClickListener titleClickListener = null;
	
	/**
	 * Not final, so the home title shown by other code can be changed at runtime; this is its
	 * starting value.
	 */
	public static String homeLabel = "首页";

	/**
	 * Not final, so it can be reassigned before the sharing code reads it.
	 */
	public static String WX_APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Four share target labels, kept in the order listed.
	 */
	public static String[] SHARE_ARR = {"新浪微博", "腾讯微博", "微信", "朋友圈"};
	
	
	/** 广场作品标签 */
	public static final String[] GUANGCHANGZUOPIN_TYPE={"音乐","舞蹈","绘画","运动","创意","萌趣"};
}
