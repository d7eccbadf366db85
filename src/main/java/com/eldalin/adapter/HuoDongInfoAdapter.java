/*
 * Binds a growing list of activity entries to a list view two per row, each row showing a left and
 * a right card with avatar, square content image, an optional voice button or video marker, text,
 * like count and a teacher badge. getView maps row position p to list indices 2p and 2p+1, and
 * hides the right card when the list has an odd length. Every click listener carries its bean and
 * flat list index. Playing voice stores that index in voiceIndex, downloads the file on a worker
 * thread and posts the result to the handler. Liking checks a local record, shows a "+1" label
 * that the handler hides after a second, and posts to the server. Images come through
 * AsyncImageLoader and are matched back to their views by a URL tag searched for in mListView.
 */
package com.eldalin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.BaseActivity;
import com.eldalin.R;
import com.eldalin.UserInfoActivity;
import com.eldalin.ZuoPinInfoActivity;
import com.eldalin.bean.HuoDongInfoBean;
import com.eldalin.bean.UserBean;
import com.eldalin.bean.response.AddZanResponseBean;
import com.eldalin.customView.ImageTextView;
import com.eldalin.net.HttpRequestClient;
import com.eldalin.net.HttpRequestConstant;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.net.LoadDatahandler;
import com.eldalin.util.AsyncImageLoader;
import com.eldalin.util.EldaLinApplication;
import com.eldalin.util.EldaLinConstant;
import com.eldalin.util.EldaLinConstant.FileType;
import com.eldalin.util.EldaLinUtil;
import com.eldalin.util.PhotoUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;

