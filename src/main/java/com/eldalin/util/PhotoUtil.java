package com.eldalin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.eldalin.dao.FileDao;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片和文件工具类<br/>
 * Static helpers only. The download methods touch the network, so call them off the UI thread.
 */
public class PhotoUtil {

	private PhotoUtil() {
	}

	/**
	 * 载入本地图片
	 * 
	 * @param filePath 图片路径
	 * @return 图片，读取失败时为null
	 */
	public static Bitmap loadImage(String filePath) {
		return BitmapFactory.decodeFile(filePath);
	}

	/**
	 * 按宽度缩放图片流，高度按原图比例
	 * 
	 * @param input 图片流
	 * @param width 目标宽度
	 * @return 图片，读取失败时为null
	 */
	public static Bitmap getSmallPhotoByWidth(InputStream input, int width) {
		Bitmap bitmap = BitmapFactory.decodeStream(input);
		if (bitmap == null || bitmap.getWidth() == width) {
			return bitmap;
		}
		int height = (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
		Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (small != bitmap) {
			bitmap.recycle();
		}
		return small;
	}

	/**
	 * 按宽或高缩放图片：较长的一边缩到size，小于size的图片不放大
	 * 
	 * @param filePath 图片路径
	 * @param size 最长边的尺寸
	 * @return 图片，读取失败时为null
	 */
	public static Bitmap getSmallPhotoByWidthOrByHeight(String filePath, int size) {
		// 先只读尺寸，按2的幂取样以减少内存
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int max = Math.max(options.outWidth, options.outHeight);
		if (max <= 0) {
			return null;
		}
		int sample = 1;
		while (max / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (Math.max(w, h) <= size) {
			return bitmap;
		}
		int newWidth, newHeight;
		if (w >= h) {
			// 按宽度
			newWidth = size;
			newHeight = Math.max(1, (int) ((long) h * size / w));
		} else {
			// 按高度
			newHeight = size;
			newWidth = Math.max(1, (int) ((long) w * size / h));
		}
		Bitmap small = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		if (small != bitmap) {
			bitmap.recycle();
		}
		return small;
	}

	/**
	 * 下载文件（同步），保存到fileDir目录下的fileName<br/>
	 * <b>直接访问网络，不要在UI线程上调用</b>
	 * 
	 * @param context 上下文
	 * @param url 文件服务器地址
	 * @param fileDir 保存目录
	 * @param fileName 保存文件名
	 * @param type 文件类型，请在FileType类中查找
	 * @return 本地文件路径
	 * @throws IOException
	 */
	public static String downloadFile(Context context, String url, String fileDir, String fileName, int type)
			throws IOException {
		// 确保目录存在（在工作线程上运行，不用createDir，它会弹Toast）
		File dir = new File(fileDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoInput(true);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("下载失败[" + code + "] " + url);
			}
			InputStream input = conn.getInputStream();
			FileOutputStream output = new FileOutputStream(file);
			try {
				copyStream(input, output);
			} finally {
				output.close();
				input.close();
			}
		} catch (IOException e) {
			// 不留下下载了一半的文件
			if (file.exists()) {
				file.delete();
			}
			throw e;
		} finally {
			conn.disconnect();
		}
		return file.getAbsolutePath();
	}

	/**
	 * 下载文件（同步）并在FileDao中记录url与本地路径，AsyncImageLoader据此读取缓存
	 * 
	 * @param context 上下文
	 * @param url 文件服务器地址
	 * @param fileDir 保存目录
	 * @param fileName 保存文件名
	 * @param type 文件类型，请在FileType类中查找
	 * @return 本地文件路径
	 * @throws IOException
	 */
	public static String downloadFileSync(Context context, String url, String fileDir, String fileName, int type)
			throws IOException {
		String filePath = downloadFile(context, url, fileDir, fileName, type);
		FileDao fDao = new FileDao();
		// 旧记录指向已删除的文件，先去掉，查询时才能取到新路径
		fDao.delFile(context, url, type);
		fDao.addFile(context, url, filePath, type);
		return filePath;
	}

	/**
	 * 复制流，不关闭流
	 * 
	 * @param input 输入流
	 * @param output 输出流
	 * @throws IOException
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = input.read(buffer)) != -1) {
			output.write(buffer, 0, len);
		}
		output.flush();
	}

	/**
	 * 将已压缩的图片数据写入文件
	 * 
	 * @param bitmap 图片
	 * @param fileDir 保存目录
	 * @param fileName 保存文件名
	 * @param os 图片压缩后的数据
	 * @return 文件路径，写入失败时为""
	 */
	public static String getFileToBitmap(Bitmap bitmap, String fileDir, String fileName, ByteArrayOutputStream os) {
		File dir = new File(fileDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		try {
			FileOutputStream output = new FileOutputStream(file);
			os.writeTo(output);
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return file.getAbsolutePath();
	}

	/**
	 * 圆形头像：取图片中间的正方形，切成圆
	 * 
	 * @param bitmap 原图
	 * @return 圆形图片
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Rect src = new Rect(left, top, left + size, top + size);
		Rect dst = new Rect(0, 0, size, size);
		RectF rectF = new RectF(dst);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(rectF, paint);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
