/*
 * Binds a list of ZuoPinBean entries to rows of a ListView and reuses each inflated row through a
 * ViewHolder kept in the row's tag. getView fills in the author line, an optional shared-from
 * block, a square content image, voice or video controls, labels and counters, and it rewires
 * every click listener on each bind. Images load through AsyncImageLoader, with the url set as the
 * ImageView's tag, so a finished load can find its target through mListView and skip rows that
 * were recycled. Voice downloads run on worker threads and return to the UI thread through
 * handler, which plays them on the shared player. The handler also shows error toasts and hides
 * the "+1" hint.
 */
package com.eldalin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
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
import com.eldalin.bean.ProvinceBean;
import com.eldalin.bean.UserBean;
import com.eldalin.bean.ZuoPinBean;
import com.eldalin.bean.response.AddZanResponseBean;
import com.eldalin.customView.ImageTextView;
import com.eldalin.customView.SharePopupWindow;
import com.eldalin.dao.ProvinceDao;
import com.eldalin.ibusiness.MyZuoPinDelDialogListener;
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

/**
 * @Description: 作品列表适配器
 */
public class ZuoPinAdapter extends BaseAdapter{
	/**
	 * Used for inflation, toasts and starting activities. The up_num click casts it to
	 * BaseActivity, so only a BaseActivity may be passed when that row action is used.
	 */
	Context context;
	/**
	 * The caller's list is held by reference and not copied, so addData and delDataByIndex also
	 * change the list the caller owns.
	 */
	ArrayList<ZuoPinBean> list;
	/**
	 * Stays null with the first constructor, so the delete click does nothing there.
	 */
	MyZuoPinDelDialogListener listener;
	AsyncImageLoader asyncImageLoader;
	/**
	 * One player is shared by every row, and the handler passes it to EldaLinUtil.playVoice for
	 * each downloaded clip.
	 */
	MediaPlayer player;
	/**
	 * Image callbacks search this list view by url tag instead of holding the row's ImageView, so
	 * a load never lands on a row that now shows another item.
	 */
	ListView mListView;
	/**
	 * Replaced with a new popup on every share click; only the latest one is kept.
	 */
	SharePopupWindow sharePopupWindow;
    /**
     * Only decides whether imgDelZuopin is shown; it stays false with the first constructor.
     */
    boolean isMyPage = false;
    
	/**
	 * Leaves listener null and isMyPage false, which suits lists without the delete action. A null
	 * player is replaced with a new MediaPlayer.
	 */
	public ZuoPinAdapter(Context context, ArrayList<ZuoPinBean> list,ListView mList,MediaPlayer player) {
		this.context = context;
		this.list = list;
		asyncImageLoader = new AsyncImageLoader();
		if(player != null){
			this.player = player;
		}else{
			this.player = new MediaPlayer();
		}
		mListView = mList;
	}
	/**
	 * Same setup as the first constructor, plus the delete mode flag and the listener that gets
	 * the delete request.
	 */
	public ZuoPinAdapter(Context context, ArrayList<ZuoPinBean> list, boolean isMyPage,ListView mList,MediaPlayer player,MyZuoPinDelDialogListener listener) {
		this.context = context;
		this.list = list;
		asyncImageLoader = new AsyncImageLoader();
		if(player != null){
			this.player = player;
		}else{
			this.player = new MediaPlayer();
		}
		this.isMyPage = isMyPage;
		this.listener = listener;
		mListView = mList;
	}

	public int getCount() {
		return list.size();
	}
	
	public Object getItem(int position) {
		return list.get(position);
	}
	
	/**
	 * The position doubles as the id, so ids shift after delDataByIndex and are not stable per
	 * item.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Appends to the end, then triggers a rebind. A null newList makes ArrayList.addAll throw
	 * NullPointerException.
	 */
	public void addData(ArrayList<ZuoPinBean> newList){
		list.addAll(newList);
		notifyDataSetChanged();
	}
	
