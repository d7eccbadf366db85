/*
 * Binds comment rows for a ListView: the user's head, name and time, the text or a voice button, a
 * teacher badge with a like count, and a hidden-comment label. Head images load through
 * AsyncImageLoader and land only in the view that is still tagged with their URL. A tap on a voice
 * button records the row in voiceIndex and rebinds to start its animation. It then downloads the
 * audio on a worker thread, which posts back to handler to play it or to report an error. A tap on
 * the like area posts to the server; on success it stores the like in shared preferences and
 * updates the count in the row and in the bean.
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
import com.eldalin.bean.CommentBean;
import com.eldalin.bean.UserBean;
import com.eldalin.bean.response.AddZanResponseBean;
import com.eldalin.customView.ImageTextView;
import com.eldalin.net.HttpRequestClient;
import com.eldalin.net.HttpRequestConstant;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.net.LoadDatahandler;
import com.eldalin.util.AsyncImageLoader;
import com.eldalin.util.EldaLinConstant;
import com.eldalin.util.EldaLinConstant.FileType;
import com.eldalin.util.EldaLinUtil;
import com.eldalin.util.PhotoUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

	Context context;
	ArrayList<CommentBean> list;
	/**
	 * mListView is searched by tag when a head image finishes loading, so it must be the list this
	 * adapter fills.
	 */
	ListView mListView;
	AsyncImageLoader asyncImageLoader;
	/**
	 * player is the MediaPlayer that every voice comment is passed through to
	 * EldaLinUtil.playVoice.
	 */
	MediaPlayer player;

	public CommentAdapter(Context context, ArrayList<CommentBean> list,
			ListView mListView, MediaPlayer player) {
		this.context = context;
		this.list = list;
		asyncImageLoader = new AsyncImageLoader();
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
		// Ids are comment ids rather than positions, so they stay tied to a comment when rows
		// shift.
		return list.get(position).comment_id;
	}

	public void addData(ArrayList<CommentBean> newList) {
		// Comments are appended at the bottom, so voiceIndex needs no shift.
		list.addAll(newList);
		notifyDataSetChanged();
	}

	public void updateData(CommentBean comment) {
		// New comments go to the top, and every existing row moves down one position, the
		// animating one too.
		list.add(0, comment);
		if (voiceIndex >= 0)
			voiceIndex++;
		notifyDataSetChanged();
	}

	public void delDataByIndex(int commentIndex) {
		list.remove(commentIndex);
		// The animating row goes with the removed comment, or moves up if it was below it.
		if (commentIndex == voiceIndex)
			voiceIndex = -1;
		else if (commentIndex < voiceIndex)
			voiceIndex--;
		notifyDataSetChanged();
	}

	/**
	 * Position of the row whose voice is being downloaded, so its button animates; -1 means no
	 * row. Once the voice is handed to playVoice, that animates the button until the end.
	 */
	int voiceIndex = -1;
	/**
	 * Built without a Looper argument, so it binds to the thread that constructs the adapter. what
	 * 0 shows msg.obj as a toast and stops the animation, 1 plays a downloaded voice, 2 hides the
	 * add label.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_LONG).show();
				}
				// The download failed, so the row stops animating.
				voiceIndex = -1;
				notifyDataSetChanged();
				break;
			case 1:
				if (msg.obj != null) {
					Object objs[] = (Object[]) msg.obj;
					// Message 1 carries the downloaded path and the tapped button, as the
					// two-element array built by the download thread.
					String voicePath = objs[0].toString();
					Button btnVoice = (Button) objs[1];
					// From here playVoice animates the button and stops it at the end, so no
					// rebind starts it again.
					voiceIndex = -1;
					try {
						EldaLinUtil.playVoice(context, player, voicePath,
								btnVoice, true);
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
				if (msg.obj != null) {
					TextView txtAddZan = (TextView) msg.obj;
					txtAddZan.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}

		};
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// An inflated row stores a new ViewHolder as its tag, and a recycled row reuses it, so
		// each field below has to be set on every branch to clear the previous row's state.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ac_commend_item, null);
			mHolder = new ViewHolder();
			mHolder.layoutComment = (RelativeLayout) convertView
					.findViewById(R.id.layoutComment);
			mHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			mHolder.imgMingshi = (ImageView) convertView
					.findViewById(R.id.imgMingshi);
			mHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);

			mHolder.txtQiaoqiaohua = (TextView) convertView
					.findViewById(R.id.txtQiaoqiaohua);
			mHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			mHolder.txtContent = (ImageTextView) convertView
					.findViewById(R.id.txtContent);
			mHolder.txtZanNum = (TextView) convertView
					.findViewById(R.id.txtZanNum);
			mHolder.txtAddZan = (TextView) convertView
					.findViewById(R.id.txtAddZan);
			mHolder.btnVoice = (Button) convertView.findViewById(R.id.btnVoice);
			mHolder.layoutZan = (LinearLayout) convertView
					.findViewById(R.id.layoutZan);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final CommentBean comment;
		if (list.size() > position) {
			// The last row gets the bottom background; with 5 comments, only position 4 does.
			if (position == list.size() - 1) {
				mHolder.layoutComment
						.setBackgroundResource(R.drawable.comment_bottom_click_bg);
			} else {
				mHolder.layoutComment
						.setBackgroundResource(R.drawable.comment_click_bg);
			}

			comment = list.get(position);
			// The placeholder and the cleared tag go first, so a recycled row does not keep
			// another user's head while loading, nor get it from a load still running.
			mHolder.imgHead.setImageResource(R.drawable.icon_nohead);
			mHolder.imgHead.setTag("");
			// The tag is set to the URL before loading so that the callback below can find this
			// view with findViewWithTag; a row recycled to another comment carries another tag and
			// is skipped.
			if (comment.icon != null && !comment.icon.equals("")) {
				mHolder.imgHead.setTag(comment.icon);
				int headSize = EldaLinUtil.dip2px(context, 52);
				Bitmap map = asyncImageLoader.loadDrawable(context,
						mHolder.imgHead, comment.icon, FileType.headPhoto, headSize,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageBitmap,
									String url, ImageView imageView) {
								ImageView imageViewByTag = (ImageView) mListView
										.findViewWithTag(url);
								if (imageViewByTag != null) {
									if (imageBitmap != null) {
										imageViewByTag
												.setImageBitmap(imageBitmap);
									} else {
										imageViewByTag
												.setImageResource(R.drawable.icon_nohead);
									}
									// Clearing the tag after loading means a later callback for
									// the same URL no longer finds this view.
									imageViewByTag.setTag("");
								}
							}
						});
				// A non-null return is shown at once; otherwise the placeholder stays until the
				// callback runs.
				if (map != null) {
					mHolder.imgHead.setImageBitmap(map);
				} else {
					mHolder.imgHead.setImageResource(R.drawable.icon_nohead);
				}
			}
			mHolder.txtName
					.setText(comment.cmt_name != null ? comment.cmt_name : "");
			mHolder.txtTime.setText(comment.time);

			// Text comments hide the voice button. Type 1 is prefixed with the reply label and the
			// replied-to name. A positive share_user_id is prefixed with the share name, or with
			// an empty string when that name is null.
			if (comment.audio == null || comment.audio.equals("")) {
				mHolder.txtContent.setVisibility(View.VISIBLE);
				mHolder.btnVoice.setVisibility(View.GONE);
				if (comment.type == 1) {
					mHolder.txtContent.setImageText("回复"
							+ comment.cmted_name + "：" + comment.content);
				} else if (comment.share_user_id > 0) {
					String content = "回复"
							+ (comment.share_name != null ? comment.share_name
									: "") + "：" + comment.content;
					mHolder.txtContent.setImageText(content);
				} else {
					mHolder.txtContent.setImageText(comment.content);
				}
			} else {
				// Voice comments show text only for a reply label or a share prefix; otherwise the
				// text is hidden, and only the button with its length in seconds remains.
				if (comment.type == 1) {
					mHolder.txtContent.setVisibility(View.VISIBLE);
					mHolder.txtContent.setImageText("回复"
							+ comment.cmted_name + "：");
				} else {
					if (comment.share_user_id > 0) {
						String content = "回复"
								+ (comment.share_name != null ? comment.share_name
										: "") + "：" + comment.content;
						mHolder.txtContent.setVisibility(View.VISIBLE);
						mHolder.txtContent.setImageText(content);
					} else {
						mHolder.txtContent.setVisibility(View.GONE);
					}
				}
				mHolder.btnVoice.setVisibility(View.VISIBLE);
				mHolder.btnVoice.setText(comment.seconds + "''");
				// Only the row that matches voiceIndex gets the animated background; every other
				// voice row is reset, so a recycled view stops showing another row's animation.
				if (voiceIndex == position) {
					mHolder.btnVoice
							.setBackgroundResource(R.drawable.voice_comment_animation);
					AnimationDrawable animationDrawable = (AnimationDrawable) mHolder.btnVoice
							.getBackground();
					animationDrawable.start();
				} else {
					mHolder.btnVoice
							.setBackgroundResource(R.drawable.voice_comment_button);
				}
			}
			// The like area shows only for teacher comments, so only they can be liked from this
			// list.
			if (comment.teacher == 1) {
				mHolder.imgMingshi.setVisibility(View.VISIBLE);
				mHolder.layoutZan.setVisibility(View.VISIBLE);
				mHolder.txtZanNum.setText(String.valueOf(comment.cmt_up_num));
			} else {
				mHolder.imgMingshi.setVisibility(View.GONE);
				mHolder.layoutZan.setVisibility(View.GONE);
			}

			if (comment.hide == 1) {
				mHolder.txtQiaoqiaohua.setVisibility(View.VISIBLE);
			} else {
				mHolder.txtQiaoqiaohua.setVisibility(View.GONE);
			}
			mHolder.imgHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					// Opens the commenter's profile, with their id and name as extras.
					intent.putExtra("userId", comment.cmt_user_id);
					intent.putExtra("userName", comment.cmt_name);
					context.startActivity(intent);
				}
			});
			mHolder.btnVoice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Marks this row as animating and stops the current player through EldaLinUtil
					// before the rebind.
					if (comment.audio != null && !comment.audio.equals("")) {
						voiceIndex = position;
						EldaLinUtil.stopMediaPlayer();
						notifyDataSetChanged();
						new Thread() {
							@Override
							public void run() {
								try {
									// Each download gets a fresh file name from a new GUID, so
									// repeated taps on the same comment write separate files.
									String fileDir = EldaLinConstant.VoicePath;
									String fileName = EldaLinUtil
											.getNewGuid() + ".ca";
									String voicePath = PhotoUtil.downloadFile(
											context, comment.audio, fileDir,
											fileName, FileType.voice);
									// v is the tapped button, kept so that playVoice can animate
									// that view; the result is posted so that playback and UI work
									// run on handler's thread.
									Object objs[] = { voicePath, v };
									handler.sendMessage(handler
											.obtainMessage(1, objs));
								} catch (Exception e) {
									e.printStackTrace();
									// Any exception, the download's included, reaches message 0
									// with its text and ends the animation.
									handler.sendMessage(handler.obtainMessage(
											0, e.getMessage()));
								}
							};
						}.start();
					}
				}
			});

			mHolder.layoutZan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (!EldaLinUtil.getNetState(context)) {
						Toast.makeText(context, R.string.noNetwork,
								Toast.LENGTH_SHORT).show();
					} else {
						// The key joins the user, article and comment ids, as in 7_12_300, so a
						// stored like stops the same user from liking that comment again.
						final UserBean user = EldaLinUtil.getUser(context);
						final String key = user.user_id + "_"
								+ comment.articl_id + "_" + comment.comment_id;
						if (EldaLinUtil.getSPZanData(context, key)) {
							Toast.makeText(context, "已赞过！", Toast.LENGTH_SHORT)
									.show();
						} else {
							// Users cannot like their own comments; such a tap does nothing.
							if (user.user_id != comment.cmt_user_id) {
								// These child indexes rely on ac_commend_item placing the count at
								// 1 and the add label at 2 inside layoutZan.
								final TextView mTxtZanNum = (TextView) ((LinearLayout) v)
										.getChildAt(1);
								final TextView mTxtAddZan = (TextView) ((LinearLayout) v)
										.getChildAt(2);
								mTxtAddZan.setVisibility(View.VISIBLE);
								// The add label shows for one second, then message 2 hides it,
								// whatever the request returns.
								handler.sendMessageDelayed(
										handler.obtainMessage(2, mTxtAddZan),
										1000);

								RequestParams params = new RequestParams();
								params.put("up_user_id",
										String.valueOf(user.user_id));
								params.put("comment_id",
										String.valueOf(comment.comment_id));
								params.put("cmt_user_id",
										String.valueOf(comment.cmt_user_id));
								// The client is then added to the activity's requestList, so
								// context must be a BaseActivity, or the cast throws.
								HttpRequestClient requestClient = new HttpRequestClient();
								requestClient
										.post(HttpRequestConstant.ADD_ZAN_COMMENT,
												params,
												new LoadCacheResponseLoginouthandler(
														context,
														new LoadDatahandler() {
															@Override
															public void onSuccess(
																	String data) {
																super.onSuccess(data);
																Gson g = new Gson();
																AddZanResponseBean response = g
																		.fromJson(
																				data,
																				AddZanResponseBean.class);
																// The response's result is taken as the new total
																// count.
																mTxtZanNum
																		.setText(String
																				.valueOf(response.result));
																// The like is stored only on success, so after a
																// failed request the comment can be liked again.
																EldaLinUtil
																		.setSPZanData(
																				context,
																				key);
																// Stored back in this row's comment, wherever it
																// has moved since, so a rebind shows the new count.
																comment.cmt_up_num = response.result;
															};

															@Override
															public void onFailure(
																	String error,
																	String message) {
																super.onFailure(
																		error,
																		message);
																Toast.makeText(
																		context,
																		"赞失败！"
																				+ message,
																		Toast.LENGTH_SHORT)
																		.show();
															}
														}));
								((BaseActivity) context).requestList
										.add(requestClient);
							}

						}
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Holds the row's views, found once at inflation and reused when the row is recycled.
	 */
	class ViewHolder {
		RelativeLayout layoutComment;
		ImageView imgHead;
		TextView txtName;
		TextView txtTime;
		ImageView imgMingshi;
		TextView txtQiaoqiaohua;
		ImageTextView txtContent;
		TextView txtZanNum;
		TextView txtAddZan;
		Button btnVoice;
		LinearLayout layoutZan;
	}

}
