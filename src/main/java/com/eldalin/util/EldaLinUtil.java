/*
 * Static helpers for an Android app: storage folders and file copying, SD-card and network checks,
 * date parsing and relative-time text, SharedPreferences storage of the current user, liked
 * articles and a first-run flag, camera, gallery, crop and video intents, voice playback, social
 * sharing and a few device queries. Voice playback keeps one MediaPlayer and the latest completion
 * listener in static fields, so playVoice and stopMediaPlayer share state and each new voice
 * resets the button of the one before it. The intent helpers start activities for a result, so the
 * caller's onActivityResult must handle the EldaLinConstant request codes. All date helpers use
 * the pattern yyyy-MM-dd HH:mm:ss.
 */
package com.eldalin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.eldalin.R;
import com.eldalin.bean.CityBean;
import com.eldalin.bean.MyInfoNumberBean;
import com.eldalin.bean.ProvinceBean;
import com.eldalin.bean.UserBean;
import com.edmodo.cropper.CropImageActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.textmining.text.extraction.WordExtractor;

public class EldaLinUtil {
	
	/**
	 * The single player shared by playVoice and stopMediaPlayer; null means none exists, and
	 * stopMediaPlayer sets it back to null after releasing it, so the next playVoice creates a
	 * fresh one.
	 */
	private static MediaPlayer player;
	/**
	 * The completion listener of the last playVoice: it restores that call's button, also when the
	 * playback is stopped before the end.
	 */
	private static OnCompletionListener voiceListener;
	
	/**
	 * The private constructor keeps the class static-only.
	 */
	private EldaLinUtil(){}
	
	/**
	 * 创建相关目录
	 *
	 @param context
	 */
	public static void createDir(Context context){
		// Without a mounted card the user only gets a toast and no folder is made; each folder
		// below is created only if missing, and mkdirs also creates any missing parents.
		if (!isCanUseSdCard()) {
			Toast.makeText(context, "没有检查到你的SD卡", Toast.LENGTH_LONG).show();
		}else{
			File fDir = new File(EldaLinConstant.FILEDIR);
			if (!fDir.exists()) {
				fDir.mkdirs();
			}
			fDir = new File(EldaLinConstant.SystemPath);
			if (!fDir.exists()) {
				fDir.mkdirs();
			}
			fDir = new File(EldaLinConstant.PhotoPath);
			if (!fDir.exists()) {
				fDir.mkdirs();
			}
			fDir = new File(EldaLinConstant.VideoPath);
			if (!fDir.exists()) {
				fDir.mkdirs();
			}
			fDir = new File(EldaLinConstant.VoicePath);
			if (!fDir.exists()) {
				fDir.mkdirs();
			}
			fDir = new File(EldaLinConstant.TempFilePath);
			if (!fDir.exists()) {
				fDir.mkdirs();
			}
		}
	}
	
