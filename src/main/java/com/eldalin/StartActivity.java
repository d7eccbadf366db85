/*
 * Splash screen that runs startup work and then opens MainPageActivity after about 1.5 seconds. It
 * resets the stored user unless isSaveInfo is set and creates the app directories. If the province
 * or city table is empty, it fetches city data and inserts it on a background thread in one
 * transaction. A second thread starts Baidu push for a logged-in user, sleeps, and sends message 2
 * to MyHandler unless back was pressed. The handler then starts the main page and finishes the
 * splash.
 */
package com.eldalin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.baidu.android.pushservice.PushManager;
import com.eldalin.bean.CityBean;
import com.eldalin.bean.ProvinceBean;
import com.eldalin.bean.UserBean;
import com.eldalin.bean.response.GetCityResponseBean;
import com.eldalin.dao.CityDao;
import com.eldalin.dao.ProvinceDao;
import com.eldalin.data.DBAdapter;
import com.eldalin.net.HttpRequestClient;
import com.eldalin.net.HttpRequestConstant;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.net.LoadDatahandler;
import com.eldalin.util.EldaLinUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends BaseActivity{
	/**
	 * Set by onBackPressed and checked by the timer thread so the main page is not opened after
	 * the user backs out.
	 */
	boolean isExit = false;
	/**
	 * Created in onCreate on the main thread, so messages sent from the worker thread are handled
	 * on the main thread.
	 */
	MyHandler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN); //取消状态栏
		setContentView(R.layout.ac_start);
		
		com.umeng.socom.Log.LOG = true;
		
		UserBean user = EldaLinUtil.getUser(this);
		// Without isSaveInfo the stored user is replaced by a fresh UserBean on every launch.
		if(!user.isSaveInfo){
			EldaLinUtil.setUser(this, new UserBean());
		}
		
		handler = new MyHandler(this);
		EldaLinUtil.createDir(this);
		ProvinceDao provinceDao = new ProvinceDao();
		CityDao cityDao = new CityDao();
		int provCount = provinceDao.getProvinceCount(this);
		int cityCount = cityDao.getCityCount(this);
		// Either table being empty triggers a full fetch, e.g. 34 provinces with 0 cities still
		// refetches.
		if(provCount <= 0 || cityCount <= 0){			
			HttpRequestClient requestClient = new HttpRequestClient();
			requestClient.post(HttpRequestConstant.GET_CITY_INFO,new LoadCacheResponseLoginouthandler(this,new LoadDatahandler(){
	
				@Override
				public void onSuccess(String arg0) {
					super.onSuccess(arg0);
					Gson g = new Gson();
					GetCityResponseBean response = g.fromJson(arg0, GetCityResponseBean.class);
					final ProvinceBean[] provinces = response.result;
					// Inserts run off the main thread. The splash may close before they finish, so
					// they go in one transaction: a process killed midway leaves both tables empty,
					// and the next start fetches them again.
					new Thread(){
						public void run() {
							DBAdapter db = DBAdapter.getDBAdapter(StartActivity.this);
							db.beginTransaction();
							try {
								for (ProvinceBean prov : provinces) {
									ProvinceDao provinceDao = new ProvinceDao();
									provinceDao.addProvince(StartActivity.this, prov);
									// Each city is stored with its province's prov_id as the link.
									for (CityBean city : prov.city) {
										CityDao cityDao = new CityDao();
										cityDao.addCity(StartActivity.this, city, prov.prov_id);
									}
								}
								db.setTransactionSuccessful();
							} finally {
								db.endTransaction();
							}
						};
					}.start();
				}
	
				@Override
				public void onFailure(String error_code, String error) {
					super.onFailure(error_code, error);
				}
				
			}));
			// Registers the client in the requestList inherited from BaseActivity.
			requestList.add(requestClient);
		}
		
		// 如果用户登录，则设置baidu推送开启
		new Thread(){
			@Override
			public void run() {
				try {
					int userId = EldaLinUtil.getUser(StartActivity.this).user_id;
					// Push starts only for ids above 0, tagged with the id as a string so messages
					// can target this user.
					if(userId > 0){
						PushManager.startWork(StartActivity.this, 0, EldaLinUtil.getMetaValue(StartActivity.this));
						List<String> tags = new ArrayList<String>();
						tags.add(userId+"");
						PushManager.setTags(StartActivity.this, tags);
						System.out.println("push start tag_id>>>>"+userId);
					}
					// The delay starts after push setup, so the splash lasts that setup time plus
					// 1500 ms.
					sleep(1500);
					if(!isExit){
						// Message 2 matches the case in handleMessage that opens the main page.
						handler.sendEmptyMessage(2);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}
	
	class MyHandler extends Handler{
		Context context;
		public MyHandler(Context context){
			this.context = context;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cast holds because onCreate passes the StartActivity itself.
			StartActivity act = (StartActivity) context;
			switch (msg.what) {
			case 2:
				Intent intent = new Intent(context,MainPageActivity.class);
				context.startActivity(intent);
				act.finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		isExit = true;
		super.onBackPressed();
	}
	
}
