/*
 * Supplies a list view with four fixed rows of notice text, using no data source. getView inflates
 * the row layout only when no recycled row is offered. It caches the row's five child views in a
 * ViewHolder stored as the view's tag, and on reuse reads the holder back from the tag instead of
 * searching again. It then fills the cached views with hard-coded strings chosen by position.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eeye.momo.R;

public class InformationViewpagerListviewAdapter2 extends BaseAdapter {
	/**
	 * Used only to obtain the LayoutInflater in getView.
	 */
	private Context mcontext;

	public InformationViewpagerListviewAdapter2(Context context) {
		mcontext = context;

	}

	@Override
	public int getCount() {
		// The count is fixed at four, matching the position branches 0 to 3 in getView.
		return 4;
	}

	@Override
	public Object getItem(int position) {
		// There are no backing item objects, so every position returns null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Each id is the position itself, so row 2 has id 2.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A null convertView means the list has no recycled row to offer, so a new one is inflated
		// and its views are looked up once.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			// The row is inflated without a parent, so it is not attached here; the list view
			// attaches the returned row.
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.information_viewpager_lilstview_item2, null);
			mViewHolder.iv_read = (ImageView) convertView
					.findViewById(R.id.iv_read);
			mViewHolder.tv_important_type = (TextView) convertView
					.findViewById(R.id.tv_important_type);
			mViewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			mViewHolder.tv_information_type = (TextView) convertView
					.findViewById(R.id.tv_information_type);
			mViewHolder.tv_information_detail = (TextView) convertView
					.findViewById(R.id.tv_information_detail);
			// Storing the holder as the tag lets later calls that receive this recycled row skip
			// the findViewById lookups.
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Each position from 0 to 3 sets its own fixed strings. Only rows 0 and 1 make the read
		// icon visible, and only row 2 sets a text color.
		if (position == 0) {
			mViewHolder.iv_read.setVisibility(View.VISIBLE);
			mViewHolder.tv_important_type.setText("[提醒]");
			mViewHolder.tv_information_type.setText("新年祝福");
			mViewHolder.tv_time.setText("16/2/13");
			mViewHolder.tv_information_detail
					.setText("新的一年祝大家财源滚滚新的一年祝大家财源滚滚新的一年祝大家财源滚滚");
		}
		if (position == 1) {
			mViewHolder.iv_read.setVisibility(View.VISIBLE);
			mViewHolder.tv_important_type.setText("[提醒]");
			mViewHolder.tv_information_type.setText("服务费");
			mViewHolder.tv_time.setText("16/2/13");
			mViewHolder.tv_information_detail.setText("尊敬的用户，您的服务费月不足。请及时缴纳。");
		}
		if (position == 2) {
			mViewHolder.tv_important_type.setText("[提醒]");
			mViewHolder.tv_important_type.setTextColor(Color.BLACK);
			mViewHolder.tv_information_type.setText("新年祝福");
			mViewHolder.tv_time.setText("16/2/13");
			mViewHolder.tv_information_detail
					.setText("新的一年祝大家财源滚滚新的一年祝大家财源滚滚新的一年祝大家财源滚滚");
		}
		if (position == 3) {
			mViewHolder.tv_important_type.setText("[提醒]");
			mViewHolder.tv_information_type.setText("服务费");
			mViewHolder.tv_time.setText("16/2/13");
			mViewHolder.tv_information_detail.setText("尊敬的用户，您的服务费月不足。请及时缴纳。");
		}

		return convertView;
	}

	/**
	 * Holds one row's child views so they are looked up only when that row is inflated.
	 */
	public class ViewHolder {
		private ImageView iv_read;
		private TextView tv_important_type;
		private TextView tv_information_type;
		private TextView tv_time;
		private TextView tv_information_detail;

	}

}
