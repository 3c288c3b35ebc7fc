/*
 * Fills a list with the fence-crossing records of one tracked target, with one row for each record
 * in that target's activity list. Every row repeats the same target name, serial and gray icon,
 * all taken from the single FenceCountTargetsData given to the constructor. Each row then shows
 * that record's own entry or exit icon and its formatted time. The count field of the shared row
 * layout is hidden here, and rows are recycled through a ViewHolder kept as the view tag.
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

public class FenceCountTargetActAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	/**
	 * Single target whose name, serial and icon appear on every row, and whose activity list
	 * supplies the rows themselves.
	 */
	FenceCountTargetsData fenceCountTargetsData;
	
	public FenceCountTargetActAdapter(
			Context context, FenceCountTargetsData fenceCountTargetsData){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.fenceCountTargetsData = fenceCountTargetsData; 
	}
	
	@Override
	public int getCount() {
		return fenceCountTargetsData.getFenceCountActDatas().size();
	}

	@Override
	public Object getItem(int position) {
		return fenceCountTargetsData.getFenceCountActDatas().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated and its child views are looked up once; recycled rows reuse the
		// holder stored in the tag, so every field below must be set on each call or a recycled
		// row keeps the previous record's values.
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
		
		FenceCountActData  fenceCountActData = fenceCountTargetsData.getFenceCountActDatas().get(position);

		// The serial text is tied to the name check: a target that has a serial but an empty name
		// shows "(serial: )" with nothing after the colon.
		if (fenceCountTargetsData != null && fenceCountTargetsData.getTarget() != null && !TextUtils.isEmpty(fenceCountTargetsData.getTarget().getName())) {
			viewHolder.nameTextView.setText(fenceCountTargetsData.getTarget().getName());
			viewHolder.termIdTextView.setText("(" + context.getString(R.string.serial) + ": " + fenceCountTargetsData.getTarget().getTermId() + ")");
		} else {
			viewHolder.nameTextView.setText("");
			viewHolder.termIdTextView.setText("(" + context.getString(R.string.serial) + ": )");
		}
		
		if (fenceCountActData != null && fenceCountTargetsData.getTarget() != null) {
			viewHolder.logoImageView.setImageResource(Consts.getGraySrcFromKey(fenceCountTargetsData.getTarget().getIcon()));
		} else {
			viewHolder.logoImageView.setImageResource(Consts.getGraySrcFromKey(""));
		}
	
		// isEnter true picks the inside-fence icon, and false picks the outside one.
		if (fenceCountActData.isEnter() == true) {
			viewHolder.fence_status.setImageResource(R.drawable.fence_in);
		} else {
			viewHolder.fence_status.setImageResource(R.drawable.fence_out);
		}
		// Hidden because each row is a single record; the target-list adapter uses the same layout
		// and shows a record count in this field.
		viewHolder.numberTextView.setVisibility(View.GONE);
		// The fence_act_time string is a format pattern that receives the record time as converted
		// by TimeProcess.toTime.
		viewHolder.timeTextView.setText(String.format(context.getString(R.string.fence_act_time), TimeProcess.toTime(fenceCountActData.getActiveTime())));
	
	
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
