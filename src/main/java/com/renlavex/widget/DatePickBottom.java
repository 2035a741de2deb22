package com.renlavex.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.zenmelia.yinghuochong.R;

import java.util.Calendar;

/**
 * Date picker that slides up from the bottom of the screen; the month it reports is 1-based.
 */
public class DatePickBottom implements View.OnClickListener {

	private Context context;
	private PopupWindow popu;
	private NumberPicker year;
	private NumberPicker month;
	private NumberPicker day;
	private OnSelectOkListener mOnSelectOkListener;

	public DatePickBottom(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.wheel_date_bottom, null);
		year = (NumberPicker) view.findViewById(R.id.date_year);
		month = (NumberPicker) view.findViewById(R.id.date_month);
		day = (NumberPicker) view.findViewById(R.id.date_day);
		view.findViewById(R.id.date_ok).setOnClickListener(this);
		view.findViewById(R.id.date_cancel).setOnClickListener(this);

		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		year.setMinValue(curYear);
		year.setMaxValue(curYear + 10);
		year.setValue(curYear);
		month.setMinValue(1);
		month.setMaxValue(12);
		month.setValue(c.get(Calendar.MONTH) + 1);
		day.setMinValue(1);
		updateDays();
		day.setValue(c.get(Calendar.DAY_OF_MONTH));

		NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		year.setOnValueChangedListener(changeListener);
		month.setOnValueChangedListener(changeListener);

		popu = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popu.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		popu.setOutsideTouchable(true);
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public void setmOnSelectOkListener(OnSelectOkListener listener) {
		mOnSelectOkListener = listener;
	}

	public void showPopu() {
		popu.showAtLocation(((Activity) context).getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.date_ok) {
			mOnSelectOkListener.onSelectOk(year.getValue(), month.getValue(), day.getValue());
		}
		popu.dismiss();
	}

	public interface OnSelectOkListener {
		void onSelectOk(int year, int month, int day);
	}
}
