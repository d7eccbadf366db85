/*
 * Shows a "More" screen whose back icon and four rows all go to one click handler. onCreate
 * inflates the layout, then initView finds each view and registers the activity as its listener.
 * onClick switches on the clicked view's id. It closes the screen, opens the help, about or
 * feedback screen, or starts the Weibo follow flow. That flow chains two asynchronous callbacks,
 * so follow is requested only after authorization reports completion.
 */
package com.eldalin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.MulStatusListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;

public class MoreActivity extends BaseActivity implements OnClickListener {
	private TextView txtTitle;
	private ImageView imgLeftMenu;
	private RelativeLayout layoutHelp;
	private RelativeLayout layoutAbout;
	private RelativeLayout layoutGuanzhu;
	private RelativeLayout layoutFeedback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run before initView, because findViewById only searches the inflated
		// layout. Without it every lookup returns null and the following setText and
		// setOnClickListener calls throw.
		setContentView(R.layout.ac_more);
		
		initView();
	}
	
	private void initView(){
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("更多");
		
		imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
		// The icon is made visible here, and onClick treats a tap on it as closing this screen.
		imgLeftMenu.setVisibility(View.VISIBLE);
		imgLeftMenu.setOnClickListener(this);
		
		layoutHelp = (RelativeLayout) findViewById(R.id.layoutHelp);
		layoutHelp.setOnClickListener(this);
		
		layoutAbout = (RelativeLayout) findViewById(R.id.layoutAbout);
		layoutAbout.setOnClickListener(this);
		
		layoutGuanzhu = (RelativeLayout) findViewById(R.id.layoutGuanzhu);
		layoutGuanzhu.setOnClickListener(this);
		
		layoutFeedback = (RelativeLayout) findViewById(R.id.layoutFeedback);
		layoutFeedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Any id other than the five registered views falls through to default and does nothing.
		switch (v.getId()) {
		case R.id.imgLeftMenu:
			this.finish();
			break;
		case R.id.layoutHelp:
			intent = new Intent(MoreActivity.this, HelpActivity.class);
			// Opened from this screen, help always receives isFirst as false.
			intent.putExtra("isFirst", false);
			startActivity(intent);
			
			break;
		case R.id.layoutAbout:
			intent = new Intent(MoreActivity.this, AboutActivity.class);
			startActivity(intent);
			
			break;
		case R.id.layoutGuanzhu:
			guanzhuAppWeibo();
			
			break;
		case R.id.layoutFeedback:
			intent = new Intent(MoreActivity.this, FeedbackActivity.class);
			startActivity(intent);
			
			break;
		default:
			break;
		}
	}
	
	// Authorizes with Sina Weibo, then follows the app's Weibo account
	private void guanzhuAppWeibo(){
		// A fresh service reference is fetched on each tap. The final local is captured by the
		// auth callback, so the same controller performs the follow.
		final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		 mController.doOauthVerify(MoreActivity.this, SHARE_MEDIA.SINA, new UMAuthListener() {  
	          @Override  
	          public void onStart(SHARE_MEDIA platform) {  
	          }   
	          @Override  
	          public void onError(SocializeException e, SHARE_MEDIA platform) {  
	          }  
	          @Override  
	          public void onComplete(Bundle value, SHARE_MEDIA platform) {  
	        	  // This call is reached only from onComplete, so a failed or cancelled
	        	  // authorization never requests a follow.
	        	  mController.follow(MoreActivity.this, SHARE_MEDIA.SINA, new MulStatusListener() {
	        		  @Override  
	        		  public void onComplete(MultiStatus arg0, int arg1, SocializeEntity arg2) {  
	        		  // The toast is the only user feedback for the whole flow, and it appears
	        		  // only from the follow callback. 200 means the follow succeeded.
	        		  Toast.makeText(MoreActivity.this, arg1 == 200 ? "关注成功" : "关注失败[" + arg1 + "]", Toast.LENGTH_SHORT).show();  
	        		  }  
	        		  @Override  
	        		  public void onStart() {  
	        		  }  
	        		  }, "1234567890");  
	          }
			// Cancelling authorization, like onError and onStart, runs no code.
			@Override
			public void onCancel(SHARE_MEDIA arg0) {
			}
	     });  
	}

}
