/*
 * Shows per-target work statistics for a chosen time span in count_result_item rows. The
 * constructor turns the start and end strings into a day count once, through DateUtlis.getDay.
 * getView then sums each target's WorkData entries into whole hours and boot counts. It divides
 * these by the number of entries and by the day count, and formats each average through
 * FormatUtils.getD1. A target with no WorkData shows zero for all three figures.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.app.Consts;
import com.alvenix.dto.Target;
import com.alvenix.dto.WorkData;
import com.alvenix.utils.DateUtlis;
import com.alvenix.utils.FormatUtils;

import java.util.List;

public class CountResultAdapter extends BaseAdapter {
	FormatUtils formatUtils = new FormatUtils();
	private List<Target> targets;
	Context context;
	private String startTime;
	private String endTime;
	/**
	 * Number of days in the span, used to divide the hour total for the per-day figure. It is set
	 * once in the constructor, so a different span needs a new adapter.
	 */
	int day = 1;

	public CountResultAdapter(Context context, List<Target> targets, String startTime, String endTime) {
		this.targets = targets;
		this.context = context;
		this.startTime = startTime;
		this.endTime = endTime;
		day = DateUtlis.getDay(startTime, endTime);
	}

	@Override
	public int getCount() {
		return targets.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		private TextView target_name_tv;
		private TextView term_id_tv;
		private TextView count_result1_tv;
		private TextView count_result2_tv;
		private TextView count_result3_tv;
		private ImageView icon_iv;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.count_result_item, parent, false);
			viewHolder.target_name_tv = (TextView) view.findViewById(R.id.target_name_tv);
			viewHolder.term_id_tv = (TextView) view.findViewById(R.id.term_id_tv);
			viewHolder.count_result1_tv = (TextView) view.findViewById(R.id.count_result1_tv);
			viewHolder.count_result2_tv = (TextView) view.findViewById(R.id.count_result2_tv);
			viewHolder.count_result3_tv = (TextView) view.findViewById(R.id.count_result3_tv);
			viewHolder.icon_iv = (ImageView) view.findViewById(R.id.icon_iv);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.target_name_tv.setText(targets.get(position).getName());
		viewHolder.term_id_tv.setText(String.format(context.getString(R.string.serial_num), targets.get(position).getTermId()));

		List<WorkData> workDatas = targets.get(position).getWorkDatas();
		int hour = 0;
		int boot = 0;
		for (WorkData workData : workDatas) {
			hour = hour + workData.getWorkSecond();
			boot = boot + workData.getDayDatas().size();
		}
		// Integer division drops partial hours after the seconds are summed. For example, entries
		// totaling 9000 seconds give 2 hours, not 2.5.
		hour = hour / 3600;

		// An empty WorkData list would make the divisor below zero, so fixed zeros and the icon
		// for an empty key are shown instead.
		if (workDatas.size() == 0) {
			viewHolder.count_result1_tv.setText(String.format(context.getString(R.string.work_month), "0"));
			viewHolder.count_result2_tv.setText(String.format(context.getString(R.string.work_day), "0"));
			viewHolder.count_result3_tv.setText(String.format(context.getString(R.string.boot), "0"));
			viewHolder.icon_iv.setImageResource(Consts.getGraySrcFromKey(""));
		} else {
			// Averages use the truncated hour total. With 2 hours over 3 entries the month figure
			// is 2/3, and the boot figure divides the total day records by the same entry count.
			viewHolder.count_result1_tv.setText(String.format(context.getString(R.string.work_month), formatUtils.getD1(hour * 1.0 / workDatas.size())));
			viewHolder.count_result2_tv.setText(String.format(context.getString(R.string.work_day), formatUtils.getD1(hour * 1.0 / day)));
			viewHolder.count_result3_tv.setText(String.format(context.getString(R.string.boot), formatUtils.getD1(boot * 1.0 / workDatas.size())));
			viewHolder.icon_iv.setImageResource(Consts.getGraySrcFromKey(targets.get(position).getIcon()));
		}

		return view;
	}

}
