package com.eldalin.customView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.eldalin.R;
import com.eldalin.util.EldaLinConstant;
import com.eldalin.util.EldaLinUtil;

/**
 * 底部分享框：新浪微博、腾讯微博、微信、朋友圈
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener
{
	private View mMenuView;
	private Context context;

	/** 分享的文字、图片地址、视频地址 */
	private String content, imageUrl, videoUrl;

	private ImageView imgSina;
	private ImageView imgTx;
	private ImageView imgWechat;
	private ImageView imgWxcircle;
	private Button btnShareClose;

	public SharePopupWindow(Context context, String content, String imageUrl, String videoUrl)
	{
		super(context);
		this.context = context;
		this.content = content;
		this.imageUrl = imageUrl;
		this.videoUrl = videoUrl;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.ac_share_popup, null);

		imgSina = (ImageView) mMenuView.findViewById(R.id.imgSina);
		imgSina.setOnClickListener(this);
		imgTx = (ImageView) mMenuView.findViewById(R.id.imgTx);
		imgTx.setOnClickListener(this);
		imgWechat = (ImageView) mMenuView.findViewById(R.id.imgWechat);
		imgWechat.setOnClickListener(this);
		imgWxcircle = (ImageView) mMenuView.findViewById(R.id.imgWxcircle);
		imgWxcircle.setOnClickListener(this);
		btnShareClose = (Button) mMenuView.findViewById(R.id.btnShareClose);
		btnShareClose.setOnClickListener(this);
	}

	/**
	 * 在底部显示分享框，v只提供窗口
	 */
	public void showDialog(View v)
	{
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个透明的ColorDrawable，点击外部时关闭
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.imgSina:
			EldaLinUtil.selectShare(context, EldaLinConstant.SHARE_ARR[0], content, imageUrl, videoUrl);
			break;
		case R.id.imgTx:
			EldaLinUtil.selectShare(context, EldaLinConstant.SHARE_ARR[1], content, imageUrl, videoUrl);
			break;
		case R.id.imgWechat:
			EldaLinUtil.selectShare(context, EldaLinConstant.SHARE_ARR[2], content, imageUrl, videoUrl);
			break;
		case R.id.imgWxcircle:
			EldaLinUtil.selectShare(context, EldaLinConstant.SHARE_ARR[3], content, imageUrl, videoUrl);
			break;
		default:
			break;
		}
		// 选择平台或点关闭后都关闭分享框
		dismiss();
	}

}
