/*
 * Loads bitmaps by URL. It returns a cached one at once while its soft reference still holds;
 * otherwise it starts a background thread that fetches and decodes the image, then posts the
 * result back through a Handler to the caller's ImageCallback. The static loadImageFromUrl does
 * the blocking work: it asks FileDao for a local path, downloads into EldaLinConstant.PhotoPath
 * when no file is there, then decodes the file at full size or scaled. The instance cache is
 * written by download threads and read by the calling thread, hence the synchronized map.
 */
package com.eldalin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.eldalin.dao.FileDao;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载图片实现
 */
public class AsyncImageLoader {

	/**
	 * 缓存图片（下载线程写入，UI 线程读取）
	 */
	private Map<String, SoftReference<Bitmap>> imageCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/**
	 * 异步载入图片<br/>
	 * <b>当方法返回null时需要自己设置默认图片<b><br/>
	 * @param context 上下文
	 * @param imageView 要显示到的ImageView控件
	 * @param imageUrl 图片服务器地址
	 * @param type 图片类型，请在FileType类中查找
	 * @param zoomSize 指定的缩放尺寸，0为不缩放图片
	 * @param imageCallback 回调函数
	 * @return 图片
	 */
	public Bitmap loadDrawable(final Context context, final ImageView imageView, final String imageUrl, final int type, final int zoomSize,
			final ImageCallback imageCallback) {
		// -------------------------------- 判断缓存中是否存在Bitmap --------------------------------------
		if (imageCache.containsKey(imageUrl)) {
			// A key can map to a reference the garbage collector has already cleared; then bitmap
			// is null and the code falls through to reload the image.
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		// new Handler() binds to the calling thread's Looper, so loadDrawable must be called from
		// a thread that has one, such as the UI thread, and imageLoaded then runs on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// Message 1 carries {bitmap, url, view} and message 0 carries {url, view}, so the
				// array indexes differ between the two cases.
				switch (message.what) {
					case 1:
						Object[] objs = (Object[]) message.obj;
						imageCallback.imageLoaded((Bitmap) objs[0], objs[1].toString(), (ImageView) objs[2]);
						break;
					case 0:
						objs = (Object[]) message.obj;
						imageCallback.imageLoaded(null, objs[0].toString(), (ImageView) objs[1]);
						break;
				}
			}
		};
		// A new thread is started per call, so two calls for the same uncached URL each download
		// it.
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = loadImageFromUrl(context, imageUrl, type, zoomSize);
				if (bitmap != null) {
					// Only successful loads are cached, so a failed URL is tried again on the next
					// call.
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					handler.sendMessage(handler.obtainMessage(1, new Object[] { bitmap, imageUrl, imageView }));
				} else {
					handler.sendMessage(handler.obtainMessage(0, new Object[] { imageUrl, imageView }));
				}
			}
		}.start();
		// Null means the image, or null on failure, will come later through imageLoaded.
		return null;
	}
	
	/**
	 * 载入图片<br/>
	 * <b>注意：这里直接访问网络，在UI线程上使用时请小心！(非异步载入)<b><br/>
	 * @param context 上下文
	 * @param url 图片服务器地址
	 * @param type 图片类型，请在FileType类中查找
	 * @param zoomSize 指定的缩放尺寸，0为不缩放图片
	 * @return 图片
	 */
	public static Bitmap loadImageFromUrl(Context context, String url, int type, int zoomSize) {
		Bitmap bitmap = null;
		FileDao fDao = new FileDao();
		String filePath = fDao.getFileUrlToFilePath(context, url, type);
		// A null or empty path means FileDao returned no local path, so the else branch downloads
		// the image.
		if (filePath != null && !filePath.equals("")) {
			File file = new File(filePath);
			// A recorded path whose file is gone is downloaded again under a new GUID file name.
			if (!file.exists()) {
				// 不存在
				try {
					String fileDir = EldaLinConstant.PhotoPath;
					String fileName = EldaLinUtil.getNewGuid() + ".jpg";
					filePath = PhotoUtil.downloadFileSync(context, url, fileDir, fileName, type);
					// zoomSize 0 decodes the file at full size; any other value is passed to
					// PhotoUtil as the target width or height.
					if (zoomSize == 0) {
						bitmap = PhotoUtil.loadImage(filePath);
					} else {
						bitmap = PhotoUtil.getSmallPhotoByWidthOrByHeight(filePath, zoomSize);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// 存在
				if (zoomSize == 0) {
					bitmap = PhotoUtil.loadImage(filePath);
				} else {
					bitmap = PhotoUtil.getSmallPhotoByWidthOrByHeight(filePath, zoomSize);
				}
			}
		} else {
			try {
				String fileDir = EldaLinConstant.PhotoPath;
				String fileName = EldaLinUtil.getNewGuid() + ".jpg";
				filePath = PhotoUtil.downloadFileSync(context, url, fileDir, fileName, type);
				if (zoomSize == 0) {
					bitmap = PhotoUtil.loadImage(filePath);
				} else {
					bitmap = PhotoUtil.getSmallPhotoByWidthOrByHeight(filePath, zoomSize);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Null after any caught exception, once its stack trace is printed.
		return bitmap;
	}

	/**
	 * 回调函数
	 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl, ImageView imageView);
	}

}