public class HuoDongInfoAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Backing list of entries; the constructor keeps the caller's reference and addData appends to
	 * this same instance.
	 */
	private ArrayList<HuoDongInfoBean> list;
	private AsyncImageLoader asyncImageLoader;
	private ListView mListView;
	/**
	 * Player supplied by the owner and passed to EldaLinUtil.playVoice for every clip this adapter
	 * plays.
	 */
	private MediaPlayer voicePlayer;
	/**
	 * Flat list index of the entry whose voice is being fetched, or -1 for none; getView starts
	 * the voice animation on the matching button, so any rebind during the download keeps it
	 * running.
	 */
	private int voiceIndex=-1;
	/**
	 * Message codes: 0 shows msg.obj as a long toast and stops the animation, 1 plays a downloaded
	 * voice file, and 2 hides the "+1" text view passed in msg.obj. A null obj shows, plays or
	 * hides nothing.
	 */
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 0:
				if(msg.obj!=null)
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
				// Clearing the index and rebinding returns every voice button to its plain
				// background after a failed download.
				voiceIndex=-1;
				notifyDataSetChanged();
				break;
			case 1:
				if(msg.obj!=null)
				{
					// openVoice builds this array as {path, button}, so the two casts depend on
					// that order.
					Object[] objs=(Object[])msg.obj;
					String voicePath=objs[0].toString();//文件路径
					Button btnVoice=(Button)objs[1];
					// From here playVoice animates the button and stops it at the end, so no
					// rebind starts it again.
					voiceIndex=-1;
					try {
						EldaLinUtil.playVoice(context, voicePlayer, voicePath, btnVoice, false);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				if(msg.obj!=null)
				{
					// This is the "+1" label addZan made visible, delivered here through
					// sendMessageDelayed one second later.
					TextView txtAddZan=(TextView)msg.obj;
					txtAddZan.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * listView is used only to find image views by tag when a load finishes. new Handler() binds
	 * to the creating thread's looper, so the adapter must be built on the UI thread for the
	 * handler to touch views.
	 */
	public HuoDongInfoAdapter(Context context, ArrayList<HuoDongInfoBean> list, ListView listView, MediaPlayer voicePlayer)
	{
		this.context = context;
		this.list = list;
		asyncImageLoader = new AsyncImageLoader();
		this.mListView=listView;
		this.voicePlayer=voicePlayer;
	}
	@Override
	public int getCount() {
		// Two entries per row, rounded up: 5 entries give 5/2+1 = 3 rows, 4 entries give 2, and an
		// empty list gives 0.
		return list.size()%2>0?list.size()/2+1:list.size()/2;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends and rebinds at once; newlist must not be null, since ArrayList.addAll throws on
	 * null.
	 */
	public void addData(ArrayList<HuoDongInfoBean> newlist)
	{
		list.addAll(newlist);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// The holder caches both cards' views so findViewById runs only once per inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ac_square_huodong_info_item, null);
			mHolder = new ViewHolder();
			mHolder.layoutZuoPin=(RelativeLayout) convertView.findViewById(R.id.layoutZuoPin);
			mHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			mHolder.imgMingshi=(ImageView) convertView.findViewById(R.id.imgMingshi);
			mHolder.txtName=(TextView) convertView.findViewById(R.id.txtName);
			mHolder.txtTime=(TextView)convertView.findViewById(R.id.txtTime);
			mHolder.imgContent = (ImageView) convertView.findViewById(R.id.imgContent);
			mHolder.btnVoice=(Button) convertView.findViewById(R.id.btnVoice);
			mHolder.imgVideoStart=(ImageView) convertView.findViewById(R.id.imgVideoStart);
			mHolder.txtContent=(ImageTextView)convertView.findViewById(R.id.txtContent);
			mHolder.layoutZan=(LinearLayout)convertView.findViewById(R.id.layoutZan);
			mHolder.txtAddZan=(TextView)convertView.findViewById(R.id.txtAddZan);
			mHolder.layoutContent=(RelativeLayout)convertView.findViewById(R.id.layoutContent);
			mHolder.txtZanNum=(TextView)convertView.findViewById(R.id.txtZanNum);

			mHolder.layoutZuoPin2=(RelativeLayout) convertView.findViewById(R.id.layoutZuoPin2);
			mHolder.imgHead2 = (ImageView) convertView.findViewById(R.id.imgHead2);
			mHolder.imgMingshi2=(ImageView) convertView.findViewById(R.id.imgMingshi2);
			mHolder.txtName2=(TextView) convertView.findViewById(R.id.txtName2);
			mHolder.txtTime2=(TextView)convertView.findViewById(R.id.txtTime2);
			mHolder.imgContent2 = (ImageView) convertView.findViewById(R.id.imgContent2);
			mHolder.btnVoice2=(Button) convertView.findViewById(R.id.btnVoice2);
			mHolder.imgVideoStart2=(ImageView) convertView.findViewById(R.id.imgVideoStart2);
			mHolder.txtContent2=(ImageTextView)convertView.findViewById(R.id.txtContent2);
			mHolder.layoutZan2=(LinearLayout)convertView.findViewById(R.id.layoutZan2);
			mHolder.txtAddZan2=(TextView)convertView.findViewById(R.id.txtAddZan2);
			mHolder.layoutContent2=(RelativeLayout)convertView.findViewById(R.id.layoutContent2);
			mHolder.txtZanNum2=(TextView)convertView.findViewById(R.id.txtZanNum2);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		int index1=position*2;
		int index2=position*2+1;
		// Left card; its visibility is restored here because a recycled row may have had it
		// hidden.
		if(list.size()>index1)
		{	
			mHolder.layoutZuoPin.setVisibility(View.VISIBLE);
			HuoDongInfoBean huodongInfo1 = list.get(index1);
			// Convert views are recycled, so the default head is set and the tag cleared first to
			// avoid showing the previous bean's avatar, even from a load still running.
			mHolder.imgHead.setImageResource(R.drawable.icon_nohead);
			mHolder.imgHead.setTag("");
			// The tag is set to the URL so the load callback can find this view with
			// findViewWithTag; if the row is rebound to another entry first, the tag changes and
			// the late image finds no view.
			if (huodongInfo1.icon != null&& !huodongInfo1.icon.equals("")) {// 图片不为空
				mHolder.imgHead.setTag(huodongInfo1.icon);
				int headSize = EldaLinUtil.dip2px(context, 36);//头像大小
				Bitmap map = asyncImageLoader.loadDrawable(context,mHolder.imgHead, huodongInfo1.icon, FileType.headPhoto, headSize,new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageBitmap, String url,ImageView imgV) {
						// The view is found by tag rather than through imgV, so an image whose
						// view has since been rebound is dropped; resetting the tag afterwards
						// stops the view matching the same URL again.
						ImageView imageView = (ImageView) mListView.findViewWithTag(url);
						if (imageView != null) {
							if (imageBitmap != null)
								imageView.setImageBitmap(imageBitmap);
							else
								imageView.setImageResource(R.drawable.icon_nohead);
							imageView.setTag("");
						}
					}
				});
				// When loadDrawable returns no bitmap the default head stays; otherwise the
				// returned bitmap is shown straight away.
				if (map == null) {
					mHolder.imgHead.setImageResource(R.drawable.icon_nohead);
				} else {
					mHolder.imgHead.setImageBitmap(map);
				}
			}
			mHolder.txtName.setText(huodongInfo1.name!=null?huodongInfo1.name:"");
			mHolder.txtTime.setText(huodongInfo1.time!=null?huodongInfo1.time:"");
			// The image is square at half the screen width less 30dp of margins; on a 1080px
			// screen at density 3, (1080-90)/2 = 495px per side.
			int margin=EldaLinUtil.dip2px(context, 30);//左右间距
			int newWidth=(EldaLinApplication.screenWidth-margin)/2;
			ViewGroup.LayoutParams lp = mHolder.imgContent.getLayoutParams();
			lp.height = newWidth;
			lp.width=newWidth;
			mHolder.imgContent.setLayoutParams(lp);
			// The placeholder colour and an empty tag are set first so a recycled row never shows
			// the previous entry's picture.
			mHolder.imgContent.setImageResource(R.color.emZhanWeiBg);
			mHolder.imgContent.setTag("");
			if(huodongInfo1.image!=null&&!huodongInfo1.image.equals("")){// if picture not null
				mHolder.imgContent.setTag(huodongInfo1.image);
				// The decode size is the full usable width, twice the side of the square shown.
				int zoomSize=EldaLinApplication.screenWidth-margin;
				Bitmap bm=asyncImageLoader.loadDrawable(context, mHolder.imgContent, huodongInfo1.image, FileType.resourcePhoto,zoomSize, new AsyncImageLoader.ImageCallback()
						{

					@Override
					public void imageLoaded(Bitmap imageBitmap, String url,ImageView imgV) {
						ImageView imageView = (ImageView) mListView.findViewWithTag(url);
						if(imageView!=null)
						{
							if(imageBitmap!=null)
								imageView.setImageBitmap(imageBitmap);
							else
								imageView.setImageResource(R.color.emZhanWeiBg);
							imageView.setTag("");
						}
					}
						});
				if(bm==null)
					mHolder.imgContent.setImageResource(R.color.emZhanWeiBg);
				else
					mHolder.imgContent.setImageBitmap(bm);
			}
			// type selects the media control: 0 shows neither, 1 shows the voice button only when
			// audio is set, and 2 shows the video marker only when video is set.
			if(huodongInfo1.type==0)
			{
				mHolder.btnVoice.setVisibility(View.GONE);
				mHolder.imgVideoStart.setVisibility(View.GONE);
			}
			else if(huodongInfo1.type==1)
			{
				//audio
				if(huodongInfo1.audio!=null&&!huodongInfo1.audio.equals(""))
				{
					mHolder.btnVoice.setVisibility(View.VISIBLE);
					// Duration is shown as seconds followed by two single quotes, e.g. 12 becomes
					// 12''.
					mHolder.btnVoice.setText(huodongInfo1.seconds+"''");
					// The check uses the flat list index, not the row position, so only the tapped
					// card of the pair animates.
					if(voiceIndex==index1)
					{
						mHolder.btnVoice.setBackgroundResource(R.drawable.voice_animation);
						AnimationDrawable voiceAni=(AnimationDrawable)mHolder.btnVoice.getBackground();
						voiceAni.start();
					}else
						mHolder.btnVoice.setBackgroundResource(R.drawable.voice_button);
				}else{
					mHolder.btnVoice.setVisibility(View.GONE);
				}
				mHolder.imgVideoStart.setVisibility(View.GONE);
			}
			else if(huodongInfo1.type==2)
			{
				mHolder.btnVoice.setVisibility(View.GONE);
				//video
				if(huodongInfo1.video!=null&&!huodongInfo1.video.equals(""))
					mHolder.imgVideoStart.setVisibility(View.VISIBLE);
				else
					mHolder.imgVideoStart.setVisibility(View.GONE);
			}
			mHolder.txtContent.setImageText(huodongInfo1.content!=null?huodongInfo1.content:"");
			// The count goes in brackets only when above zero; zero or less shows the bare label.
			if(huodongInfo1.up>0)
				mHolder.txtZanNum.setText("赞("+String.valueOf(huodongInfo1.up)+")");
			else
				mHolder.txtZanNum.setText("赞");
			if (huodongInfo1.teacher == 1) {
				mHolder.imgMingshi.setVisibility(View.VISIBLE);
			} else {
				mHolder.imgMingshi.setVisibility(View.GONE);
			}
			// Fresh listeners on every bind carry the current bean and index, replacing those left
			// from the row's previous entry.
			mHolder.btnVoice.setOnClickListener(new myClickListener(huodongInfo1,index1));
			mHolder.imgVideoStart.setOnClickListener(new myClickListener(huodongInfo1,index1));
			mHolder.layoutZan.setOnClickListener(new myClickListener(huodongInfo1,index1));
			mHolder.imgHead.setOnClickListener(new myClickListener(huodongInfo1,index1));
			mHolder.layoutZuoPin.setOnClickListener(new myClickListener(huodongInfo1,index1));
		}else{
			mHolder.layoutZuoPin.setVisibility(View.GONE);
		}

		// Right card, present only while the list reaches index 2p+1; with 5 entries, row 2 holds
		// only entry 4 and this card is hidden.
		if(list.size()>index2)
		{	
			mHolder.layoutZuoPin2.setVisibility(View.VISIBLE);
			HuoDongInfoBean huodongInfo2 = list.get(index2);
			mHolder.imgHead2.setImageResource(R.drawable.icon_nohead);
			mHolder.imgHead2.setTag("");
			if (huodongInfo2.icon != null&& !huodongInfo2.icon.equals("")) {// 图片不为空
				mHolder.imgHead2.setTag(huodongInfo2.icon);
				int headSize = EldaLinUtil.dip2px(context, 36);//头像大小
				Bitmap map = asyncImageLoader.loadDrawable(context,mHolder.imgHead2, huodongInfo2.icon, FileType.headPhoto, headSize,new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageBitmap, String url,ImageView imgV) {
						ImageView imageView = (ImageView) mListView.findViewWithTag(url);
						if (imageView != null) {
							if (imageBitmap != null)
								imageView.setImageBitmap(imageBitmap);
							else
								imageView.setImageResource(R.drawable.icon_nohead);
							imageView.setTag("");
						}
					}
				});
				if (map == null) {
					mHolder.imgHead2.setImageResource(R.drawable.icon_nohead);
				} else {
					mHolder.imgHead2.setImageBitmap(map);
				}
			}
			mHolder.txtName2.setText(huodongInfo2.name!=null?huodongInfo2.name:"");
			mHolder.txtTime2.setText(huodongInfo2.time!=null?huodongInfo2.time:"");
			// Same square sizing as the left card, so both halves of a row line up.
			ViewGroup.LayoutParams lp = mHolder.imgContent2.getLayoutParams();
			int margin=EldaLinUtil.dip2px(context, 30);//左右间距
			int newWidth=(EldaLinApplication.screenWidth-margin)/2;
			lp.height = newWidth;
			lp.width=newWidth;
			mHolder.imgContent2.setLayoutParams(lp);
			mHolder.imgContent2.setImageResource(R.color.emZhanWeiBg);
			mHolder.imgContent2.setTag("");
			if(huodongInfo2.image!=null&&!huodongInfo2.image.equals("")){// if picture not null
				mHolder.imgContent2.setTag(huodongInfo2.image);
				int zoomSize=EldaLinApplication.screenWidth-margin;
				Bitmap bm=asyncImageLoader.loadDrawable(context, mHolder.imgContent2, huodongInfo2.image, FileType.resourcePhoto,zoomSize, new AsyncImageLoader.ImageCallback()
						{

					@Override
					public void imageLoaded(Bitmap imageBitmap, String url,ImageView imgV) {
						ImageView imageView = (ImageView) mListView.findViewWithTag(url);
						if(imageView!=null)
						{
							if(imageBitmap!=null)
								imageView.setImageBitmap(imageBitmap);
							else
								imageView.setImageResource(R.color.emZhanWeiBg);
							imageView.setTag("");
						}
					}
						});
				if(bm==null)
					mHolder.imgContent2.setImageResource(R.color.emZhanWeiBg);
				else
					mHolder.imgContent2.setImageBitmap(bm);
			}
			if(huodongInfo2.type==0)
			{
				mHolder.btnVoice2.setVisibility(View.GONE);
				mHolder.imgVideoStart2.setVisibility(View.GONE);
			}
			else if(huodongInfo2.type==1)
			{
				//audio
				if(huodongInfo2.audio!=null&&!huodongInfo2.audio.equals(""))
				{
					mHolder.btnVoice2.setVisibility(View.VISIBLE);
					mHolder.btnVoice2.setText(huodongInfo2.seconds+"''");
					// Matches only when the right-hand entry is the one playing, independent of
					// the left card.
					if(voiceIndex==index2)
					{
						mHolder.btnVoice2.setBackgroundResource(R.drawable.voice_animation);
						AnimationDrawable voiceAni=(AnimationDrawable)mHolder.btnVoice2.getBackground();
						voiceAni.start();
					}else
						mHolder.btnVoice2.setBackgroundResource(R.drawable.voice_button);
				}else{
					mHolder.btnVoice2.setVisibility(View.GONE);
				}
				mHolder.imgVideoStart2.setVisibility(View.GONE);
			}
			else if(huodongInfo2.type==2)
			{
				mHolder.btnVoice2.setVisibility(View.GONE);
				//video
				if(huodongInfo2.video!=null&&!huodongInfo2.video.equals(""))
					mHolder.imgVideoStart2.setVisibility(View.VISIBLE);
				else
					mHolder.imgVideoStart2.setVisibility(View.GONE);
			}
			mHolder.txtContent2.setImageText(huodongInfo2.content!=null?huodongInfo2.content:"");
			if(huodongInfo2.up>0)
				mHolder.txtZanNum2.setText("赞("+String.valueOf(huodongInfo2.up)+")");
			else
				mHolder.txtZanNum2.setText("赞");
			if (huodongInfo2.teacher == 1) {
				mHolder.imgMingshi2.setVisibility(View.VISIBLE);
			} else {
				mHolder.imgMingshi2.setVisibility(View.GONE);
			}
			mHolder.btnVoice2.setOnClickListener(new myClickListener(huodongInfo2,index2));
			mHolder.imgVideoStart2.setOnClickListener(new myClickListener(huodongInfo2,index2));
			mHolder.layoutZan2.setOnClickListener(new myClickListener(huodongInfo2,index2));
			mHolder.imgHead2.setOnClickListener(new myClickListener(huodongInfo2,index2));
			mHolder.layoutZuoPin2.setOnClickListener(new myClickListener(huodongInfo2,index2));
		}else{
			mHolder.layoutZuoPin2.setVisibility(View.GONE);
		}
		return convertView;
	}


	/**
	 * Fields ending in 2 belong to the right card; the rest belong to the left.
	 */
	class ViewHolder {
		RelativeLayout layoutZuoPin,layoutContent,layoutZuoPin2,layoutContent2;
		ImageView imgHead,imgMingshi,imgContent,imgVideoStart,imgHead2,imgMingshi2,imgContent2,imgVideoStart2;
		TextView txtName,txtTime,txtZanNum,txtName2,txtTime2,txtZanNum2;//赞
		TextView txtAddZan,txtAddZan2;//+1
		Button btnVoice,btnVoice2;
		ImageTextView txtContent,txtContent2;
		LinearLayout layoutZan,layoutZan2;

	}
	/**
	 * One class serves every clickable view in both cards, dispatching on view id so the left and
	 * right ids lead to the same action.
	 */
	class myClickListener implements View.OnClickListener
	{
		HuoDongInfoBean huodongInfo;
		/**
		 * Flat list index of the bound entry, compared with voiceIndex by getView.
		 */
		int position;
		public myClickListener(HuoDongInfoBean huodongInfo,int position)
		{
			this.huodongInfo=huodongInfo;
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.layoutZan:
				addZan(v,huodongInfo);
				break;
			case R.id.layoutZan2:
				addZan(v,huodongInfo);
				break;
			case R.id.btnVoice:
				openVoice((Button)v,huodongInfo,position);
				break;
			case R.id.btnVoice2:
				openVoice((Button)v,huodongInfo,position);
				break;
			case R.id.layoutZuoPin:
				openZuoPinInfo(huodongInfo,ZuoPinInfoActivity.defaultFlag);//打开作品
				break;
			case R.id.layoutZuoPin2:
				openZuoPinInfo(huodongInfo,ZuoPinInfoActivity.defaultFlag);//打开作品
				break;
			case R.id.imgVideoStart:
				openZuoPinInfo(huodongInfo,ZuoPinInfoActivity.videoFlag);//播放视频
				break;
			case R.id.imgVideoStart2:
				openZuoPinInfo(huodongInfo,ZuoPinInfoActivity.videoFlag);//播放视频
				break;
			case R.id.imgHead://打开发表用户的信息
				openUserInfo(huodongInfo);
				break;
			case R.id.imgHead2://打开发表用户的信息
				openUserInfo(huodongInfo);
				break;
			default:
				break;
			}
		}
		//播放语音
		private void openVoice(final Button btnVoice,
				final HuoDongInfoBean huodongInfo, int position) {
			// An entry with null or empty audio ignores the tap.
			if(huodongInfo.audio!=null&&!huodongInfo.audio.equals(""))
			{
				// The index is set before notifyDataSetChanged so the rebind starts the animation
				// on this entry's button while the file downloads.
				voiceIndex=position;
				EldaLinUtil.stopMediaPlayer();
				notifyDataSetChanged();
				// The download runs off the UI thread, and results go back through the handler
				// because only the UI thread may change views.
				new Thread()
				{

					@Override
					public void run() {
						try{
							String fileDir=EldaLinConstant.VoicePath;
							// A name from getNewGuid plus the .ca suffix is built on every tap, so
							// each play downloads into a separate file.
							String fileName=EldaLinUtil.getNewGuid()+".ca";
							String voicePath=PhotoUtil.downloadFile(context, huodongInfo.audio, fileDir, fileName, FileType.voice);//下载音频文件
							Object[] objs={voicePath,btnVoice};//文件路径和显示按钮
							handler.sendMessage(handler.obtainMessage(1,objs));
						}catch(Exception e)
						{
							e.printStackTrace();
							// Any exception is passed to case 0, which shows its message when
							// there is one and clears the voice index.
							handler.sendMessage(handler.obtainMessage(0,e.getMessage()));//显示错误信息
						}
					}

				}.start();
			}
		}

		//打开作品detail
		private void openZuoPinInfo(
				HuoDongInfoBean huodongInfo, int flag) {
			// The detail screen receives the work id as "zuopinId" and the mode as "flag".
			Intent intent=new Intent(context,ZuoPinInfoActivity.class);
			intent.putExtra("zuopinId", huodongInfo.articl_id);
			intent.putExtra("flag",flag );//0:无视频，1：video
			context.startActivity(intent);
		}

		private void addZan(View v, final HuoDongInfoBean huodongInfo) {
			// A user id of zero or less counts as not logged in, so no like is sent.
			if(EldaLinUtil.getUser(context).user_id<=0)
				Toast.makeText(context, R.string.noLogin, Toast.LENGTH_SHORT).show();
			else
			{
				final UserBean user=EldaLinUtil.getUser(context);
				// The key pairs liker and work, e.g. user 7 liking work 42 gives "7_42", so each
				// user can like a given work once on this device.
				final String key=user.user_id+"_"+huodongInfo.articl_id;
				if(EldaLinUtil.getSPZanData(context,key))
					Toast.makeText(context, "已赞过！", Toast.LENGTH_SHORT).show();
				else
				{
					// Relies on the layout's child order: child 1 is the count label and child 2
					// the "+1" label; reordering them breaks these casts.
					final TextView txtZan=(TextView)((LinearLayout)v).getChildAt(1);
					final TextView txtAddZan=(TextView)((LinearLayout)v).getChildAt(2);
					// "+1" appears at once, before the server answers, and is hidden after 1000 ms
					// whatever the outcome.
					txtAddZan.setVisibility(View.VISIBLE);
					handler.sendMessageDelayed(handler.obtainMessage(2,txtAddZan), 1000);

					RequestParams params = new RequestParams();
					params.put("up_user_id", String.valueOf(user.user_id));//点赞用户
					params.put("articl_id", String.valueOf(huodongInfo.articl_id));//作品
					params.put("user_id", String.valueOf(huodongInfo.user_id));//作品用户ID
					HttpRequestClient requestClient=new HttpRequestClient();
					requestClient.post(HttpRequestConstant.ADD_ZAN_ZUOPIN,params, new LoadCacheResponseLoginouthandler(context,new LoadDatahandler(){

						@Override
						public void onSuccess(String data) {
							super.onSuccess(data);
							Gson g=new Gson();
							// result holds the work's new like count, which replaces the count
							// label and the bean's up field.
							AddZanResponseBean response=g.fromJson(data, AddZanResponseBean.class);
							if(response.result>0)
								txtZan.setText("赞("+String.valueOf(response.result)+")");
							else
								txtZan.setText("赞");
							// The local record is written only on success, so after a failed
							// request the user can like again.
							EldaLinUtil.setSPZanData(context,key);//本地记录点赞信息
							// Kept in the bean too, so a rebind shows the new count.
							huodongInfo.up=response.result;
						}

						@Override
						public void onFailure(String error, String message) {
							super.onFailure(error, message);
							// The server's message is appended to the failure toast; the local
							// record is left untouched.
							Toast.makeText(context, "赞失败！"+message, Toast.LENGTH_SHORT).show();
						}

					}));

					((BaseActivity)context).requestList.add(requestClient);
				}

			}
		}

		private void openUserInfo(HuoDongInfoBean huodongInfo) {
			// The profile screen receives the author's id as "userId" and display name as
			// "userName".
			Intent intent=new Intent(context,UserInfoActivity.class);
			intent.putExtra("userId", huodongInfo.user_id);
			intent.putExtra("userName", huodongInfo.name);
			context.startActivity(intent);
		}
	}

}