	/**
	 * index must be in 0..size-1, or ArrayList.remove throws IndexOutOfBoundsException. Later
	 * items move down one place, and the notify rebinds the rows so their delete listeners capture
	 * the new positions.
	 */
	public void delDataByIndex(int index){
		list.remove(index);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView,final ViewGroup parent) {
		ViewHolder mHolder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.ac_zuopin_item, null);
			mHolder = new ViewHolder();
			mHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			mHolder.imgMingshi = (ImageView) convertView.findViewById(R.id.imgMingshi);
			mHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			mHolder.txtAge = (TextView) convertView.findViewById(R.id.txtAge);
			mHolder.txtAdd = (TextView) convertView.findViewById(R.id.txtAdd);
			mHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			mHolder.imgContent = (ImageView) convertView.findViewById(R.id.imgContent);
			mHolder.btnVoice = (Button) convertView.findViewById(R.id.btnVoice);
			mHolder.imgVideoStart = (ImageView) convertView.findViewById(R.id.imgVideoStart);
			mHolder.imgDelZuopin = (ImageView) convertView.findViewById(R.id.imgDelZuopin);
			mHolder.txtContent = (ImageTextView) convertView.findViewById(R.id.txtContent);
			mHolder.txtLabel = (TextView) convertView.findViewById(R.id.txtLabel);
			mHolder.layoutLabel = (LinearLayout) convertView.findViewById(R.id.layoutLabel);
			mHolder.layoutZhuan = (LinearLayout) convertView.findViewById(R.id.layoutZhuan);
			mHolder.layoutComment = (LinearLayout) convertView.findViewById(R.id.layoutComment);
			mHolder.layoutZan = (LinearLayout) convertView.findViewById(R.id.layoutZan);
			mHolder.layoutShare = (LinearLayout) convertView.findViewById(R.id.layoutShare);
			mHolder.txtAddZan = (TextView) convertView.findViewById(R.id.txtAddZan);
			mHolder.txtZhuanContent = (ImageTextView) convertView.findViewById(R.id.txtZhuanContent);
			mHolder.btnZhuanVoice = (Button) convertView.findViewById(R.id.btnZhuanVoice);
			mHolder.layoutZhuanContent = (RelativeLayout) convertView.findViewById(R.id.layoutZhuanContent);
			mHolder.layoutContent2 = (RelativeLayout) convertView.findViewById(R.id.layoutContent2);
			mHolder.layoutFrom = (RelativeLayout) convertView.findViewById(R.id.layoutFrom);
			mHolder.txtFromName = (TextView) convertView.findViewById(R.id.txtFromName);
			mHolder.txtFromTime = (TextView) convertView.findViewById(R.id.txtFromTime);
			mHolder.txtZhuanNum = (TextView) convertView.findViewById(R.id.txtZhuanNum);
			mHolder.txtCommentNum = (TextView) convertView.findViewById(R.id.txtCommentNum);
			mHolder.txtZanNum = (TextView) convertView.findViewById(R.id.txtZanNum);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Guards against a position past the end of the list. In that case the row is returned
		// exactly as it was recycled.
		if(list.size() > position){
			if(this.isMyPage){
				mHolder.imgDelZuopin.setVisibility(View.VISIBLE);
			}else{
				mHolder.imgDelZuopin.setVisibility(View.GONE);
			}
			
			final ZuoPinBean zuopin = list.get(position);
			// 10dp converted to pixels. It is used as bottom-only padding for plain items and as
			// padding on all four sides for shared items.
			int padding = EldaLinUtil.dip2px(context, 10);
			// An articl_user_id of zero or less means there is no shared-from source. Both the
			// source block and the source line are hidden, and the content area gets a transparent
			// background.
			if(zuopin.articl_user_id <= 0){
				mHolder.layoutZhuanContent.setVisibility(View.GONE);
				mHolder.layoutFrom.setVisibility(View.GONE);
				mHolder.layoutContent2.setBackgroundResource(R.color.emAllTransparent);
				mHolder.layoutContent2.setPadding(0, 0, 0, padding);
			}else{
				mHolder.layoutZhuanContent.setVisibility(View.VISIBLE);
				// When share_content is null or empty, the source block shows a voice button
				// labelled from share_seconds instead of text.
				if(zuopin.share_content==null || zuopin.share_content.equals("")){
					mHolder.btnZhuanVoice.setVisibility(View.VISIBLE);
					mHolder.btnZhuanVoice.setText(zuopin.share_seconds);
					mHolder.btnZhuanVoice.setBackgroundResource(R.drawable.voice_button);
					mHolder.txtZhuanContent.setVisibility(View.GONE);
				}else{
					mHolder.btnZhuanVoice.setVisibility(View.GONE);
					mHolder.txtZhuanContent.setVisibility(View.VISIBLE);
					mHolder.txtZhuanContent.setImageText(zuopin.share_content);
				}
				mHolder.layoutFrom.setVisibility(View.VISIBLE);
				mHolder.txtFromName.setText("来自："+zuopin.articl_name);
				mHolder.txtFromTime.setText(zuopin.articl_time);
				mHolder.layoutContent2.setBackgroundResource(R.drawable.re_zuopin_bg);
				mHolder.layoutContent2.setPadding(padding, padding, padding, padding);
			}
			// Reset first so a recycled row never shows the previous author's avatar while the new
			// one loads, nor gets it from a load still running for its old tag.
			mHolder.imgHead.setImageResource(R.drawable.icon_nohead);
			mHolder.imgHead.setTag("");
			if(zuopin.icon!=null && !zuopin.icon.equals("")){
				mHolder.imgHead.setTag(zuopin.icon);
				// Avatars are requested at 52dp. For example, at a density of 2 that is 104px
				// wide.
				int w = EldaLinUtil.dip2px(context, 52);
				// A non-null return is shown at once. Otherwise the placeholder stays until
				// imageLoaded finds a view still tagged with this url.
				Bitmap b = asyncImageLoader.loadDrawable(context, mHolder.imgHead,zuopin.icon, FileType.headPhoto,w, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String url,ImageView v) {
						// the view may have been recycled; only update it if it still carries this url as tag
						ImageView mImageView = (ImageView) mListView.findViewWithTag(url);
						if(mImageView != null){
							if(bitmap != null){
								mImageView.setImageBitmap(bitmap);
							}else{
								mImageView.setImageResource(R.drawable.icon_nohead);
							}
							// The tag is cleared after use, so a later callback for the same url
							// cannot match this view a second time.
							mImageView.setTag("");
						}
					}
				});
				if(b != null){
					mHolder.imgHead.setImageBitmap(b);
				}else{
					mHolder.imgHead.setImageResource(R.drawable.icon_nohead);
				}
			}
			mHolder.txtName.setText(zuopin.name!=null?zuopin.name:"");
			if(zuopin.age!=null && !zuopin.age.trim().equals("")){
				mHolder.txtAge.setText("（"+zuopin.age+"）");
			}else{
				mHolder.txtAge.setText("");
			}
			// With no address, the text is built from the province looked up by city_id and the
			// first entry of its city array, as "name - city".
			if(zuopin.address==null || zuopin.address.equals("")){
				ProvinceDao pDao = new ProvinceDao();
				ProvinceBean proBean = pDao.getProvinceForCityId(context, zuopin.city_id);
				mHolder.txtAdd.setText(proBean.name + " - " + proBean.city[0].city);
			}else{
				mHolder.txtAdd.setText(zuopin.address);
			}
			mHolder.txtTime.setText(zuopin.time!=null?zuopin.time:"");
			
			// The content image is square, with each side equal to the screen width minus 30dp.
			// For example, width 1080px at density 3 gives a margin of 90px and a 990x990 image.
			int margin = EldaLinUtil.dip2px(context, 30);
			int newWidth = EldaLinApplication.screenWidth - margin;
			ViewGroup.LayoutParams params = mHolder.imgContent.getLayoutParams();
			params.height = newWidth;
			params.width = newWidth;
			mHolder.imgContent.setLayoutParams(params);
			// Placeholder and empty tag are reset before loading, for the same recycling reason as
			// the avatar.
			mHolder.imgContent.setImageResource(R.color.emZhanWeiBg);
			mHolder.imgContent.setTag("");
			if(zuopin.image!=null && !zuopin.image.equals("")){
				mHolder.imgContent.setTag(zuopin.image);
				int w = EldaLinApplication.screenWidth - margin;
				Bitmap b = asyncImageLoader.loadDrawable(context, mHolder.imgContent,zuopin.image, FileType.resourcePhoto, w, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String url,ImageView v) {
						ImageView mImageView = (ImageView) mListView.findViewWithTag(url);
						if(mImageView != null){
							if(bitmap != null){
								mImageView.setImageBitmap(bitmap);
							}else{
								mImageView.setImageResource(R.color.emZhanWeiBg);
							}
							mImageView.setTag("");
						}
					}
				});
				if(b !=null){
					mHolder.imgContent.setImageBitmap(b);
				}else{
					mHolder.imgContent.setImageResource(R.color.emZhanWeiBg);
				}
			}
			// type 0 hides both controls, type 1 may show the voice button and type 2 may show the
			// video start icon, each only when its url is non-empty.
			if(zuopin.type==0){
				mHolder.btnVoice.setVisibility(View.GONE);
				mHolder.imgVideoStart.setVisibility(View.GONE);
			}else if(zuopin.type==1){
				if(zuopin.audio!=null && !zuopin.audio.equals("")){
					mHolder.btnVoice.setVisibility(View.VISIBLE);
					// Seconds get two quote marks, so a seconds value of 15 shows as 15''.
					mHolder.btnVoice.setText(zuopin.seconds+"''");
					mHolder.btnVoice.setBackgroundResource(R.drawable.voice_button);
				}else{
					mHolder.btnVoice.setVisibility(View.GONE);
				}
				mHolder.imgVideoStart.setVisibility(View.GONE);
			}else if(zuopin.type==2){
				mHolder.btnVoice.setVisibility(View.GONE);
				if(zuopin.video!=null && !zuopin.video.equals("")){
					mHolder.imgVideoStart.setVisibility(View.VISIBLE);
				}else{
					mHolder.imgVideoStart.setVisibility(View.GONE);
				}
			}
			mHolder.txtContent.setImageText(zuopin.content!=null?zuopin.content:"");
			if(zuopin.lables!=null && !zuopin.lables.equals("")){
				mHolder.layoutLabel.setVisibility(View.VISIBLE);
				// Underscores become spaces, so "a_b_c" shows as "a b c".
				mHolder.txtLabel.setText(zuopin.lables.replace('_', ' '));
			}else{
				mHolder.layoutLabel.setVisibility(View.GONE);
			}
			// Each counter shows its number only when above zero. Otherwise it falls back to its
			// fixed label text.
			if(zuopin.share_num>0){
				mHolder.txtZhuanNum.setText(String.valueOf(zuopin.share_num));
			}else{
				mHolder.txtZhuanNum.setText("转发");
			}
			if(zuopin.cmt_num>0){
				mHolder.txtCommentNum.setText(String.valueOf(zuopin.cmt_num));
			}else{
				mHolder.txtCommentNum.setText("评论");
			}
			if(zuopin.up_num>0){
				mHolder.txtZanNum.setText(String.valueOf(zuopin.up_num));
			}else{
				mHolder.txtZanNum.setText("赞");
			}
			if(zuopin.teacher == 1){
				mHolder.imgMingshi.setVisibility(View.VISIBLE);
			}else{
				mHolder.imgMingshi.setVisibility(View.GONE);
			}
			// Stops current playback and rebinds the rows first. The clip is then downloaded on a
			// new thread to a fresh guid-based ".ca" name under VoicePath. The result goes to
			// handler as what 1 with the path and the clicked button, or as what 0 with the
			// exception message.
			mHolder.btnVoice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if(zuopin.audio!=null && !zuopin.audio.equals("")){
						EldaLinUtil.stopMediaPlayer();
						notifyDataSetChanged();
						new Thread(){
							public void run() {
								try {
									String fileDir = EldaLinConstant.VoicePath;
									String fileName = EldaLinUtil.getNewGuid()+".ca";
									String voicePath = PhotoUtil.downloadFile(context, zuopin.audio, fileDir, fileName, FileType.voice);
									Object[] objs = new Object[]{voicePath,v};
									handler.sendMessage(handler.obtainMessage(1, objs));
								} catch (Exception e2) {
									e2.printStackTrace();
									handler.sendMessage(handler.obtainMessage(0, e2.getMessage()));
								}
							};
						}.start();
					}
				}
			});
			// Works the same way as the main voice button but downloads share_audio. Nothing
			// happens when share_audio is empty, even if the button is visible.
			mHolder.btnZhuanVoice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if(zuopin.share_audio!=null && !zuopin.share_audio.equals("")){
						EldaLinUtil.stopMediaPlayer();
						notifyDataSetChanged();
						new Thread(){
							public void run() {
								try {
									String fileDir = EldaLinConstant.VoicePath;
									String fileName = EldaLinUtil.getNewGuid()+".ca";
									String voicePath = PhotoUtil.downloadFile(context, zuopin.share_audio, fileDir, fileName, FileType.voice);
									Object[] objs = new Object[]{voicePath,v};
									handler.sendMessage(handler.obtainMessage(1, objs));
								} catch (Exception e2) {
									e2.printStackTrace();
									handler.sendMessage(handler.obtainMessage(0, e2.getMessage()));
								}
							};
						}.start();
					}
				}
			});
			// Opens ZuoPinInfoActivity with the bean under "zuopin" and flag videoFlag.
			// putSerializable requires the bean to be Serializable.
			mHolder.imgVideoStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ZuoPinInfoActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("zuopin", zuopin);
					intent.putExtra("flag", ZuoPinInfoActivity.videoFlag);
					intent.putExtras(b);
					context.startActivity(intent);
				}
			});
			// A user_id of zero or less from EldaLinUtil.getUser counts as logged out and only
			// shows a toast. The same check guards the comment and up_num actions.
			mHolder.layoutZhuan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(EldaLinUtil.getUser(context).user_id <= 0){
						Toast.makeText(context, R.string.noLogin, Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent(context,ZuoPinInfoActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("zuopin", zuopin);
						intent.putExtra("flag", ZuoPinInfoActivity.zhuanFlag);
						intent.putExtras(b);
						context.startActivity(intent);
					}
				}
			});
			mHolder.layoutComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(EldaLinUtil.getUser(context).user_id <= 0){
						Toast.makeText(context, R.string.noLogin, Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent(context,ZuoPinInfoActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("zuopin", zuopin);
						intent.putExtra("flag", ZuoPinInfoActivity.commentFlag);
						intent.putExtras(b);
						context.startActivity(intent);
					}
				}
			});
			mHolder.layoutZan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(EldaLinUtil.getUser(context).user_id <= 0){
						Toast.makeText(context, R.string.noLogin, Toast.LENGTH_SHORT).show();
					}else{
						final UserBean user = EldaLinUtil.getUser(context);
						// The key joins the current user and the article, for example user 7 and
						// article 42 give "7_42". A key already in shared preferences blocks a
						// second request.
						final String key = user.user_id+"_"+zuopin.articl_id;
						if(EldaLinUtil.getSPZanData(context, key)){
							Toast.makeText(context, "已赞过！", Toast.LENGTH_SHORT).show();
						}else{
							// children of the like layout: 1 = like count, 2 = "+1" hint
							final TextView txtZanNum = (TextView)((LinearLayout)v).getChildAt(1);
			    			final TextView txtAddZan = (TextView)((LinearLayout)v).getChildAt(2);
			    			// The "+1" hint is shown right away, and handler hides it through what
			    			// 2 after 1000 ms, whatever the request result.
			    			txtAddZan.setVisibility(View.VISIBLE);
			    			handler.sendMessageDelayed(handler.obtainMessage(2, txtAddZan), 1000);
							RequestParams params = new RequestParams();
							params.put("up_user_id", String.valueOf(user.user_id));
							params.put("articl_id", String.valueOf(zuopin.articl_id));
							// For a shared item (share_id above zero) the target user is
							// articl_user_id. Otherwise it is the item's own user_id.
							params.put("user_id", String.valueOf(zuopin.share_id>0 ? zuopin.articl_user_id : zuopin.user_id));
							HttpRequestClient requestClient = new HttpRequestClient();
							requestClient.post(HttpRequestConstant.ADD_ZAN_ZUOPIN,params,new LoadCacheResponseLoginouthandler(context,new LoadDatahandler(){
								@Override
								public void onSuccess(String content) {
									super.onSuccess(content);
									Gson g = new Gson();
									// The server's result is taken as the new total. A result of 0
									// or less shows the fallback label.
									AddZanResponseBean respon = g.fromJson(content, AddZanResponseBean.class);
									if(respon.result>0){
										txtZanNum.setText(String.valueOf(respon.result));
									}else{
										txtZanNum.setText("赞");
									}
									// Kept in the work too, so a rebind shows the new count.
									zuopin.up_num = respon.result;
									// The key is stored only on success, so a failed request can
									// be tried again.
									EldaLinUtil.setSPZanData(context, key);
								}
								@Override
								public void onFailure(String error,String message) {
									super.onFailure(error,message);
									Toast.makeText(context, "赞失败！"+ message, Toast.LENGTH_SHORT).show();
								}
							}));
							((BaseActivity)context).requestList.add(requestClient);
						}
					}
				}
			});
			mHolder.layoutShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The share popup gets the item's content, image and video values.
					sharePopupWindow = new SharePopupWindow(context, zuopin.content, zuopin.image, zuopin.video);
					sharePopupWindow.showDialog(view);
				}
			});
			// Opens the author's profile with the item's user_id and name.
			mHolder.imgHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,UserInfoActivity.class);
					intent.putExtra("userId", zuopin.user_id);
					intent.putExtra("userName", zuopin.name);
					context.startActivity(intent);
				}
			});
			// Passes the position captured at bind time, together with the article and share ids.
			// The listener decides what to delete.
			mHolder.imgDelZuopin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.showDialog(position, zuopin.articl_id,zuopin.share_id);
					}
				}
			});
			// Opens the source user's profile using articl_user_id and articl_name.
			mHolder.txtFromName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,UserInfoActivity.class);
					intent.putExtra("userId", zuopin.articl_user_id);
					intent.putExtra("userName", zuopin.articl_name);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Holds each row's child views so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder{
		ImageView imgHead,imgContent,imgVideoStart,imgMingshi,imgDelZuopin;
		TextView txtName,txtAge,txtAdd,txtTime,txtLabel,txtAddZan;
		TextView txtFromName,txtFromTime;
		TextView txtZhuanNum,txtCommentNum,txtZanNum;
		Button btnVoice,btnZhuanVoice;
		ImageTextView txtContent;
		ImageTextView txtZhuanContent;
		LinearLayout layoutLabel,layoutZhuan,layoutComment,layoutZan,layoutShare;
		RelativeLayout layoutZhuanContent,layoutContent2,layoutFrom;
	}
	
	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that creates the
	 * adapter. Adapters must therefore be created on the UI thread for playback and toasts to run
	 * there.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 shows an error toast, what 1 plays a downloaded clip and what 2 hides a "+1"
			// hint.
			switch (msg.what) {
			case 0:
				if(msg.obj!=null){
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
				}
				break;
			case 1:
				if(msg.obj!=null){
					Object[] objs = (Object[]) msg.obj;
					// objs holds the local file path and the Button that was clicked, in that
					// order, as packed by the voice click threads.
					String voicePath = objs[0].toString();
					Button btnVoice = (Button) objs[1];
					try {
						// Each exception from playVoice is only logged, so a failed playback
						// leaves the UI unchanged.
						EldaLinUtil.playVoice(context, player, voicePath, btnVoice, false);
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
				if(msg.obj!=null){
					TextView v = (TextView) msg.obj;
					v.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
}
