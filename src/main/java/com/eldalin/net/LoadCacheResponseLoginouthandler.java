/*
 * Bridges an AsyncHttpResponseHandler to a LoadDatahandler, adding a network check on start and
 * turning HTTP status codes and the JSON code field into either onSuccess with the raw body or
 * onFailure with a message. Failures found in the status or body go through the two-string
 * onFailure, which substitutes a default text for a null message; transport failures go straight
 * to the callback with a fixed prefix.
 */
package com.eldalin.net;

import android.content.Context;

import com.eldalin.R;
import com.eldalin.bean.response.ResponseBaseBean;
import com.eldalin.util.EldaLinUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LoadCacheResponseLoginouthandler extends AsyncHttpResponseHandler {

	// loopj 1.4.4 的 Handler 只弱引用回调，回复送到主线程前一次 GC 就会把它丢掉：请求结束前留住
	private static final Set<LoadCacheResponseLoginouthandler> pending = Collections
			.synchronizedSet(new HashSet<LoadCacheResponseLoginouthandler>());

	private LoadDatahandler mHandler;
	private Context context;

	public LoadCacheResponseLoginouthandler(Context context, LoadDatahandler mHandler) {
		this.mHandler = mHandler;
		this.context = context;
		pending.add(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// 初始化网络加载数据
		if (!EldaLinUtil.getNetState(context)) {
			// Without network the callback gets a failure instead of onStart; the request itself
			// is not cancelled here.
			this.onFailure("", context.getString(R.string.noNetwork));
		} else {
			mHandler.onStart();
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		mHandler.onFailure("error", "您的网络不给力 " + content);
	}

	@Override
	public void onFinish() {
		super.onFinish();
		mHandler.onFinish();
		pending.remove(this);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		super.onSuccess(statusCode, headers, content);
		System.out.println("得到的返回码" + statusCode);
		try {
			switch (statusCode) {
			case 200:
				content = content.trim();
				System.out.println("content=" + content);
				Gson g = new Gson();
				ResponseBaseBean bean = g.fromJson(content, ResponseBaseBean.class);
				// Only code 1 or a null bean (Gson returns null for an empty body) counts as
				// success; e.g. code 0 with msg 'x' becomes onFailure("0", "x").
				if (bean != null && bean.code != 1) {
					this.onFailure(String.valueOf(bean.code), bean.msg);
				} else {
					mHandler.onSuccess(content);
				}
				break;
			case 404:
				this.onFailure(String.valueOf(statusCode), "访问的接口出现错误，稍后再试！");
				break;
			case 500:
				this.onFailure(String.valueOf(statusCode), "服务发生错误，稍后再试！");
				break;
			default:
				this.onFailure(String.valueOf(statusCode), content);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Parse errors and a null body hitting trim end here; a null exception message falls
			// back to the default text.
			this.onFailure("", e.getMessage());
		}
	}
	

	public void onFailure(String type, String content) {
		// 没有说明的失败（服务器没给 msg、异常没有信息）也要告诉页面
		mHandler.onFailure(type, content != null ? content : "服务发生错误，稍后再试！");
	}

}
