/*
 * Adapts FenceData entries to item_fence rows showing a fence's name, its target count, enter and
 * leave alarm markers, and a shape icon with its label. getView first hides both alarm markers. It
 * then shows each one only when the fence's RegionBizRuler has the matching report with its alarm
 * flag set, and finally picks the shape icon and label from geoType. All binding runs inside one
 * try block, so an exception is printed and the row is returned with whatever was set before it.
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
import com.alvenix.dto.FenceData;

import java.util.List;

public class FenceAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<FenceData> fenceDatas;
	Context context;

	public FenceAdapter(Context context, List<FenceData> fenceDatas) {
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

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_fence, null);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
			viewHolder.numberTextView = (TextView) convertView.findViewById(R.id.numberTextView);
			viewHolder.typeTextView = (TextView) convertView.findViewById(R.id.typeTextView);
			viewHolder.logoImageView = (ImageView) convertView.findViewById(R.id.logoImageView);
			viewHolder.outImageView = (ImageView) convertView.findViewById(R.id.outImageView);
			viewHolder.inImageView = (ImageView) convertView.findViewById(R.id.inImageView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			FenceData fenceInfo = fenceDatas.get(position);
			// An empty or missing name clears the text, so a recycled row does not keep another
			// fence's name.
			if (fenceInfo != null && !TextUtils.isEmpty(fenceInfo.getName())) {
				viewHolder.nameTextView.setText(fenceInfo.getName());
			} else
				viewHolder.nameTextView.setText("");
			// The count text joins the number with a localized suffix. A null entry shows a bare
			// 0.
			if (fenceInfo != null)
				viewHolder.numberTextView.setText(fenceInfo.getTargetCnt() + context.getString(R.string.fence_target_number));
			else
				viewHolder.numberTextView.setText("0");

			if (fenceInfo != null)
				viewHolder.typeTextView.setText("" + fenceInfo.getTargetCnt());
			else
				viewHolder.typeTextView.setText("0");
			// Both markers are hidden first because rows are recycled. Without this, a marker
			// shown for an earlier fence would stay visible.
			viewHolder.outImageView.setVisibility(View.GONE);
			viewHolder.inImageView.setVisibility(View.GONE);
			// The icon shows only when the report exists and isAlm is true.
			if (fenceInfo.getRegionBizRuler() != null && fenceInfo.getRegionBizRuler().getEnterRpt() != null && fenceInfo.getRegionBizRuler().getEnterRpt().isAlm()) {
				viewHolder.inImageView.setVisibility(View.VISIBLE);
			}
			if (fenceInfo.getRegionBizRuler() != null && fenceInfo.getRegionBizRuler().getLeaveRpt() != null && fenceInfo.getRegionBizRuler().getLeaveRpt().isAlm()) {
				viewHolder.outImageView.setVisibility(View.VISIBLE);
			}
			// geoType 1 is round, 2 is rectangle, 4 is broken line, 5 is point, and any other value shows polygon.
			if (fenceInfo.getGeoType() == 1) {
				viewHolder.logoImageView.setImageResource(R.drawable.round);
				viewHolder.typeTextView.setText(R.string.round);
			} else if (fenceInfo.getGeoType() == 2) {
				viewHolder.logoImageView.setImageResource(R.drawable.rectangle);
				viewHolder.typeTextView.setText(R.string.rectangle);
			} else if (fenceInfo.getGeoType() == 4) {
				viewHolder.logoImageView.setImageResource(R.drawable.down);
				viewHolder.typeTextView.setText(R.string.broken_line);
			} else if (fenceInfo.getGeoType() == 5) {
				viewHolder.logoImageView.setImageResource(R.drawable.locus_point);
				viewHolder.typeTextView.setText(R.string.point);
			} else {
				viewHolder.logoImageView.setImageResource(R.drawable.polygon);
				viewHolder.typeTextView.setText(R.string.polygon);
			}
		} catch (Exception e) {
			// A failure while binding is only logged. The caller still gets the view, and the row
			// keeps whatever was set before the failure.
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		TextView nameTextView, numberTextView, typeTextView;
		ImageView logoImageView, outImageView, inImageView;
	}
}
