/*
 * Lists LowPowerGroupData groups, one row per target. Each row shows the target's name, gray icon
 * and serial number, plus the time and address of the last entry in its low-power record list.
 * Every row also holds a nested ListView fed by a new DisassemblyChildAdapter over that same
 * record list. The open button toggles the nested list between shown and hidden and swaps its own
 * icon to match. Rows reuse a ViewHoder kept in the view tag.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.app.Consts;
import com.alvenix.dto.LowPowerGroupData;
import com.alvenix.utils.TimeProcess;

import java.util.List;

public class DisassemblyAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<LowPowerGroupData> demolitionList;
	Context context;

	public DisassemblyAdapter(Context context, List<LowPowerGroupData> demolitionList) {
		this.inflater = LayoutInflater.from(context);
		this.demolitionList = demolitionList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return demolitionList.size();
	}

	@Override
	public Object getItem(int position) {
		return demolitionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the click listener below can reach this row's views.
		final ViewHoder hoder;
		if (convertView == null) {
			hoder = new ViewHoder();
			convertView = inflater.inflate(R.layout.item_disassembly, null);
			hoder.disassemblyChildListView = (ListView) convertView.findViewById(R.id.disassemblyChildListView);
			hoder.openImageView = (ImageView) convertView.findViewById(R.id.openImageView);
			hoder.iv_car = (ImageView) convertView.findViewById(R.id.iv_car);
			hoder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
			hoder.termIdTextView = (TextView) convertView.findViewById(R.id.termIdTextView);
			hoder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
			hoder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHoder) convertView.getTag();
		}

		LowPowerGroupData demoLition = demolitionList.get(position);

		if (TextUtils.isEmpty(demoLition.getTarget().getName()))
			hoder.nameTextView.setText("");
		else
			hoder.nameTextView.setText(demoLition.getTarget().getName());

		// A missing target or icon key falls back to the gray icon for an empty key.
		if (demoLition.getTarget() != null && demoLition.getTarget().getIcon() != null) {
			hoder.iv_car.setImageResource(Consts.getGraySrcFromKey(demoLition.getTarget().getIcon()));
		} else {
			hoder.iv_car.setImageResource(Consts.getGraySrcFromKey(""));
		}

		// Stays empty when termId is empty.
		String car_id = "";
		if (!TextUtils.isEmpty(demoLition.getTarget().getTermId())) {
			car_id = demoLition.getTarget().getTermId();
		}
		hoder.termIdTextView.setText(String.format(context.getString(R.string.serial_num), car_id));

		// The last element of the list supplies both the time and the address, and every hyphen in
		// the formatted time becomes a slash. With no records, both lines keep their label with an
		// empty value.
		if (demoLition.getLowPowerDatas().size() > 0) {
			String time = TimeProcess.toTime(demoLition.getLowPowerDatas().get(demoLition.getLowPowerDatas().size() - 1).getTime())
					.replace("-", "/");
			hoder.timeTextView.setText(String.format(context.getString(R.string.create_time), time));

			String adress = demoLition.getLowPowerDatas().get(demoLition.getLowPowerDatas().size() - 1).getAdress();
			if (!TextUtils.isEmpty(adress)) {
				hoder.tv_address.setText(String.format(context.getString(R.string.adress), adress));
			} else {
				hoder.tv_address.setText(String.format(context.getString(R.string.adress), ""));
			}
		} else {
			hoder.timeTextView.setText(String.format(context.getString(R.string.create_time), ""));
			hoder.tv_address.setText(String.format(context.getString(R.string.adress), ""));
		}
		// A new child adapter is attached on each bind, so a recycled row shows the current
		// group's records and not those of its previous position.
		hoder.disassemblyChildListView.setAdapter(new DisassemblyChildAdapter(context, demoLition.getLowPowerDatas(), demoLition));
		// The listener is replaced on each bind. A visible child list is hidden and shows
		// icon_open; any other state makes it visible and shows totop_iv.
		hoder.openImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hoder.disassemblyChildListView.getVisibility() == View.VISIBLE) {
					hoder.disassemblyChildListView.setVisibility(View.GONE);
					hoder.openImageView.setImageResource(R.drawable.icon_open);
				} else {
					hoder.disassemblyChildListView.setVisibility(View.VISIBLE);
					hoder.openImageView.setImageResource(R.drawable.totop_iv);
				}
			}
		});
		return convertView;
	}

	class ViewHoder {
		ImageView openImageView, iv_car;

		TextView nameTextView, timeTextView, termIdTextView, tv_address;
		ListView disassemblyChildListView;
	}
}
