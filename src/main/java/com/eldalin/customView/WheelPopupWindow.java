/*
 * Shows a popup anchored to the bottom of the screen, with scroll wheels for picking either a
 * birth date (year, month, day) or a province and city. Which set appears depends on which of two
 * inner layouts is visible. Construction inflates the layout, finds the wheels and buttons, and
 * loads every province with its cities into provinceList. Callers set the layout visibility first,
 * then call showDialog, which fills the visible wheels, preselects the given values, wires the
 * buttons and shows the window. The shared wheelListener keeps the day wheel matched to the month
 * and year, and the city wheel matched to the province, while the getters turn wheel indices back
 * into values.
 */
package com.eldalin.customView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.eldalin.R;
import com.eldalin.adapter.ArrayWheelAdapter;
import com.eldalin.adapter.NumericWheelAdapter;
import com.eldalin.bean.CityBean;
import com.eldalin.bean.ProvinceBean;
import com.eldalin.dao.ProvinceDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class WheelPopupWindow extends PopupWindow {
	private View mMenuView;
	private Button btnWheelCancel, btnWheelOK;
	private LinearLayout layoutWheel, layoutWheel01, layoutWheel02;
	private WheelView wheelYear, wheelMonth, wheelDay, wheelProvince,
			wheelCity;
	/**
	 * Loaded once at construction, with each province carrying its cities array; province wheel
	 * indices equal positions in this list because showDialog builds the wheel from it in the same
	 * order.
	 */
	private ArrayList<ProvinceBean> provinceList;

	public WheelPopupWindow(Context context) {
		super(context);
		initView(context);
	}

	public WheelPopupWindow(Context context, AttributeSet att) {
		super(context, att);
		initView(context);
	}

	public WheelPopupWindow(Context context, AttributeSet att, int style) {
		super(context, att, style);
		initView(context);
	}

	/**
	 * Shared by all three constructors; it finds each view by id in the inflated layout and
	 * queries provinces through ProvinceDao, so every construction reads the database.
	 */
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; it becomes the popup content only when showDialog calls
		// setContentView.
		mMenuView = inflater.inflate(R.layout.wheel_popupwindow, null);

		btnWheelCancel = (Button) mMenuView.findViewById(R.id.btnWheelCancel);
		btnWheelOK = (Button) mMenuView.findViewById(R.id.btnWheelOK);
		layoutWheel = (LinearLayout) mMenuView.findViewById(R.id.layoutWheel);
		layoutWheel01 = (LinearLayout) mMenuView
				.findViewById(R.id.layoutWheel01);
		layoutWheel02 = (LinearLayout) mMenuView
				.findViewById(R.id.layoutWheel02);
		wheelYear = (WheelView) mMenuView.findViewById(R.id.wheelYear);
		wheelMonth = (WheelView) mMenuView.findViewById(R.id.wheelMonth);
		wheelDay = (WheelView) mMenuView.findViewById(R.id.wheelDay);
		wheelProvince = (WheelView) mMenuView.findViewById(R.id.wheelProvince);
		wheelCity = (WheelView) mMenuView.findViewById(R.id.wheelCity);

		ProvinceDao dao = new ProvinceDao();
		provinceList = dao.getProvinces(context);
	}

	/**
	 * showDialog checks only layoutWheel01's visibility to choose between date mode and
	 * province/city mode.
	 */
	public void setLayoutWheel1Visibility(int visibility) {
		layoutWheel01.setVisibility(visibility);
	}

	public void setLayoutWheel2Visibility(int visibility) {
		layoutWheel02.setVisibility(visibility);
	}

	public void setYearCurrentItem(int index) {
		wheelYear.setCurrentItem(index);
	}

	/**
	 * The year adapter starts at 1950, so index 0 gives 1950 and index 10 gives 1960.
	 */
	public int getYearCurrentValue() {
		return wheelYear.getCurrentItem() + 1950;
	}

	public void setMonthCurrentItem(int index) {
		wheelMonth.setCurrentItem(index);
	}

	/**
	 * 返回选中的月份（1-12）
	 */
	public int getMonthCurrentValue() {
		return wheelMonth.getCurrentItem() + 1;
	}

	public void setDayCurrentItem(int index) {
		wheelDay.setCurrentItem(index);
	}

	/**
	 * The day adapter starts at 1, so index 0 is the first day of the month.
	 */
	public int getDayCurrentValue() {
		return wheelDay.getCurrentItem() + 1;
	}

	public void setProvinceCurrentItem(int index) {
		wheelProvince.setCurrentItem(index);
	}

	public int getProvinceCurrentItem() {
		return wheelProvince.getCurrentItem();
	}

	/**
	 * Uses the wheel index directly as a list position, which holds because the province adapter
	 * keeps provinceList order; an empty list makes get throw IndexOutOfBoundsException.
	 */
	public ProvinceBean getProvinceCurrent() {
		return provinceList.get(getProvinceCurrentItem());
	}

	public void setCityCurrentItem(int index) {
		wheelCity.setCurrentItem(index);
	}

	public int getCityCurrentItem() {
		return wheelCity.getCurrentItem();
	}

	/**
	 * birthday is read only in date mode, and province and city only in province mode; a null OK
	 * listener leaves whatever listener the button already had.
	 */
	public void showDialog(View popupParentView, String birthday,
			ProvinceBean province, CityBean city,
			OnClickListener btnOKListener) {
		if (layoutWheel01.getVisibility() == LinearLayout.VISIBLE) {
			// 获取当前系统时间
			Calendar calendar = Calendar.getInstance(
					TimeZone.getTimeZone("GMT+8"), Locale.CHINA);
			int year = calendar.get(Calendar.YEAR);// 当前年
			int month = calendar.get(Calendar.MONTH);// 当前月
			int day = calendar.get(Calendar.DAY_OF_MONTH);// 当前号

			// The default selection is today: Calendar.MONTH is already zero-based so it serves as
			// the month index, and the day index is one less than the day of the month.
			int yearCurrentItem = year - 1950;
			int monthCurrentItem = month;
			int dayCurrentIntem = day - 1;

			// 判断是否有参数传入出生日期值
			if (birthday != null && !birthday.equals("")
					&& birthday.length() == 10) {
				String[] birthdays = birthday.split("-");
				if (birthdays.length == 3) {
					int y = Integer.parseInt(birthdays[0]);
					int m = Integer.parseInt(birthdays[1]);
					int d = Integer.parseInt(birthdays[2]);

					// This reduces to y - 1950, so y = 1990 gives index 40 whatever the current
					// year is.
					yearCurrentItem = (year - 1950) - (year - y);
					monthCurrentItem = m - 1;
					dayCurrentIntem = d - 1;
				}
			}

			// 年
			wheelYear.setAdapter(new NumericWheelAdapter(1950, year));
			wheelYear.setInterpolator(new AnticipateOvershootInterpolator());
			wheelYear.setCyclic(false);
			wheelYear.setCurrentItem(yearCurrentItem);
			wheelYear.addChangingListener(wheelListener);

			// 月
			wheelMonth.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
			wheelMonth.setInterpolator(new AnticipateOvershootInterpolator());
			wheelMonth.setCyclic(false);
			wheelMonth.setCurrentItem(monthCurrentItem);
			wheelMonth.addChangingListener(wheelListener);

			// 日：选中的年月有几天就到几号
			calendar.set(yearCurrentItem + 1950, monthCurrentItem, 1);
			wheelDay.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
			wheelDay.setInterpolator(new AnticipateOvershootInterpolator());
			wheelDay.setCyclic(false);
			wheelDay.setCurrentItem(dayCurrentIntem);
			wheelDay.addChangingListener(wheelListener);
		} else {
			// 省和市
			int pCurrentItem = 0;
			int cCurrentIntem = 0;
			ProvinceBean[] provinces;
			// The province array is copied in list order while searching by name, and the last
			// province with a matching name wins; its cities are then searched by name, stopping
			// at the first match, so city must be non-null whenever a province name matches.
			if (province != null) {
				provinces = new ProvinceBean[provinceList.size()];
				for (int i = 0; i < provinceList.size(); i++) {
					provinces[i] = provinceList.get(i);
					if (province.name.equals(provinceList.get(i).name)) {
						pCurrentItem = i;

						for (int j = 0; j < provinceList.get(i).city.length; j++) {
							if (city.city
									.equals(provinceList.get(i).city[j].city)) {
								cCurrentIntem = j;
								break;
							}
						}
					}
				}
			} else {
				provinces = provinceList.toArray(new ProvinceBean[0]);
			}

			wheelProvince.setAdapter(new ArrayWheelAdapter<ProvinceBean>(
					provinces));
			wheelProvince.setInterpolator(new AnticipateOvershootInterpolator());
			wheelProvince.setCyclic(false);
			wheelProvince.setCurrentItem(pCurrentItem);
			wheelProvince.addChangingListener(wheelListener);

			// The city wheel starts with the cities of the preselected province; an empty
			// provinces array makes index 0 throw here.
			wheelCity.setAdapter(new ArrayWheelAdapter<CityBean>(
					provinces[pCurrentItem].city));
			wheelCity.setInterpolator(new AnticipateOvershootInterpolator());
			wheelCity.setCyclic(false);
			wheelCity.setCurrentItem(cCurrentIntem);
			wheelCity.addChangingListener(wheelListener);
		}

		// 取消按钮
		btnWheelCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});

		// 设置按钮监听
		if (btnOKListener != null) {
			btnWheelOK.setOnClickListener(btnOKListener);
		}

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch coordinates are relative to mMenuView, so releasing above the top of
				// layoutWheel counts as outside the wheels; returning true consumes every touch on
				// the root view.
				int height = layoutWheel.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		// 在父视图底部居中显示
		showAtLocation(popupParentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * One listener serves all five wheels and dispatches on view id, rebuilding the day or city
	 * adapter so its range follows the other selections.
	 */
	OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			switch (wheel.getId()) {
			case R.id.wheelYear:
				int sel_year = newValue + 1950;
				// Gregorian rule: 2000 is a leap year (divisible by 400), 1900 is not (divisible
				// by 100 but not 400), 1996 is.
				boolean isLeapYear = (((sel_year % 4 == 0) && (sel_year % 100 != 0)) || (sel_year % 400 == 0));
				// Only February depends on the year, so for other months the day adapter stays as
				// it was and only February resets the day to the first.
				if ((wheelMonth.getCurrentItem() + 1) == 2) {
					if (isLeapYear) {
						wheelDay.setAdapter(new NumericWheelAdapter(1, 29,
								"%02d"));
					} else {
						wheelDay.setAdapter(new NumericWheelAdapter(1, 28,
								"%02d"));
					}
					wheelDay.setCurrentItem(0);
				}
				break;
			case R.id.wheelMonth:
				// For the 31-day and 30-day months the adapter is replaced without resetting the
				// day index; only February sets it back to 0.
				if (((newValue + 1) == 1) || ((newValue + 1) == 3)
						|| ((newValue + 1) == 5) || ((newValue + 1) == 7)
						|| ((newValue + 1) == 8) || ((newValue + 1) == 10)
						|| ((newValue + 1) == 12)) {
					wheelDay.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
				}
				if (((newValue + 1) == 4) || ((newValue + 1) == 6)
						|| ((newValue + 1) == 9) || ((newValue + 1) == 11)) {
					wheelDay.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
				}
				if ((newValue + 1) == 2) {
					// sel_year and isLeapYear are declared in the year case and reused here, since switch
					// cases share one scope.
					sel_year = wheelYear.getCurrentItem() + 1950;
					isLeapYear = (((sel_year % 4 == 0) && (sel_year % 100 != 0)) || (sel_year % 400 == 0));
					if (isLeapYear) {
						wheelDay.setAdapter(new NumericWheelAdapter(1, 29,
								"%02d"));
					} else {
						wheelDay.setAdapter(new NumericWheelAdapter(1, 28,
								"%02d"));
					}
					wheelDay.setCurrentItem(0);
				}
				break;
			case R.id.wheelProvince:
				// newValue indexes provinceList directly, matching the order the province wheel
				// was built in, and the city selection returns to the first city of the new
				// province.
				ProvinceBean province = provinceList.get(newValue);
				wheelCity
						.setAdapter(new ArrayWheelAdapter<CityBean>(
								province.city));
				wheelCity.setCurrentItem(0);
				break;
			default:
				break;
			}
		}
	};

}
