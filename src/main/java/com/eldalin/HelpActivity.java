/*
 * Shows a three-page help pager of images. When launched with the "isFirst" extra, it runs full
 * screen and hides its header bar; otherwise it shows a titled header. The adapter is given a
 * listener that closes the screen.
 */
package com.eldalin;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldalin.adapter.HelpPagerAdapter;

import java.util.ArrayList;

public class HelpActivity extends BaseActivity {
	private boolean isFirst;
	private RelativeLayout layoutHead;
	private TextView txtTitle;
	private ViewPager vpHelp;
	private HelpPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before setContentView and initView, since both the full-screen flag and the header
		// visibility depend on it.
		isFirst = getIntent().getBooleanExtra("isFirst", false);

		if (isFirst) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);// Full screen
																// show
		}

		setContentView(R.layout.ac_help);
		initView();

		ArrayList<View> views = new ArrayList<View>();

		ArrayList<Integer> resIds = new ArrayList<Integer>();

		// The three inflated pages and three drawables are added in matching order, so the adapter
		// gets lists of equal length.
		views.add(LayoutInflater.from(this).inflate(R.layout.ac_help_item, null));
		views.add(LayoutInflater.from(this).inflate(R.layout.ac_help_item, null));
		views.add(LayoutInflater.from(this).inflate(R.layout.ac_help_item, null));

		resIds.add(R.drawable.help1);
		resIds.add(R.drawable.help2);
		resIds.add(R.drawable.help3);

		adapter = new HelpPagerAdapter(resIds, views, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		vpHelp.setAdapter(adapter);
	}

	private void initView() {
		layoutHead = (RelativeLayout) findViewById(R.id.layoutHead);
		if (isFirst) {
			layoutHead.setVisibility(View.GONE);
		} else {
			layoutHead.setVisibility(View.VISIBLE);
			txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setText("使用帮助");
		}

		vpHelp = (ViewPager) findViewById(R.id.vpHelp);
	}

	/**
	 * Closes the help screen and returns to the previous one.
	 */
	public void onLeftMenu(View view) {
		finish();
	}
}
