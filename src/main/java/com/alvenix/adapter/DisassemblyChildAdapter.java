/*
 * Binds the Record list of one LowPowerGroupData to item_disassembly_child rows inside a group
 * row's nested list. Each row shows the record's formatted time and keeps the duration layout
 * hidden. Tapping its map icon opens ShareShowActivity with the record's track id, the group's
 * target id and the record's date.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.activity.ShareShowActivity;
import com.alvenix.dto.LowPowerGroupData;
import com.alvenix.dto.Record;
import com.alvenix.utils.TimeProcess;

import java.util.List;

public class DisassemblyChildAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<Record> recordList;
	Context context;
	/**
	 * The owning group, read only for the target id when a row's map icon is tapped.
	 */
	LowPowerGroupData demoLition;

	public DisassemblyChildAdapter(Context context, List<Record> recordList, LowPowerGroupData demoLition) {
		this.inflater = LayoutInflater.from(context);
		this.recordList = recordList;
		this.context = context;
		this.demoLition = demoLition;
	}

	@Override
	public int getCount() {
		return recordList.size();
	}

	@Override
	public Object getItem(int position) {
		return recordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder hoder;
		if (convertView == null) {
			hoder = new ViewHoder();
			convertView = inflater.inflate(R.layout.item_disassembly_child, null);
			hoder.warn_startTime = (TextView) convertView.findViewById(R.id.warn_startTime);
			hoder.warn_durationTime = (TextView) convertView.findViewById(R.id.warn_durationTime);
			hoder.warn_durationTime_ll = (LinearLayout) convertView.findViewById(R.id.warn_durationTime_ll);
			hoder.mapImageView = (ImageView) convertView.findViewById(R.id.mapImageView);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHoder) convertView.getTag();
		}
		final Record record = recordList.get(position);
		// time
		String time = TimeProcess.toTime(record.getTime()).replace("-", "/");
		hoder.warn_startTime.setText(time);
		// Duration is not shown for these records, so its whole layout is hidden on every bind.
		hoder.warn_durationTime_ll.setVisibility(View.GONE);

		hoder.mapImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ShareShowActivity.class);
				intent.putExtra("trkId", record.getTrkId());
				intent.putExtra("myTarget", demoLition.getTarget().getTargetId());
				// trkDate is the first ten characters of toTime's output, taken before any
				// hyphen-to-slash change. The formatted time must therefore be at least ten
				// characters long.
				intent.putExtra("trkDate", TimeProcess.toTime(record.getTime()).subSequence(0, 10));
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHoder {
		TextView warn_startTime, warn_durationTime;
		ImageView mapImageView;
		LinearLayout warn_durationTime_ll;
	}
}
