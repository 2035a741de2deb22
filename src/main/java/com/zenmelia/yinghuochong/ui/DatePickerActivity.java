/*
 * Shows a month calendar in a ViewPager where the user picks a start day and a later end day, then
 * returns both as millisecond values and "year-month-day" strings through setResult. Each pager
 * position is turned into a month offset from the current month by initOffset, and the mapping
 * depends on the from_where extra. Mode 1 starts in the middle of a pager whose count is
 * Integer.MAX_VALUE, so earlier and later months can both be reached. Mode 2 starts at page 0, the
 * current month, and only moves forward. Each page gets its grid from initDates, and the grid
 * cells share the selection state (start, end, the two flags and the marked views) with the
 * activity. That shared state lets a rebuilt page mark the chosen days again and lets the clear
 * and OK buttons act on them.
 */
package com.zenmelia.yinghuochong.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatePickerActivity extends Activity implements OnClickListener {

	/**
	 * Result extra keys whose values are the chosen days written as year-month-day with a 1-based
	 * month.
	 */
	public static final String START_TIME = "start_time_";
	public static final String END_TIME = "end_time_";
	public static final int REQUEST_CODE_1 = 1;
	public static final int REQUEST_CODE_2 = 2;
	private TextView time;
	private LinearLayout previous;
	private LinearLayout future;
	ViewPager viewPager;
	private MyPageAdapter pageAdapter;

	/**
	 * Pager position shown on screen; the previous and next buttons step it by one, and
	 * onPageSelected also writes it.
	 */
	private int currentItem; // 当前页。
	/**
	 * Read from the "from_where" intent extra and used by initOffset; any value other than 1 or 2
	 * gives offset 0, so every page shows the current month.
	 */
	private int from_where = 0; // 标志从哪一个界面来的。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_picker);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		time = (TextView) findViewById(R.id.time);
		viewPager.setPageMargin(0);
		pageAdapter = new MyPageAdapter();
		viewPager.setAdapter(pageAdapter);

		// These views are fields declared near the end of the class.
		select_tv = (TextView) findViewById(R.id.select_tv);
		back = (LinearLayout) findViewById(R.id.back);
		ok = (TextView) findViewById(R.id.ok);
		ok.setOnClickListener(this);
		back.setOnClickListener(this);
		previous = (LinearLayout) findViewById(R.id.previous);
		future = (LinearLayout) findViewById(R.id.future);
		previous.setOnClickListener(this);
		future.setOnClickListener(this);

		// Clear action: unmarks both chosen cells and restores their plain colour, hides the start
		// and end labels, and resets the flags and timestamps to the no-selection state.
		select_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (select_start_tv != null) {
					select_start_tv.setSelected(false);
					// The tag is the cell's grid position, which getView stores; it decides
					// between the weekend red and the normal dark text.
					int pos = (Integer) select_start_tv.getTag();
					// In the Sunday-first grid, columns 0 and 6 are weekends; for example pos 7
					// gives 7 % 7 == 0 and pos 13 gives 14 % 7 == 0, so both are red.
					if (pos % 7 == 0 || (pos > 0 && (pos + 1) % 7 == 0)) {
						select_start_tv.setTextColor(Color.parseColor("#f42d15"));
					} else {
						select_start_tv.setTextColor(Color.parseColor("#303030"));
					}
				}
				if (select_end_tv != null) {
					select_end_tv.setSelected(false);
					int pos = (Integer) select_end_tv.getTag();
					if (pos % 7 == 0 || (pos > 0 && (pos + 1) % 7 == 0)) {
						select_end_tv.setTextColor(Color.parseColor("#f42d15"));
					} else {
						select_end_tv.setTextColor(Color.parseColor("#303030"));
					}
				}
				if (start_indicater != null) {
					start_indicater.setVisibility(View.INVISIBLE);
				}
				if (end_indicater != null) {
					end_indicater.setVisibility(View.INVISIBLE);
				}
				isSelectStart = isSelectEnd = false;
				start = end = 0;
			}
		});
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Updates the title for the month the page shows, and hides the previous button on
				// page 0 because no lower position exists.
				int posOffset = initOffset(position);
				String currentYearAndMonth = getCurrentYearAndMonth(posOffset);
				time.setText(currentYearAndMonth);

				if (position == 0) {
					previous.setVisibility(View.INVISIBLE);
					previous.setEnabled(false);
				} else {
					previous.setVisibility(View.VISIBLE);
					previous.setEnabled(true);
				}

				currentItem = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		Intent intent = this.getIntent();
		from_where = intent.getIntExtra("from_where", 0);
		if (from_where == 1) {
			// 1073741823 maps to offset 0 in initOffset, which leaves about a billion months
			// reachable in each direction.
			currentItem = Integer.MAX_VALUE / 2;
		} else if (from_where == 2) {
			currentItem = 0;
			// The pager is already at page 0, so the first page's title and the hidden previous
			// button are set here directly.
			previous.setVisibility(View.INVISIBLE);
			previous.setEnabled(false);
			String currentYearAndMonth = getCurrentYearAndMonth(0);
			time.setText(currentYearAndMonth);
		}
		viewPager.setCurrentItem(currentItem);
	}

	/**
	 * Turns a pager position into a month offset from today; in mode 1, position 1073741825 gives
	 * +2, and in mode 2, position 3 gives +3.
	 */
	private int initOffset(int position) {
		int offset = 0;
		if (from_where == 1) {
			offset = position - Integer.MAX_VALUE / 2;
		} else if (from_where == 2) {
			offset = position;
		}
		return offset;
	}

	/**
	 * Builds the cells of a Sunday-first grid: blank leading cells, one cell per day, then blank
	 * cells that complete the last week. Only the current month (offset 0) marks days before today
	 * as not enabled and labels today "今天". For other months start stays 0, so every day is
	 * enabled. The month is stored 0-based, as Calendar gives it.
	 */
	private List<DateInfo> initDates(int offset) {
		List<DateInfo> list = new ArrayList<DateInfo>();
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, offset);
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		int start = 0;
		if (offset == 0) {
			start = calendar.get(Calendar.DAY_OF_MONTH);
		}
		// DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives the number of blank cells before the
		// 1st; a month starting on Wednesday (4) gets 3.
		int dayOfTheFirst = getDayOfWeekInMonth(currentYear, currentMonth) - 1; // 0表示是从星期日开始。
		int daysInTheMonth = getDaysOfMonth(currentYear, currentMonth);
		for (int i = 0; i < dayOfTheFirst; i++) {
			DateInfo dateInfo = new DateInfo("", "", "", false);
			list.add(dateInfo);
		}
		for (int i = 0; i < daysInTheMonth; i++) {
			if ((i + 1) < start) {
				DateInfo dateInfo = new DateInfo(currentYear + "", currentMonth + "", (i + 1) + "", false);
				list.add(dateInfo);
			} else if ((i + 1) == start) {
				DateInfo dateInfo = new DateInfo(currentYear + "", currentMonth + "", (i + 1) + "", true);
				dateInfo.today = "今天";
				list.add(dateInfo);
			} else {
				DateInfo dateInfo = new DateInfo(currentYear + "", currentMonth + "", (i + 1) + "", true);
				list.add(dateInfo);
			}
		}
		// Pads to a multiple of 7; 3 blanks plus 31 days is 34 cells, 34 % 7 = 6, so 1 trailing
		// blank is added, making 35.
		if ((dayOfTheFirst + daysInTheMonth) % 7 != 0) {
			for (int i = 0; i < 7 - (dayOfTheFirst + daysInTheMonth) % 7; i++) {
				DateInfo dateInfo = new DateInfo("", "", "", true);
				list.add(dateInfo);
			}
		}
		return list;
	}

	private String getCurrentYearAndMonth(int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, offset);
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		// Calendar months are 0-based, so 1 is added for display; MONTH 0 shows as "1月".
		return currentYear + "年" + (currentMonth + 1) + "月";
	}

	/**
	 * Returns 1 to 7 (Sunday to Saturday) for the first day of the given month.
	 */
	private int getDayOfWeekInMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, 1);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	private int getDaysOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// roll changes only the date field and wraps within the month, so going back one from day
		// 1 lands on the last day; a 30-day month gives 30.
		c.roll(Calendar.DATE, -1);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Pager over effectively endless positions; each page's grid is built fresh from its month
	 * offset when the page is instantiated.
	 */
	class MyPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(DatePickerActivity.this).inflate(R.layout.viewpager_item, container,
					false);
			GridView gridView = (GridView) view.findViewById(R.id.gridView);
			int offset = initOffset(position);
			List<DateInfo> dates = initDates(offset);
			MyGridAdapter gridAdapter = new MyGridAdapter(dates);
			gridView.setAdapter(gridAdapter);
			container.addView(view);
			return view;
		}

	}

	class MyGridAdapter extends BaseAdapter {

		List<DateInfo> list = null;

		public MyGridAdapter(List<DateInfo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the cached holder when a view is recycled. The text is "今天" for today and the day
		 * number otherwise, and the colour is set by weekend column. The cell is marked when its
		 * date equals start or end, and the marked view is recorded so that clearing can still
		 * find it after the page is rebuilt.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(DatePickerActivity.this).inflate(R.layout.gridview_item, parent,
						false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final DateInfo dateInfo = list.get(position);
			String dateText = dateInfo.today;
			if (!TextUtils.isEmpty(dateText)) {
				viewHolder.date.setText(dateText);
			} else {
				viewHolder.date.setText(dateInfo.day);
			}
			if (!(position % 7 == 0 || (position > 0 && (position + 1) % 7 == 0))) {
				viewHolder.date.setTextColor(Color.parseColor("#303030"));
			} else {
				viewHolder.date.setTextColor(Color.parseColor("#f42d15"));
			}
			// Disabled days are greyed only in mode 2; in other modes they keep their normal
			// colour but still ignore clicks.
			if (dateInfo.isEnble == false) {
				if (from_where == 2) {
					viewHolder.date.setTextColor(Color.parseColor("#22000000"));
				}
			}
			// 处理开始结束时间。
			if (!TextUtils.isEmpty(dateInfo.day)) {
				// start is local midnight of the chosen day, built from year - 1900 and a 0-based
				// month; it is split back the same way to compare with the cell's strings, whose
				// month is also 0-based.
				if (start > 0) {
					Date date = new Date(start);
					int year = date.getYear() + 1900;
					int month = date.getMonth();
					int day = date.getDate();
					if (year == Integer.valueOf(dateInfo.year) && month == Integer.valueOf(dateInfo.month)
							&& day == Integer.valueOf(dateInfo.day)) {
						viewHolder.date.setSelected(true);
						viewHolder.date.setTextColor(Color.WHITE);
						viewHolder.indicater.setText("开始");
						viewHolder.indicater.setVisibility(View.VISIBLE);
						select_start_tv = viewHolder.date;
						start_indicater = viewHolder.indicater;
					}
				}
				if (end > 0) {
					Date date = new Date(end);
					int year = date.getYear() + 1900;
					int month = date.getMonth();
					int day = date.getDate();
					if (year == Integer.valueOf(dateInfo.year) && month == Integer.valueOf(dateInfo.month)
							&& day == Integer.valueOf(dateInfo.day)) {
						viewHolder.date.setSelected(true);
						viewHolder.date.setTextColor(Color.WHITE);
						viewHolder.indicater.setText("结束");
						viewHolder.indicater.setVisibility(View.VISIBLE);
						select_end_tv = viewHolder.date;
						end_indicater = viewHolder.indicater;
					}
				}
			}

			final TextView tv = viewHolder.date;
			final TextView indicater = viewHolder.indicater;
			// Read by the clear action to restore the right colour.
			tv.setTag(position);
			if (TextUtils.isEmpty(dateInfo.day)) {
				// Blank padding cells have no day, so their root is disabled.
				viewHolder.root.setEnabled(false);
			} else {
				viewHolder.root.setEnabled(true);
			}
			// Tapping an unselected day with no start makes it the start. Tapping an unselected
			// day when only a start exists makes it the end, if it is later. Tapping the start
			// while there is no end clears the start. Tapping the end while both exist clears only
			// the end. Tapping an unselected day when both exist does nothing.
			viewHolder.root.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Past days of the current month have isEnble false and ignore clicks in every
					// mode.
					if (dateInfo.isEnble == true) {
						if (tv.isSelected()) { // 点击之前是选中的
							// 如果只选择了开始时间。
							if (isSelectStart && !isSelectEnd) {
								tv.setSelected(false);
								if (position % 7 == 0 || (position > 0 && (position + 1) % 7 == 0)) {
									tv.setTextColor(Color.parseColor("#f42d15"));
								} else {
									tv.setTextColor(Color.parseColor("#303030"));
								}
								indicater.setVisibility(View.INVISIBLE);
								isSelectStart = false;
								start = 0;
								select_start_tv = null;
								start_indicater = null;
							} else if (isSelectStart && isSelectEnd) { // 说明已经选中开始时间和结束时间了。
								DateInfo dateInfo = list.get(position);
								int year = Integer.valueOf(dateInfo.year);
								int month = Integer.valueOf(dateInfo.month);
								int day = Integer.valueOf(dateInfo.day);
								// Date(year, month, day) takes the year as an offset from 1900, and
								// getYear() returns that offset, hence the 1900 on both sides.
								long time = new Date(year - 1900, month, day).getTime();
								// While an end is set, only the end cell can be unselected, so the
								// start can't be removed before the end.
								if (time == end) { // 说明点击的是结束时间。
									tv.setSelected(false);
									if (position % 7 == 0 || (position > 0 && (position + 1) % 7 == 0)) {
										tv.setTextColor(Color.parseColor("#f42d15"));
									} else {
										tv.setTextColor(Color.parseColor("#303030"));
									}
									isSelectEnd = false;
									end = 0;
									indicater.setVisibility(View.INVISIBLE);
									select_end_tv = null;
									end_indicater = null;
								}
							}
						} else if (!isSelectStart) {
							tv.setSelected(true);
							tv.setTextColor(Color.WHITE);
							isSelectStart = true;
							indicater.setText("开始");
							indicater.setVisibility(View.VISIBLE);
							// 获取选中的开始时间。
							DateInfo dateInfo = list.get(position);
							int year = Integer.valueOf(dateInfo.year);
							int month = Integer.valueOf(dateInfo.month);
							int day = Integer.valueOf(dateInfo.day);
							start = new Date(year - 1900, month, day).getTime();
							select_start_tv = tv;
							start_indicater = indicater;
						} else if (isSelectStart && !isSelectEnd) { // 已经选择了开始时间，开始选择结束时间。

							// 获取选中的结束时间。
							DateInfo dateInfo = list.get(position);
							int year = Integer.valueOf(dateInfo.year);
							int month = Integer.valueOf(dateInfo.month);
							int day = Integer.valueOf(dateInfo.day);
							long time = new Date(year - 1900, month, day).getTime();
							// The comparison is <=, so picking the same day as the start is also
							// refused and the range always covers at least two days.
							if (time <= start) {
								Toast.makeText(DatePickerActivity.this, "结束时间不能早于开始时间", Toast.LENGTH_SHORT)
										.show();
							} else {
								tv.setSelected(true);
								tv.setTextColor(Color.WHITE);
								isSelectEnd = true;
								indicater.setText("结束");
								indicater.setVisibility(View.VISIBLE);
								end = time;
								select_end_tv = tv;
								end_indicater = indicater;
							}
						}

					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the cell's child views so recycled views skip findViewById.
	 */
	class ViewHolder {
		TextView date;
		TextView indicater;
		LinearLayout root;
		View v;

		public ViewHolder(View v) {
			this.v = v;
			date = (TextView) v.findViewById(R.id.date);
			indicater = (TextView) v.findViewById(R.id.indicater);
			root = (LinearLayout) v.findViewById(R.id.root);
		}
	}

	/**
	 * One grid cell; year, month and day are empty strings for padding cells, the month is
	 * 0-based, and isEnble is false for leading blanks and past days of the current month.
	 */
	class DateInfo {
		String year;
		String month;
		String day;
		String today; // 今天要显示的字符串。
		boolean isEnble;

		public DateInfo(String year, String month, String day, boolean isEnble) {
			this.year = year;
			this.month = month;
			this.day = day;
			this.isEnble = isEnble;
		}
	}

	TextView select_tv;
	LinearLayout back;

	// 开始时间
	TextView select_start_tv;
	/**
	 * Local-midnight milliseconds of the chosen start day, or 0 when none is chosen; end works the
	 * same way.
	 */
	long start;
	boolean isSelectStart;
	TextView start_indicater;
	// 结束时间
	TextView select_end_tv;
	long end;
	boolean isSelectEnd;
	TextView end_indicater;

	TextView ok;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.previous:
			// The field is changed before the call; onPageSelected then stores the same position,
			// which keeps the two in step.
			viewPager.setCurrentItem(--currentItem, true);
			break;
		case R.id.future:
			viewPager.setCurrentItem(++currentItem, true);
			break;
		case R.id.ok:
			if (!isSelectStart) {
				Toast.makeText(this, "开始时间未选择", Toast.LENGTH_SHORT).show();
			} else if (!isSelectEnd) {
				Toast.makeText(this, "结束时间未选择", Toast.LENGTH_SHORT).show();
			} else {
				Date startDate = new Date(start);
				int year = startDate.getYear() + 1900;
				// Converted to 1-based with no zero padding, so month index 2 and day 5 end in
				// "-3-5".
				int month = startDate.getMonth() + 1;
				int day = startDate.getDate();
				String start_time = year + "-" + month + "-" + day;
				Date endDate = new Date(end);
				year = endDate.getYear() + 1900;
				month = endDate.getMonth() + 1;
				day = endDate.getDate();
				String end_time = year + "-" + month + "-" + day;
				Intent data = new Intent();
				// The raw millisecond values go under "start" and "end" alongside the formatted
				// strings.
				data.putExtra("start", start);
				data.putExtra("end", end);
				data.putExtra(START_TIME, start_time);
				data.putExtra(END_TIME, end_time);
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		default:
			break;
		}

	}

}
