/*
 * Fills a list with one row per tracked target from a list of FenceCountTargetsData, sharing its
 * row layout with the single-target activity adapter. Each row shows the target's name, serial and
 * gray icon, and the number of fence records the target holds. It also shows the entry or exit
 * state and the time of the target's latest record, found by scanning all of its records. A null
 * list gives an empty list view, and rows are recycled through a ViewHolder kept as the view tag.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.app.Consts;
import com.alvenix.dto.FenceCountActData;
import com.alvenix.dto.FenceCountTargetsData;
import com.alvenix.utils.TimeProcess;

import java.util.List;

public class FenceCountTargetAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<FenceCountTargetsData> fenceCountTargetsDatas;
	
	public FenceCountTargetAdapter(Context context, List<FenceCountTargetsData> fenceCountTargetsDatas){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.fenceCountTargetsDatas = fenceCountTargetsDatas;
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows instead of failing.
		return fenceCountTargetsDatas == null ? 0 : fenceCountTargetsDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return fenceCountTargetsDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_fence_count_target, null);
			viewHolder.logoImageView = (ImageView) convertView.findViewById(R.id.logoImageView);
			viewHolder.fence_status = (ImageView) convertView.findViewById(R.id.fence_status);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
			viewHolder.termIdTextView = (TextView) convertView.findViewById(R.id.termIdTextView);
			viewHolder.numberTextView = (TextView) convertView.findViewById(R.id.numberTextView);
			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		FenceCountTargetsData  fenceCountTargetsData = fenceCountTargetsDatas.get(position);

		// As in the single-target adapter, a missing name also blanks the serial, so the row shows
		// "(serial: )".
		if (fenceCountTargetsData != null && fenceCountTargetsData.getTarget() != null && !TextUtils.isEmpty(fenceCountTargetsData.getTarget().getName())) {
			viewHolder.nameTextView.setText(fenceCountTargetsData.getTarget().getName());
			viewHolder.termIdTextView.setText("(" + context.getString(R.string.serial) + ": " + fenceCountTargetsData.getTarget().getTermId() + ")");
		} else {
			viewHolder.nameTextView.setText("");
			viewHolder.termIdTextView.setText("(" + context.getString(R.string.serial) + ": )");
		}
		
		// Any non-null target passes its icon key; otherwise the empty key is used.
		if (fenceCountTargetsData != null && fenceCountTargetsData.getTarget() != null) {
			viewHolder.logoImageView.setImageResource(Consts.getGraySrcFromKey(fenceCountTargetsData.getTarget().getIcon()));
		} else {
			viewHolder.logoImageView.setImageResource(Consts.getGraySrcFromKey(""));
		}
		
		// the most recent fence activity decides the shown status and time
		long time = 0;
		// These defaults remain when no record is newer than zero: with an empty record list, the
		// row shows the inside icon and a time formatted from 0.
		boolean enter = true;
		for (FenceCountActData fenceCountActData : fenceCountTargetsData.getFenceCountActDatas()) {
			// The comparison is strictly greater, so among records that share the latest time, the
			// first one wins. Example: records (100, enter) and (250, exit) leave time 250 and
			// enter false, so the outside icon is shown.
			if (fenceCountActData.getActiveTime() > time) {
				time = fenceCountActData.getActiveTime();
				enter = fenceCountActData.isEnter();
			}
		}

		if (enter == true) {
			viewHolder.fence_status.setImageResource(R.drawable.fence_in);
		} else {
			viewHolder.fence_status.setImageResource(R.drawable.fence_out);
		}
		
		// The record count is passed as text into the fence_act_number format pattern.
		viewHolder.numberTextView.setText(String.format(context.getString(R.string.fence_act_number), "" + fenceCountTargetsData.getFenceCountActDatas().size()));
		viewHolder.timeTextView.setText(String.format(context.getString(R.string.fence_act_time), TimeProcess.toTime(time)));
		
		return convertView;
	}

	class ViewHolder {
		ImageView logoImageView;
		ImageView fence_status;
		TextView nameTextView;
		TextView termIdTextView;
		TextView numberTextView;
		TextView timeTextView;
	}
}
