/*
 * Lets the user pick one radio choice and any of six check boxes, starting from the values the
 * caller passed in, and returns the picks as a result. onCreate reads the extras, initView binds
 * the views and attaches the box listeners, then showData checks the incoming values. Because the
 * listeners are already attached, those checks go through the same listeners as later taps, so
 * sexId and newXingquArr always hold the current selection. Only btnOK sends a result back.
 */
package com.eldalin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class NearbyFilterActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextView txtTitle;
	private ImageView imgLeftMenu;
	private RadioGroup rgSex;
	private RadioButton rbMan, rbWoman, rbBuxian;
	private CheckBox cbYinyue, cbWudao, cbHuihua, cbYundong, cbChuangyi,
			cbMengqu;
	private Button btnOK;

	/**
	 * Radio choice code: -1 for rbBuxian, 0 for rbMan, 1 for rbWoman; -1 is also the default when
	 * the extra is missing.
	 */
	private int sexId = -1;
	/**
	 * Tags of the boxes now checked, kept in step by onCheckedChanged; it starts empty and fills
	 * as showData checks boxes.
	 */
	private ArrayList<String> newXingquArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_nearbyfilter);

		newXingquArr = new ArrayList<String>();

		ArrayList<String> xingquArr = getIntent().getStringArrayListExtra(
				"xingquArr");
		sexId = getIntent().getIntExtra("sexId", -1);

		initView();
		// Set before showData so that the restored radio check rewrites sexId through this same
		// mapping.
		rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbMan:
					sexId = 0;
					break;
				case R.id.rbWoman:
					sexId = 1;
					break;
				case R.id.rbBuxian:
					sexId = -1;
					break;
				}
			}
		});
		showData(xingquArr);
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("用户筛选");

		imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setOnClickListener(this);
		imgLeftMenu.setVisibility(View.VISIBLE);

		rgSex = (RadioGroup) findViewById(R.id.rgSex);
		rbMan = (RadioButton) findViewById(R.id.rbMan);
		rbWoman = (RadioButton) findViewById(R.id.rbWoman);
		rbBuxian = (RadioButton) findViewById(R.id.rbBuxian);

		cbYinyue = (CheckBox) findViewById(R.id.cbYinyue);
		cbYinyue.setOnCheckedChangeListener(this);
		cbWudao = (CheckBox) findViewById(R.id.cbWudao);
		cbWudao.setOnCheckedChangeListener(this);
		cbHuihua = (CheckBox) findViewById(R.id.cbHuihua);
		cbHuihua.setOnCheckedChangeListener(this);
		cbYundong = (CheckBox) findViewById(R.id.cbYundong);
		cbYundong.setOnCheckedChangeListener(this);
		cbChuangyi = (CheckBox) findViewById(R.id.cbChuangyi);
		cbChuangyi.setOnCheckedChangeListener(this);
		cbMengqu = (CheckBox) findViewById(R.id.cbMengqu);
		cbMengqu.setOnCheckedChangeListener(this);

		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
	}

	private void showData(ArrayList<String> xingquArr) {
		// Any value other than -1 and 0 selects rbWoman; an incoming 5 checks rbWoman, and the
		// listener then sets sexId to 1.
		if (sexId == -1) {
			rbBuxian.setChecked(true);
		} else if (sexId == 0) {
			rbMan.setChecked(true);
		} else {
			rbWoman.setChecked(true);
		}

		// A null or empty list leaves every box unchecked, and strings matching none of the six
		// labels are skipped.
		if (xingquArr != null && xingquArr.size() > 0) {
			for (String str : xingquArr) {
				if (str.equals("音乐")) {
					cbYinyue.setChecked(true);
				} else if (str.equals("舞蹈")) {
					cbWudao.setChecked(true);
				} else if (str.equals("绘画")) {
					cbHuihua.setChecked(true);
				} else if (str.equals("运动")) {
					cbYundong.setChecked(true);
				} else if (str.equals("创意")) {
					cbChuangyi.setChecked(true);
				} else if (str.equals("萌趣")) {
					cbMengqu.setChecked(true);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgLeftMenu:
			// Finishing without setResult leaves the caller with RESULT_CANCELED.
			finish();
			break;
		case R.id.btnOK:
			Intent intent = new Intent();
			// Same extra keys the screen reads on entry, so a result can be passed back in
			// unchanged on the next launch.
			intent.putExtra("sexId", sexId);
			intent.putStringArrayListExtra("xingquArr", newXingquArr);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// The box's tag is the stored value; each box adds or removes its own single entry, so
			// no duplicates build up.
			newXingquArr.add(buttonView.getTag().toString());
		} else {
			newXingquArr.remove(buttonView.getTag().toString());
		}
	}
}
