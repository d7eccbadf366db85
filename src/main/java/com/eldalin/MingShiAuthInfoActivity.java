/*
 * Shows a certification introduction image loaded from the app's assets, with a button that opens
 * MingShiAuthActivity and closes this screen. The image is decoded on a background thread, which
 * reports through handler: message 1 applies the new layout size and bitmap, and message 0 shows
 * an error toast. Both paths first dismiss the progress dialog shown in onCreate.
 */
package com.eldalin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.util.EldaLinApplication;
import com.eldalin.util.PhotoUtil;

import java.io.IOException;
import java.io.InputStream;

public class MingShiAuthInfoActivity extends BaseActivity {
	private TextView txtTitle;
	private Button btnAuth;
	private ImageView imgLeftMenu, imageView;
	private ProgressDialog progressDialog;
	private Bitmap bitmap;
	private LinearLayout.LayoutParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_mingshiauthinfo);
		initView();
		
		btnAuth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MingShiAuthInfoActivity.this,
						MingShiAuthActivity.class);
				startActivity(intent);
				finish();
			}
		});
		progressDialog.show();
		new Thread(){

			@Override
			public void run() {
				super.run();
				// Height is derived from the screen width by dividing by 0.4898. For example, a
				// width of 1080 gives (int)(1080 / 0.4898) = 2205.
				int height = (int)(EldaLinApplication.screenWidth / 0.4898f);
				params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
				params.width = EldaLinApplication.screenWidth;
				params.height = height;
				try {
					InputStream input = getAssets().open("msrzjs.jpg");
					bitmap = PhotoUtil.getSmallPhotoByWidth(input, EldaLinApplication.screenWidth);
					// The bitmap and layout params are applied only in handleMessage, because the
					// view must be updated from the thread that owns the Handler.
					handler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
				
			}
			
		}.start();
	}

	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Every message dismisses the dialog first, so it closes whether the load succeeded or
			// failed.
			progressDialog.dismiss();
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(MingShiAuthInfoActivity.this, "读取文件发生错误！稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				imageView.setLayoutParams(params);
				imageView.setImageBitmap(bitmap);
				break;
			default:
				break;
			}
		}
		
	};
	
	private void initView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中，请稍候");
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("名师认证介绍");
		imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setVisibility(View.VISIBLE);
		btnAuth = (Button) findViewById(R.id.btnAuth);
		
		imageView = (ImageView)findViewById(R.id.imageView);
	}

	public void onLeftMenu(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		
		// The decoded bitmap is recycled and cleared on destroy, which frees its pixel memory once
		// the screen is gone.
		if(bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}

}
