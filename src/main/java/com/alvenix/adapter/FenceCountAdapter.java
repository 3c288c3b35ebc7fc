/*
 * Shows, in item_fence_count rows, how many enter and how many leave events were recorded for each
 * fence. getView walks every target of the fence and every action of that target. It counts
 * actions whose isEnter is true as entries and all others as exits, then writes both totals
 * through the same localized format string.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.dto.FenceCountActData;
import com.alvenix.dto.FenceCountTargetsData;
import com.alvenix.dto.FenceData;

import java.util.List;

public class FenceCountAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<FenceData> fenceDatas;
	Context context;

	public FenceCountAdapter(Context context, List<FenceData> fenceDatas) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.fenceDatas = fenceDatas;
	}

	@Override
	public int getCount() {
		return fenceDatas == null ? 0 : fenceDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return fenceDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The counters are locals that start at zero on every bind, so totals never carry over
		// between rows.
		int in = 0;
		int out = 0;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_fence_count, null);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
			viewHolder.inTextView = (TextView) convertView.findViewById(R.id.inTextView);
			viewHolder.outTextView = (TextView) convertView.findViewById(R.id.outTextView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FenceData fenceInfo = fenceDatas.get(position);
		if (fenceInfo != null && !TextUtils.isEmpty(fenceInfo.getName())) {
			viewHolder.nameTextView.setText(fenceInfo.getName());
		} else {
			viewHolder.nameTextView.setText("");
		}

		// For example, targets with actions [enter, leave] and [enter] give in 2 and out 1.
		for (FenceCountTargetsData fenceCountTargetsData : fenceInfo.getFenceCountTargetsDatas()) {
			for (FenceCountActData fenceCountActData : fenceCountTargetsData.getFenceCountActDatas()) {
				if (fenceCountActData.isEnter()) {
					in++;
				} else {
					out++;
				}
			}
		}

		// Both totals use fence_count_target_number; only the inserted number differs.
		viewHolder.inTextView.setText(String.format(context.getString(R.string.fence_count_target_number), in + ""));
		viewHolder.outTextView.setText(String.format(context.getString(R.string.fence_count_target_number), out + ""));
		return convertView;
	}

	class ViewHolder {
		TextView nameTextView, inTextView, outTextView;
	}
}