	/**
	 * 判断Sd卡是否可用
	 *
	 @return true可用 flase 不可用
	 */
	public static boolean isCanUseSdCard() {
		// Starts false, so an exception while reading the storage state is reported as an unusable
		// card.
		boolean bCanUseSdCard = false;
		try {
			bCanUseSdCard = Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bCanUseSdCard;
	}
	
	/**
	 * 判断网络是否可用
	 *
	 @param context
	 @return true可用 flase 不可用
	 */
	public static boolean getNetState(Context context) {
		// An active network counts only if one exists and reports itself available; with no active
		// network the result is false.
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()
				&& networkInfo.getType() > -1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 获取新的GUID
	 *
	 @return
	 */
	public static String getNewGuid() {
		// A random (version 4) UUID in its 36-character hyphenated string form.
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context,float dpValue) {  
        // The density is the px-per-dp factor, for example 1.5 on a high-density screen.
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density
        // 1.5 gives 15.5, truncated to 15 px.
        return (int) (dpValue * scale + 0.5f);  
    }  
	
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context,float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 15 px at density 1.5 gives 10 + 0.5 = 10.5,
        // truncated to 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }
	
	/**
	 * 获取年龄
	 */
	public static String getAge(String birthday) throws ParseException{    
		Date nowDate = new Date();
		// The birthday is expected as yyyy-MM-dd; midnight is appended so it matches the pattern
		// of strToDate, which throws ParseException otherwise.
		Date dBirthday =  strToDate(birthday + " 00:00:00");
		// Whole days since the birthday, with a long divisor so the millisecond product cannot
		// overflow int.
		int Days = (int) ((nowDate.getTime() - dBirthday.getTime())/(24 * 3600 * 1000L));
		// Years are whole days divided by 365 with no leap-day correction; for example 3700 days
		// gives 10, shown as "10岁".
		int Year = Days/365;	
        return Year+"岁";
   } 
	
	/** 
     * 将字符串转为时间戳 
     */  
    public static Date strToDate(String time) throws ParseException {  
		// A new formatter on each call, so no SimpleDateFormat instance is shared between threads;
		// China locale keeps digits and parsing independent of the device locale.
		DateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return format.parse(time);
    }  
	
	/** 
     * 根据格式将时间对象转为字符串 后有时分秒
     *  
     * @return 字符串 
     */  
	public static String dateToStr(Date date) {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return format.format(date);
	}
	
	/**
	 * 相对于现在的时间
	 */
	public static String relativeToNow(String dateStr) throws ParseException {
		// Null or empty input returns this fallback text without parsing.
		String relativeToNowText = "未知时间";
		if (dateStr != null && !dateStr.equals("")) {
			Date date = new Date();
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			// The current time is formatted and then reparsed in relativeText, so both sides are
			// compared at second precision.
			String nowDateStr = format.format(date);
			
			relativeToNowText = relativeText(dateStr, nowDateStr);
		}
		return relativeToNowText;
	}
	
	/**
	 * 获取相对时间
	 *
	 @param dateStr
	 @param nowDate
	 @return
	 @throws ParseException
	 */
	private static String relativeText(String dateStr, String nowDate) throws ParseException {
		Date date = strToDate(dateStr);
		Date now = strToDate(nowDate);
		// Whole minutes between the two instants, truncated; a date after now gives a negative
		// count, which falls into the first branch.
		int nMinute = (int) ((now.getTime() - date.getTime())/60000);// 相差的分钟数
		System.out.println("nMinute="+nMinute);
		String dayStr = dateStr;
		// Example: 45 minutes gives "45分钟前", 90 minutes gives "1小时前" because 90/60 truncates to 1,
		// and 1500 minutes (over a day) gives the date part.
		if (nMinute < 60) {
			dayStr = ""+nMinute+"分钟前";
		} else if (nMinute < 60 * 24) {
			dayStr = ""+(nMinute/60)+"小时前";
		} else {
			// The first ten characters are the yyyy-MM-dd part of the input string.
			dayStr = dateStr.substring(0, 10);
		}
		return dayStr;
	}
	
	
	/**
	 * 复制文件
	 *
	 @param fromFile
	 @param toFile
	 @param rewrite
	 @throws Exception
	 */
	public static void copyfile(File fromFile, File toFile, Boolean rewrite)
			throws Exception {
		// A missing card is an error, while an unreadable or missing source below only returns
		// without copying or reporting.
		if (!isCanUseSdCard()) {
			throw new Exception("没有检查到你的SD卡");
		}
		if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
			return;
		}
		// Parent folders of the target are made first so createNewFile and the output stream can
		// open it.
		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}
		// An existing target is deleted only when rewrite is true.
		if (toFile.exists() && rewrite) {
			toFile.delete();
		}
		if (!toFile.exists()) {
			toFile.createNewFile();
		}

		// Both streams are opened before the try, so the finally block only closes streams that
		// exist.
		FileInputStream fosfrom = new FileInputStream(fromFile);
		FileOutputStream fosto = new FileOutputStream(toFile);

		try {
			byte bt[] = new byte[1024];
			int c;
			// Copies in 1 KB blocks until read returns -1 at end of file.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c); // 将内容写到新文件当中
			}
		} finally {
			fosfrom.close();
			fosto.close();
		}
	}
	
	/**
	 * 设置已经赞过的标记
	 */
	public static void setSPZanData(Context context,String articleID){
		// Likes live in their own preferences file, one boolean per article ID, separate from the
		// user data stored under the package name.
		SharedPreferences sp = context.getSharedPreferences("zanSharedPreferences", Context.MODE_APPEND);
		Editor edit = sp.edit();
		// Only true is ever stored; getSPZanData reports false for any ID not set here.
		edit.putBoolean(articleID, true);
		edit.commit();
	}
	
	public static boolean getSPZanData(Context context,String articleID){
		SharedPreferences sp = context.getSharedPreferences("zanSharedPreferences", Context.MODE_APPEND);
		return sp.getBoolean(articleID, false);
	}
	
	
	/**
	 * 存储当前用户信息
	 */
	public static void setUser(final Context context, UserBean user){
		// The user is stored as flat keys in the preferences file named after the package, the
		// same file that holds the first-run flag.
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_APPEND);
		Editor edit = sp.edit();
		edit.putInt("id", user.user_id);
		edit.putString("name", user.name);
		edit.putInt("sex", user.sex);
		edit.putString("icon", user.icon);
		// A null province or city is stored as ID 0 and an empty name, the same values getUser
		// uses for missing keys.
		edit.putInt("prov_id", user.province==null?0:user.province.prov_id);
		edit.putString("prov_name", user.province==null?"":user.province.name);
		edit.putInt("city_id", user.city==null?0:user.city.city_id);
		edit.putString("city_name", user.city==null?"":user.city.city);
		edit.putString("hobbies", user.hobbies);
		edit.putString("age", user.age);
		edit.putString("birthday", user.birthday);
		edit.putString("introduction", user.introduction);
		edit.putString("school", user.school);
		edit.putString("phone", user.phone);
		edit.putInt("teacher", user.teacher);
		// With no number bean, the three counters already stored stay as they were.
		if(user.number!=null){
			edit.putInt("new_comment_num", user.number.new_commnet_num);
			edit.putInt("new_up_num", user.number.new_up_num);
			edit.putInt("new_focus_num", user.number.new_focus_num);
		}
		edit.putInt("location_id", user.location_id);
		edit.putInt("comment_id", user.comment_id);
		edit.putInt("up_id", user.up_id);
		edit.putInt("focusr_id", user.focusr_id);
		edit.putBoolean("isSaveInfo", user.isSaveInfo);
		// commit writes synchronously, so a getUser right after sees the new values.
		edit.commit();
	}
	
	/**
	 * 获取当前用户信息
	 */
	public static UserBean getUser(Context context){
		// Each field falls back to a default when its key is missing: 0 for ints, an empty string
		// for text, and true for isSaveInfo.
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_APPEND);
		UserBean user = new UserBean();
		user.user_id = sp.getInt("id", 0);
		user.name = sp.getString("name", "");
		user.sex = sp.getInt("sex", 0);
		user.icon = sp.getString("icon", "");
		// Province, city and counters are always built, so the returned user never has these as
		// null, even before any setUser.
		ProvinceBean province = new ProvinceBean();
		province.prov_id = sp.getInt("prov_id", 0);
		province.name = sp.getString("prov_name", "");
		user.province = province;
		CityBean city = new CityBean();
		city.city_id = sp.getInt("city_id", 0);
		city.city = sp.getString("city_name", "");
		user.city = city;
		user.hobbies = sp.getString("hobbies", "");
		user.age = sp.getString("age", "");
		user.birthday = sp.getString("birthday", "");
		user.introduction = sp.getString("introduction", "");
		user.school = sp.getString("school", "");
		user.phone = sp.getString("phone", "");
		user.teacher = sp.getInt("teacher", 0);
		MyInfoNumberBean number = new MyInfoNumberBean();
		number.new_commnet_num = sp.getInt("new_comment_num", 0);
		number.new_up_num = sp.getInt("new_up_num", 0);
		number.new_focus_num = sp.getInt("new_focus_num", 0);
		user.number =number;
		user.location_id = sp.getInt("location_id", 0);
		user.comment_id = sp.getInt("comment_id", 0);
		user.up_id = sp.getInt("up_id", 0);
		user.focusr_id = sp.getInt("focusr_id", 0);
		user.isSaveInfo = sp.getBoolean("isSaveInfo", true);
		return  user;
	}
	
	/**
	 * 标记已经不是第一次进来
	 */
	public static void setFirst(final Context context){
		// Only ever writes false; there is no call that sets the flag back to true.
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_APPEND);
		Editor edit = sp.edit();
		edit.putBoolean("isFirst", false);
		edit.commit();
	}
	
	/**
	 * 获取首次进来标示
	 */
	public static boolean getFirst(Context context){
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_APPEND);
		// True until setFirst has been called once for this install.
		return sp.getBoolean("isFirst", true);
	}
	
	/**
	 * 打开相机
	 *
	 @param context
	 @param mCurrentPhotoFile
	 */
	public static void doCameraFromImage(Activity context,File mCurrentPhotoFile) {
		// The camera writes the full-size photo to the given file instead of returning a thumbnail
		// in the result intent.
		Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		mIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mCurrentPhotoFile));
		// The result returns to this activity's onActivityResult under this request code. The same
		// holds for the request codes below.
		context.startActivityForResult(mIntent,EldaLinConstant.CAMERA_WITH_DATA);
	}
	
	/**
	 * 打开相册
	 *
	 @param context
	 @param isHead
	 */
	public static void doPickPhotoFromImage(Activity context,boolean isHead) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		// Restricts the picker to images of any format.
		photoPickerIntent.setType("image/*");
		context.startActivityForResult(photoPickerIntent,EldaLinConstant.PHOTO_PICKED_WITH_DATA);
	}
	
	/**
	 * 调取Crop
	 *
	 @param context
	 @param file  需要处理的文件
	 @param isHead (头像，图片截取尺寸不同)
	 */
	public static void doCropFromImage(Activity context, File file,boolean isHead) {
		Intent intent = new Intent(context,CropImageActivity.class);
		// Input and output path are the same, so the crop overwrites the original file.
		intent.putExtra("input_image_path", file.getPath());
		intent.putExtra("out_image_path", file.getPath());
		intent.putExtra("scale", true);
		// An equal aspect ratio gives a square crop.
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);
		// Avatars are cropped to 180 by 180 pixels, other images to 400 by 400.
		if(isHead){
			intent.putExtra("outputX", 180);
			intent.putExtra("outputY", 180);
		}else{
			intent.putExtra("outputX", 400);
			intent.putExtra("outputY", 400);
		}
		context.startActivityForResult(intent,EldaLinConstant.CROP_IMAGE_WITH_DATA);
	}
	
	/**
	 * 打开相机录像
	 *
	 @param context
	 @param mCurrentVideoFile
	 */
	public static void doCameraVideoPickIntent(Activity context,File mCurrentVideoFile){
		Intent mIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Quality 0 asks the recorder for low quality, which keeps files small.
		mIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		mIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);//限制60秒
		// As with photos, the recording goes to the given file.
		mIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mCurrentVideoFile));
		context.startActivityForResult(mIntent,EldaLinConstant.CAMERA_VIDEO_WITH_DATA);
	}
	
	/**
	 * 打开视频文件
	 */
	public static void doVideoPickIntent(Activity context){
		  Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
          innerIntent.setType("video/*");
          // Wrapping in a chooser shows the app picker every time instead of a remembered default.
          Intent wrapperIntent = Intent.createChooser(innerIntent, null);
          context.startActivityForResult(wrapperIntent,EldaLinConstant.VIDEO_PICKED_WITH_DATA);
	}
	
	public static Bitmap getVideoThumbnail(String filePath) {  
        // MINI_KIND asks for the small thumbnail size; null can come back if no frame can be read
        // from the file.
        return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);  
    } 
	
	/**
	 * 停止播放语音
	 */
	public static void stopMediaPlayer(){
		// With no player there is nothing to stop and the last button is left as it is.
		if (player != null) {
			player.stop();
			// Release frees the native resources, so this player can't be reused; nulling it makes
			// playVoice build a new one.
			player.release();
			player = null;
			// 正在放的语音按钮回到静止的图
			voiceListener.onCompletion(null);
		}
	}
	
	/**
	 * 播放语音
	 */
	public static void playVoice(final Context context,MediaPlayer mPlayer, final String filePath,final Button btnVoice,final boolean isComment) 
			throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		// One player serves every voice button. If it is still playing, playback stops and the
		// button of the voice that was playing is reset to its idle drawable.
		if (player == null) {
			// The first call creates the shared player.
			player = new MediaPlayer();
		}else {
			if (player.isPlaying()) {
				player.stop();
				// stop does not fire the completion listener, so it is called directly to reset
				// the previous button before the listener is replaced.
				voiceListener.onCompletion(player);
			}
		}
		// The listener is replaced on each call, so on completion only the most recent button is
		// restored. It is kept in voiceListener to restore the button when playback is stopped.
		voiceListener = new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The running animation is stopped before the static drawable replaces it.
				Drawable background = btnVoice.getBackground();
				if (background instanceof AnimationDrawable) {
					((AnimationDrawable) background).stop();
				}
				// Comment voices and normal voices use different button drawables, both for idle
				// and while playing.
				if (!isComment) {
					btnVoice.setBackgroundResource(R.drawable.voice_button);
				}else{
					btnVoice.setBackgroundResource(R.drawable.voice_comment_button);
				}
			}
		};// 播放语音完毕后的操作
		// Set before playback so a normal end also restores the button.
		player.setOnCompletionListener(voiceListener);
		// 播放已下载音乐
		File file =  new File(filePath);
		// When the file is missing nothing plays and the button keeps its current background.
		if( file.exists()){
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Audio is routed to the loudspeaker.
			audioManager.setSpeakerphoneOn(true);
			// reset returns the player to the idle state, which setDataSource needs when the
			// player was used before.
			player.reset();
			player.setDataSource(filePath);
			// prepare is synchronous and throws IOException if the file can't be read as audio.
			player.prepare();
			player.start();
			if (!isComment) {
				btnVoice.setBackgroundResource(R.drawable.voice_animation);
			}else{
				btnVoice.setBackgroundResource(R.drawable.voice_comment_animation);
			}
			// The cast relies on both animation drawables being animation lists, which start()
			// then runs.
			AnimationDrawable animationDrawable = (AnimationDrawable) btnVoice.getBackground();
			animationDrawable.start();
		}
		
	}
	
	/**
	 * 播放网络语音
	 */
	public static MediaPlayer playNetVoice(MediaPlayer mediaPlayer,String url) throws IllegalArgumentException, SecurityException, IllegalStateException,IOException{
		// The new player is returned, so the caller can stop and release it. A non-null argument
		// is returned as it is and nothing else happens.
		if (mediaPlayer == null) {
			// Only this branch plays anything; the new player is prepared synchronously, which
			// blocks until the stream is ready.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepare();
			mediaPlayer.start();
		}
		return mediaPlayer;
	}
	
	/**
	 * 获取高宽比
	 */
	public static double getWidthAndHeightRatio(int width,int height){
		// Width over height as doubles: 640 by 480 gives about 1.333; a height of 0 gives
		// Infinity, or NaN if width is also 0.
		return (double)width/(double)height;
	}
	
	public static String getFileType(String name){
		if (name==null || name.equals("")) {
			return "";
		}
		// Text after the last dot, for example "a.tar.gz" gives "gz"; without a dot lastIndexOf
		// returns -1, so the whole name comes back.
		return name.substring(name.lastIndexOf(".")+1,name.length());
	}
	
	/**
	 * 第三方分享接口
	 */
	public static void  selectShare(final Context context,String share,String shareContent,String shareInfoUrl,String videoUrl){
		// The service is fetched by a fixed descriptor string, so openShare and this method work
		// on the same configured controller.
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		// A fixed slogan and app link are appended to every shared text.
		shareContent +=" -有才的孩子都在爱学爱秀 http://www.kidsapp.example";
		// 设置分享内容
		mController.setShareContent(shareContent);
		// 设置分享图片, 参数2为图片的url地址
		mController.setShareImage(new UMImage(context,shareInfoUrl));

		// 支持微信与微信朋友圈
		// wxappid为在微信开放平台注册的应用id
		SHARE_MEDIA SM = null;
		// The share name is matched against the four entries of SHARE_ARR in order; a name that
		// matches none leaves SM null and nothing is posted.
		if (share.equals(EldaLinConstant.SHARE_ARR[0])) {
			SM = SHARE_MEDIA.SINA;
		}else if (share.equals(EldaLinConstant.SHARE_ARR[1])) {
			SM = SHARE_MEDIA.TENCENT;
		}
		else if (share.equals(EldaLinConstant.SHARE_ARR[2])) {
			SM = SHARE_MEDIA.WEIXIN;
			// WeChat and WeChat Moments need the app ID registered first; the page URL is passed
			// as the target and the share text as the title.
			UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(context, EldaLinConstant.WX_APP_ID,shareInfoUrl);
			wxHandler.setWXTitle(shareContent);
		}
		else if (share.equals(EldaLinConstant.SHARE_ARR[3])) {
			SM = SHARE_MEDIA.WEIXIN_CIRCLE;
			UMWXHandler circleHandler = mController.getConfig().supportWXCirclePlatform(context, EldaLinConstant.WX_APP_ID, shareInfoUrl);
			circleHandler.setCircleTitle(shareContent);
		}
		if (SM != null) {
			mController.postShare(context, SM,
					new SocializeListeners.SnsPostListener() {
						@Override
						public void onStart() {
							Toast.makeText(context, "开始分享.", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
							String showText = "分享成功.";
							// 200 means success; any other code is shown with its number, and -101
							// also says that authorization is missing.
							if (eCode != 200) {
								showText = "分享失败[" + eCode + "] ";
								if(eCode==-101) showText += "没有授权";
								Toast.makeText(context, showText,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, showText,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
		
	}
	/**
	 * 设置显示分享平台
	 */
	public static void openShare(Activity context){
		// Content, platform list and order are set on the shared controller before the share panel
		// opens.
		final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);
		mController.setShareContent("来自爱学爱秀APP-有才的孩子都在爱学爱秀");// 设置分享内容
		// The panel shows exactly these four platforms, in the order set on the next line.
		mController.getConfig().setPlatforms(SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE);
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE);
		mController.openShare(context, false);
	}
	
	/**
	 * 隐藏手机键盘
	 *
	 @param acitvity
	 */
	public static void hideSoftKeyboard(Activity acitvity){
		InputMethodManager input =(InputMethodManager)acitvity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's window token identifies the current window; HIDE_NOT_ALWAYS leaves a
		// keyboard that the user opened explicitly.
		input.hideSoftInputFromWindow(acitvity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
	}
	/**
	 * 将毫秒时间转成 分:秒 文字显示
	 */
	public static String getTimeFromInt(int time){
		// Zero and negative durations are shown as "00:00".
		if(time<=0) return "00:00";
		String fen,miao;   
		// Milliseconds are cut to whole seconds and minutes; hours are dropped by the modulo, so
		// 3725000 ms gives "02:05".
		int second = time/1000%60;
		int minute = time/60000%60;  
		// Values under 10 get a leading zero so both fields are always two digits.
		if(minute>=10){
		fen = String.valueOf(minute); 
		}else{
			fen="0"+String.valueOf(minute); 
		}
		if(second>=10){
			miao = String.valueOf(second);
		}else{
			miao = "0"+String.valueOf(second);
		}
		return fen+":"+miao;  	
	}
	
	/**
	 * 手机短暂震动一下
	 *
	 @param context
	 */
	public static void startVibrator(Context context){
		Vibrator mVibrator;   
        mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);   
        // Pattern: wait 0 ms, vibrate 50 ms; repeat index -1 means play it once.
        mVibrator.vibrate( new long[]{0,50}, -1);
	}
	
	/**
	 * 获取应用版本号
	 *
	 @return
	 */
	public static int getVersionCode(Context context) {
		// Stays 0 if the package info can't be read.
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * 取meta-data中的apikey值
	 * @param ctx
	 * @return
	 */
	public static String getMetaValue(Context ctx) {
		// A null context gives null without touching the package manager.
		if (ctx == null) {
			return null;
		}

		String apiKey = null;

		try {
			PackageManager pm = ctx.getPackageManager();
			// GET_META_DATA is needed, otherwise the metaData bundle of the application info is
			// not filled in.
			ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = null;
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				// Null when the key is missing from the manifest meta-data.
				apiKey = metaData.getString("BAIDU_PUSH_APIKEY");
			}
		} catch (PackageManager.NameNotFoundException e) {

		}

		return apiKey;
	}
	
	/**
	 * 读取word文档
	 */
	public static String readWord(InputStream in) throws Exception {
		// Plain text is extracted from the Word document in the stream; failures reach the caller
		// as exceptions.
		WordExtractor ex = new WordExtractor();
		return ex.extractText(in);
	}
	
}
