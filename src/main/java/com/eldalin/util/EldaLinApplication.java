/*
 * Application subclass that, at startup, creates the location client with its listener, stores the
 * screen size in static fields, and preloads emoticon bitmaps into the static biaoqingCache that
 * BiaoQingUtil reads. Location fixes reach MyLocationListenner, which copies them into static
 * latitude, longitude and address and forwards them to the single LocLister, if one is set.
 */
package com.eldalin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.eldalin.bean.BiaoQingBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 全局应用程序入口<br/>
 * 管理实时定位等核心数据<br/>
 */
public class EldaLinApplication extends FrontiaApplication {

	/**
	 * The only receiver of location updates; while it is null, fixes are not stored or forwarded.
	 */
	public LocLister lister;
	public static String TAG = "LocTestDemo";
	public LocationClient mLocationClient = null;
	public GeofenceClient mGeofenceClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	public static double latitude;	//纬度
	public static double longitude;	//经度
	public static String address;	//地址
	public NotifyLister mNotifyer = null;
	public Vibrator mVibrator01;
	public TextView mTv;
	
	public static int screenHeight;//屏幕高
	public static int screenWidth;//屏幕宽
	
	
	//获取缓存表情Bitmap
	public static HashMap<String, Bitmap> biaoqingCache=new HashMap<String, Bitmap>();

	@Override
	public void onCreate() {

		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		mLocationClient = new LocationClient(this);
		mLocationClient.setAK("YOUR_BAIDU_LOCATION_AK");// 在百度后台申请的AK
		mLocationClient.registerLocationListener(myListener);
		mGeofenceClient = new GeofenceClient(this);
		
		super.onCreate();
		// 获取屏幕宽高
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// Pixel size of the default display, read once here at startup.
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		
		//获取缓存表情Bitmap
		ArrayList<BiaoQingBean> biaoqingList=BiaoQingUtil.getBiaoQingList(this);
		for (BiaoQingBean biaoqing : biaoqingList) {
			// The first occurrence of a name wins; later duplicates in the XML are skipped.
			if (!biaoqingCache.containsKey(biaoqing.name)) {
				// The id is used exactly as the XML stores it, with no padding added here.
				Bitmap bitmap=BiaoQingUtil.getBiaoQingBitmapById(this, biaoqing.id);
				biaoqingCache.put(biaoqing.name, bitmap);
			}
		}
		
		
	}

	/**
	 * 实时定位监听类
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// The static fields are updated only when a lister is set, so they can lag behind the
			// last fix received.
			if (lister != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				address = location.getAddrStr();
				lister.onReceive(latitude, longitude, address);
			}
			// Printed for each non-null fix, whether or not a lister is set.
			System.out.println("error code:" + location.getLocType());
		}

		@Override
		public void onReceivePoi(BDLocation location) {
			if (location == null)
				return;
			if (lister != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				address = location.getAddrStr();
				lister.onReceive(latitude, longitude, address);
			}
			System.out.println("error code:" + location.getLocType());
		}

	}

	public class NotifyLister extends BDNotifyListener {
		/**
		 * Vibrates for 1000 ms per notification; mVibrator01 must be set before any notification
		 * arrives.
		 */
		public void onNotify(BDLocation mlocation, float distance) {
			// 设备震动
			mVibrator01.vibrate(1000);
		}
	}

	/**
	 * 实时定位监听，当地址改变时回调
	 */
	public interface LocLister {
		public void onReceive(double latitude, double longitude, String address);
	}
}
