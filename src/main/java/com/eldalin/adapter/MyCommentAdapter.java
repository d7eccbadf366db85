/*
 * Shows the user's comments. Each row holds the commenter's head, name and time; either the
 * comment text or a voice button; and the item it was made on, with that item's image. Heads and
 * images load through one AsyncImageLoader, and load callbacks find their row by the URL kept in
 * the image's tag. Tapping a voice button records its position in voiceIndex and redraws so that
 * row animates, then downloads the audio on a new thread. That thread posts to handler, which
 * plays the file with the shared MediaPlayer or shows the error. updateData, delDataByIndex and
 * delAllData shift or reset voiceIndex as rows move, so the animation stays on the same comment.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.R;
import com.eldalin.UserInfoActivity;
import com.eldalin.bean.CommentBean;
import com.eldalin.customView.ImageTextView;
import com.eldalin.util.AsyncImageLoader;
import com.eldalin.util.EldaLinConstant;
import com.eldalin.util.EldaLinConstant.FileType;
import com.eldalin.util.EldaLinUtil;
import com.eldalin.util.PhotoUtil;

import java.io.IOException;
import java.util.ArrayList;

public class MyCommentAdapter extends BaseAdapter {
	Context context;
	ArrayList<CommentBean> list;

	AsyncImageLoader asyncImageLoader;
	ListView mListView;
	/**
	 * The caller's player, passed to playVoice for each downloaded voice.
	 */
	MediaPlayer player;

	public MyCommentAdapter(Context context, ArrayList<CommentBean> list,
			ListView mListView,MediaPlayer player) {
		this.context = context;
		this.list = list;
		this.asyncImageLoader = new AsyncImageLoader();
		this.mListView = mListView;
		this.player = player;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the comment's own comment_id, so it stays with the comment as rows shift.
		return list.get(position).comment_id;
	}

	public void addData(ArrayList<CommentBean> list) {
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * New comments go to the top. This shifts every existing position by one, the animating one
	 * too.
	 */
	public void updateData(CommentBean comment) {
		this.list.add(0, comment);
		if (voiceIndex >= 0)
			voiceIndex++;
		this.notifyDataSetChanged();
	}

	/**
	 * The index must lie within the list, or remove throws IndexOutOfBoundsException. The
	 * animating row goes with the removed comment, or moves up if it was below it.
	 */
	public void delDataByIndex(int commentIndex) {
		this.list.remove(commentIndex);
		if (commentIndex == voiceIndex)
			voiceIndex = -1;
		else if (commentIndex < voiceIndex)
			voiceIndex--;
		this.notifyDataSetChanged();
	}

	public void delAllData() {
		this.list.clear();
		// No row is left to animate once the list is empty.
		voiceIndex = -1;
		this.notifyDataSetChanged();
	}

	/**
	 * This is the position of the row whose voice is being downloaded, so its button animates. -1
	 * means no row. Once the voice is handed to playVoice, that animates the button until the end.
	 */
	int voiceIndex = -1;
	/**
	 * Runs on the thread that built the adapter. The download thread posts here so that the toast
	 * and playback happen on that thread. what 0 shows an error text and stops the animation; what
	 * 1 plays a downloaded file.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_LONG).show();
				}
				// Clearing the index and redrawing puts the button back to its plain background.
				voiceIndex = -1;
				notifyDataSetChanged();
				break;
			case 1:
				if (msg.obj != null) {
					Object[] objs = (Object[])msg.obj;
					// The download thread builds objs as the file path, then the tapped button, in
					// that order.
					String voicePath = objs[0].toString();
					Button btnVoice = (Button)objs[1];
					// From here playVoice animates the button and stops it at the end, so no
					// rebind starts it again.
					voiceIndex = -1;
					try {
						// Failures while playing are only printed and are not shown to the user.
						EldaLinUtil.playVoice(context, player, voicePath, btnVoice, true);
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
			default:
				break;
			}
		}
	};
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ac_mycommend_item, null);
			mHolder = new ViewHolder();
			mHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			mHolder.imgMingshi = (ImageView) convertView.findViewById(R.id.imgMingshi);
			mHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			mHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			mHolder.txtContent = (ImageTextView) convertView.findViewById(R.id.txtContent);
			mHolder.txtBeCommentName = 
					(TextView) convertView.findViewById(R.id.txtBeCommentName);
			mHolder.txtBeCommentContent = 
					(ImageTextView) convertView.findViewById(R.id.txtBeCommentContent);
			mHolder.btnVoice = (Button)convertView.findViewById(R.id.btnVoice);
			mHolder.imgZuopin = (ImageView) convertView.findViewById(R.id.imgZuopin);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Past-the-end positions return the row without binding it or setting listeners.
		if (list.size() > position) {
			final CommentBean comment = list.get(position);

			// A recycled row gets the default head and loses its tag, so a load of the previous
			// comment's head still running does not find it.
			mHolder.imgHead.setImageResource(R.drawable.icon_nohead);
			mHolder.imgHead.setTag("");
			if (comment.icon != null && !comment.icon.equals("")) {
				mHolder.imgHead.setTag(comment.icon);
				// Head size for the loader, from dip2px of 52.
				int headSize = EldaLinUtil.dip2px(context, 52);
				Bitmap map = asyncImageLoader.loadDrawable(context,
						mHolder.imgHead, comment.icon, FileType.headPhoto, headSize,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageBitmap,
									String imageUrl, ImageView imageView) {
								// As with the other callbacks, the row is found by URL. A missing
								// bitmap falls back to the default head, and the cleared tag stops
								// a repeated callback for that URL.
								ImageView mImageView = (ImageView) mListView
										.findViewWithTag(imageUrl);
								if (mImageView != null) {
									if (imageBitmap != null)
										mImageView.setImageBitmap(imageBitmap);
									else
										mImageView
												.setImageResource(R.drawable.icon_nohead);
									mImageView.setTag("");
								}
							}
						});
				if (map != null)// 如果缓存存在
				{
					mHolder.imgHead.setImageBitmap(map);
				} else {
					mHolder.imgHead.setImageResource(R.drawable.icon_nohead);
				}
			}
			mHolder.txtName.setText((comment.cmt_name != null ? comment.cmt_name : ""));
			mHolder.txtTime.setText(comment.time);
			// A comment with audio shows only the voice button, labelled with its length; for
			// example, seconds 5 gives "5''". Without audio, the text shows and the button hides.
			if(comment.audio!=null&&!comment.audio.equals("")){
				mHolder.txtContent.setVisibility(View.GONE);
				mHolder.btnVoice.setVisibility(View.VISIBLE);
				mHolder.btnVoice.setText(comment.seconds + "''");
				// Only the row at voiceIndex gets the animated background. Every other voice row
				// is set to the plain one, which replaces any animation left on a recycled row.
				if(voiceIndex==position){
					mHolder.btnVoice.setBackgroundResource(R.drawable.voice_comment_animation);
	                AnimationDrawable animationDrawable=(AnimationDrawable) mHolder.btnVoice.getBackground();
	                animationDrawable.start();//开始动画 
				}else{
					mHolder.btnVoice.setBackgroundResource(R.drawable.voice_comment_button);
				}
			}else{
				mHolder.txtContent.setVisibility(View.VISIBLE);
				mHolder.btnVoice.setVisibility(View.GONE);
				mHolder.txtContent.setImageText(comment.content);
			}
			if (comment.teacher == 1) {
				mHolder.imgMingshi.setVisibility(View.VISIBLE);
			} else {
				mHolder.imgMingshi.setVisibility(View.GONE);
			}

			// A positive cmted_user_id labels the item with that user's name plus "发布的："; zero or
			// less uses the fixed "我发布的：".
			if (comment.cmted_user_id >0){
				mHolder.txtBeCommentName.setText(comment.cmted_name + "发布的：");
			}else{
				mHolder.txtBeCommentName.setText("我发布的：");
			}
			// The item's text is shown when present; otherwise type 2 gets "视频" and any other type
			// gets "图片".
			if (comment.articl_content != null && !comment.articl_content.equals(""))
				mHolder.txtBeCommentContent.setImageText(comment.articl_content);
			else if (comment.articl_type != 2)
				mHolder.txtBeCommentContent.setText("图片");
			else
				mHolder.txtBeCommentContent.setText("视频");
			// The item image follows the same reset, tag and load steps as the head, with the
			// placeholder colour and a size from dip2px of 54.
			mHolder.imgZuopin
				.setImageResource(R.color.emZhanWeiBg);
			mHolder.imgZuopin.setTag("");
			if (comment.image != null && !comment.image.equals("")) {
				mHolder.imgZuopin.setTag(comment.image);
				int zoomSize = EldaLinUtil.dip2px(context, 54);
				Bitmap map = asyncImageLoader.loadDrawable(context,
						mHolder.imgZuopin, comment.image, FileType.headPhoto, zoomSize,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageBitmap,
									String imageUrl, ImageView imageView) {
								ImageView mImageView = (ImageView) mListView
										.findViewWithTag(imageUrl);
								if (mImageView != null) {
									if (imageBitmap != null)
										mImageView.setImageBitmap(imageBitmap);
									else
										mImageView
												.setImageResource(R.color.emZhanWeiBg);
									mImageView.setTag("");
								}
							}
						});
				if (map != null)// 如果缓存存在
				{
					mHolder.imgZuopin.setImageBitmap(map);
				} else {
					mHolder.imgZuopin.setImageResource(R.color.emZhanWeiBg);
				}
			}
			// Listeners are set on every bind, so a recycled row's head and button act on the
			// comment now bound, not the earlier one.
			mHolder.imgHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, UserInfoActivity.class);
					// The profile opened is the commenter's (cmt_user_id), not that of the user
					// whose item was commented on.
					i.putExtra("userId", comment.cmt_user_id);
					i.putExtra("userName", comment.cmt_name);
					context.startActivity(i);
				}
			});
			mHolder.btnVoice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (comment.audio != null && !comment.audio.equals("")) {
						// Setting voiceIndex before the redraw makes this row rebind with the
						// animation; stopMediaPlayer first ends any voice still playing.
						voiceIndex = position;
						EldaLinUtil.stopMediaPlayer();
						notifyDataSetChanged();
						// The download runs off the calling thread, and its result comes back only
						// through handler, which touches views and the player.
						new Thread() {
							@Override
							public void run() {
								try {
									String fileDir = EldaLinConstant.VoicePath;
									// Each tap saves the audio under a fresh GUID name with the
									// ".ca" suffix in VoicePath, so repeated taps download the
									// file again.
									String fileName = EldaLinUtil.getNewGuid() + ".ca";
									String voicePath = PhotoUtil.downloadFile(context,
											comment.audio,
											fileDir, fileName, FileType.voice);
									// The tapped button goes along so that playVoice can animate
									// it while the voice plays.
									Object[] objs = new Object[]{voicePath,v};
									handler.sendMessage(handler
											.obtainMessage(1, objs));
								} catch (Exception e) {
									e.printStackTrace();
									// A null exception message is sent as a null obj, for which case
									// 0 shows no toast.
									handler.sendMessage(handler.obtainMessage(0,
											e.getMessage()));
								}
							}
						}.start();
					}
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imgHead;
		ImageView imgMingshi;
		TextView txtName;
		TextView txtTime;
		ImageTextView txtContent;
		TextView txtBeCommentName;
		ImageTextView txtBeCommentContent;
		Button btnVoice;
		ImageView imgZuopin;
	}
}
