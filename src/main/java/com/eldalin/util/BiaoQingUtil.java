/*
 * Turns bracketed emoticon names in message text into inline image spans. A name maps to a numeric
 * id through the biaoqing.xml asset, and the id maps to a PNG asset under biaoqing/. Decoded
 * bitmaps sit in two layers: a static soft-reference map here, in front of the strong map that
 * EldaLinApplication fills at startup and getBiaoQingBitmapCache reads. changeString2biaoqing
 * scans the text, getBiaoQingByName builds one span per name, and getBiaoQingBitmapCache resolves
 * the bitmap.
 */
package com.eldalin.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.eldalin.bean.BiaoQingBean;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 表情处理
 */
public class BiaoQingUtil {

	/** 表情缓存 */
	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * 构造函数私有化，不用new来new
	 */
	private BiaoQingUtil() {
	}

	/**
	 * 根据图片名称获取表情
	 * @param ctx
	 *            环境上下文
	 * @param biaoqingName
	 *            biaoqing表情名称，用在文本框中的id名称
	 * @return biaoqing 返回SpannableString对象即表情
	 */
	public static SpannableString getBiaoQingByName(Context ctx, String biaoqingName) {
		SpannableString biaoqing = null;
		Bitmap mBitmap = null;
		// 判断缓存中是否有该表情的SoftReference<Bitmap>对象
		if (!imageCache.containsKey(biaoqingName)) {
			// A missing entry and a cleared reference take the same route: resolve the bitmap,
			// cache it, and span the whole name with it.
			mBitmap = getBiaoQingBitmapCache(ctx, biaoqingName);
			imageCache.put(biaoqingName, new SoftReference<Bitmap>(mBitmap));
			ImageSpan mImageSpan = new ImageSpan(ctx, mBitmap);
			biaoqing = new SpannableString(biaoqingName);
			// The span covers indexes 0 to length, so the image is drawn in place of the entire
			// bracketed name while the text itself stays the name.
			biaoqing.setSpan(mImageSpan, 0, biaoqingName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			// 若存在，取出其中的Bitmap对象
			SoftReference<Bitmap> softReference = imageCache.get(biaoqingName);
			mBitmap = softReference.get();
			// A soft reference to null, stored when a name had no image, also lands here, so
			// unknown names are resolved again on every call.
			if (mBitmap == null) {//没有取到缓存
				mBitmap = getBiaoQingBitmapCache(ctx, biaoqingName);
				imageCache.put(biaoqingName, new SoftReference<Bitmap>(mBitmap));
				ImageSpan mImageSpan = new ImageSpan(ctx, mBitmap);
				biaoqing = new SpannableString(biaoqingName);
				biaoqing.setSpan(mImageSpan, 0, biaoqingName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			} else {//取到缓存
				ImageSpan mImageSpan = new ImageSpan(ctx, mBitmap);
				biaoqing = new SpannableString(biaoqingName);
				biaoqing.setSpan(mImageSpan, 0, biaoqingName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		// 不是表情的名称（没有图）：照原文显示
		if (mBitmap == null) {
			// With no image the span is replaced by the plain name, so an unknown bracket shows as
			// typed.
			biaoqing = new SpannableString(biaoqingName);
		}
		return biaoqing;
	}

	/**
	 * 获取表情图片的Bitmap，缓存文件的Bitmap也从这里获取
	 * @param ctx
	 * @param biaoqingName
	 * @return
	 */
	public static Bitmap getBiaoQingBitmapCache(Context ctx,String biaoqingName) {
		// 取值：先从缓存中取，如果缓存中没有，就开始创建缓存
		Bitmap biaoqingBitmap=null;
		// 先从缓存中取，如果缓存中没有，就开始创建缓存
		if (EldaLinApplication.biaoqingCache.containsKey(biaoqingName)&&EldaLinApplication.biaoqingCache.get(biaoqingName)!=null) {
			// A name mapped to null counts as absent, so its lookup is redone on each call.
			biaoqingBitmap = EldaLinApplication.biaoqingCache.get(biaoqingName);
		} else {
			int biaoqingIndex = getBiaoQingIndex(ctx.getAssets(), biaoqingName);
			// The index is padded to two digits: 7 gives "07", 9 gives "09", 10 stays "10"; a name
			// not found gives -1, which becomes "0-1".
			biaoqingBitmap = getBiaoQingBitmapById(ctx, biaoqingIndex > 9 ? ""		+ biaoqingIndex : "0" + biaoqingIndex);
			// Null results are stored too and are replaced later because of the null check above.
			EldaLinApplication.biaoqingCache.put(biaoqingName, biaoqingBitmap);
		}
		return biaoqingBitmap;
	}

	/**
	 * 获取表情ID
	 * @param am
	 * @param biaoqingName
	 * @return
	 */
	private static int getBiaoQingIndex(AssetManager am, String biaoqingName) {
		// Stays -1 when the name is not in the XML or the parse fails.
		int biaoqingId = -1;
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		Document doc;
		NodeList biaoqingBean;
		InputStream is = null;
		try {
			builder = dbFactory.newDocumentBuilder();
			is = am.open("biaoqing.xml");
			doc = builder.parse(is);
			Element element = doc.getDocumentElement();// 取得根结点
			biaoqingBean = element.getElementsByTagName("bq");
			for (int i = 0; i < biaoqingBean.getLength(); i++) {
				Element bqElement = (Element) biaoqingBean.item(i);
				NodeList bqNameL=bqElement.getElementsByTagName("name");
				// A bq element with no name child or no text child throws NullPointerException,
				// which none of the catches below handles.
				String bqName=bqNameL.item(0).getFirstChild().getNodeValue();
				// Matched with equals against the full string passed in, so it must equal the XML
				// text exactly.
				if (bqName.equals(biaoqingName)) {
					NodeList bqIdL=bqElement.getElementsByTagName("id");
					String bqId=bqIdL.item(0).getFirstChild().getNodeValue();
					biaoqingId = Integer.parseInt(bqId);
					break;
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return biaoqingId;
	}
	
	/**
	 * 获取表情列表
	 */
	public static ArrayList<BiaoQingBean> getBiaoQingList(Context ctx) {
		// Same parse as getBiaoQingIndex, but collects every bq in document order; a read or parse
		// failure before the loop returns an empty list.
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		ArrayList<BiaoQingBean> biaoqingList = new ArrayList<BiaoQingBean>();
		DocumentBuilder builder;
		Document doc;
		NodeList bqBean;
		InputStream is = null;
		try {
			builder = dbFactory.newDocumentBuilder();
			is = ctx.getAssets().open("biaoqing.xml");
			doc = builder.parse(is);
			Element element = doc.getDocumentElement();// 取得根结点
			bqBean = element.getElementsByTagName("bq");
			for (int i = 0; i < bqBean.getLength(); i++) {
				Element bqElement = (Element) bqBean.item(i);
				BiaoQingBean bq=new BiaoQingBean();
				NodeList bqNameL=bqElement.getElementsByTagName("name");
				bq.name=bqNameL.item(0).getFirstChild().getNodeValue();
				NodeList bqIdL=bqElement.getElementsByTagName("id");
				bq.id=bqIdL.item(0).getFirstChild().getNodeValue();
				biaoqingList.add(bq);
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return biaoqingList;
	}
	
	/**
	 * 根据id获取表情
	 * @param ctx 上下文
	 * @param id 表情id
	 * @return 表情图片
	 */
	public static Bitmap getBiaoQingBitmapById(Context ctx, String id) {
		Bitmap bitmap = null;
		try {
			// Ids are strings, so "07" opens biaoqing/bq_07.png; a missing asset raises
			// IOException and the method returns null.
			InputStream is = ctx.getAssets().open("biaoqing/bq_" + id + ".png");
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 替换字符串为表情图片
	 * 
	 * @param ctx
	 *            环境上下文
	 * @param text
	 *            原文本字符串
	 * @param mTextContent
	 *            显示的控件
	 */
	public static void changeString2biaoqing(Context ctx, String text, TextView mTextContent) {
		// Works on a copy and consumes it from the front, one plain segment plus one bracketed
		// name per round.
		StringBuffer msg = new StringBuffer(text);
		while (msg.length() > 0) {
			// Uses the first '[' and first ']' in what is left; for "a]b[c]" first exceeds last,
			// so the whole rest, "[c]" included, is appended as plain text.
			int first = msg.toString().indexOf("[");
			int last = msg.toString().indexOf("]");
			if (first == -1 || last == -1 || first >= last) {
				mTextContent.append(msg.toString());
				msg.delete(0, msg.length());
			} else {
				// 将消息内容前面不包含表情的字符串，不变为表情文字的显示在你文本框中，如（普通文字[微笑]）
				String start = msg.toString().substring(0, first);
				mTextContent.append(start);

				// 获取表情名称
				String biaoqingName = msg.substring(first, last + 1).toString();
				// The name keeps its brackets, because the substring runs from '[' through ']'.
				SpannableString spString = BiaoQingUtil.getBiaoQingByName(ctx, biaoqingName);
				mTextContent.append(spString);
				// Removing through ']' shortens msg each round, which ends the loop.
				msg.delete(0, last + 1);
			}
		}
	}
}
