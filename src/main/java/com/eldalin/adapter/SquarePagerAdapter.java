/*
 * Feeds a ViewPager of banner pages. Each page is a prebuilt view from views, paired by index with
 * a GuangChangBean. instantiateItem loads the banner image at screen width and tags the ImageView
 * with its path, so the load callback can find it through the pager. It also sets a click action
 * chosen by the bean's type. getCount comes from list, so views needs at least as many entries.
 */
package com.eldalin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldalin.R;
import com.eldalin.SquareHuodongInfoActivity;
import com.eldalin.bean.GuangChangBean;
import com.eldalin.util.AsyncImageLoader;
import com.eldalin.util.EldaLinApplication;
import com.eldalin.util.EldaLinConstant.FileType;

import java.util.ArrayList;

/**
 * 广场pageViewAdapter
 * 
 */
public class SquarePagerAdapter extends PagerAdapter {

	Context context;
	ArrayList<View> views;
	ArrayList<GuangChangBean> list;

	ViewPager mViewPager;
	AsyncImageLoader asyncImageLoader;

	public SquarePagerAdapter(Context context, ArrayList<View> views, ArrayList<GuangChangBean> list, ViewPager view) {
		this.context = context;
		this.list = list;
		this.views = views;
		asyncImageLoader = new AsyncImageLoader();
		mViewPager = view;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// A page is identified by the View itself, the same object instantiateItem returns.
		return arg0 == arg1;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// views is read before the size check, so it must cover every position below getCount.
		ImageView imageView = (ImageView) views.get(position).findViewById(R.id.imageView);
		// 加载图像
		if (list.size() > position) {

			final GuangChangBean guangchang = list.get(position);
			String imagePath = guangchang.banner_image;
			if (imagePath != null && !imagePath.equals("")) {
				imageView.setTag(imagePath);
				// 设置图片的显示尺寸
				int zoomSize = EldaLinApplication.screenWidth;

				final Bitmap bm = asyncImageLoader.loadDrawable(context, imageView, imagePath, FileType.resourcePhoto, zoomSize,
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageBitmap, String imagePath, ImageView imageView) {
								// Finds the page still tagged with this path; if none is found,
								// the bitmap is dropped.
								ImageView iView = (ImageView) mViewPager.findViewWithTag(imagePath);
								if (iView != null) {
									if (imageBitmap != null) {
										iView.setImageBitmap(imageBitmap);
									} else {
										iView.setImageResource(R.color.emZhanWeiBg);
									}
									iView.setTag("");
								}

							}
						});
				if (bm != null) {
					imageView.setImageBitmap(bm);
				} else {
					imageView.setImageResource(R.color.emZhanWeiBg);
				}
			} else {
				imageView.setImageResource(R.color.emZhanWeiBg);
			}

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击进入详情页面
					if (guangchang.type == 0) {

						// 类型为0，则打开浏览器
						Uri uri = Uri.parse(guangchang.link);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent);

					} else if (guangchang.type == 1) {
						// 打开活动详情页面
						Intent intent = new Intent(context, SquareHuodongInfoActivity.class);
						intent.putExtra("huodongId", Integer.parseInt(guangchang.activities_id));
						context.startActivity(intent);
					}
				}
			});

			// The page is attached only inside the size guard, but it is returned either way.
			container.addView(views.get(position));
		}
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}
}
