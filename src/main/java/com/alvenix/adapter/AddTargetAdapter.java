/*
 * Binds a list of Target objects to rows of the move_target_children_item layout. getView inflates
 * a row once, caches its three child views in a ViewHolder stored as the row's tag, and sets name,
 * icon and check image again on every call. The first position is a special entry that shows a
 * fixed add icon instead of a target icon and check state.
 */
package com.alvenix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.app.Consts;
import com.alvenix.dto.Target;

import java.util.List;

public class AddTargetAdapter extends BaseAdapter {

	/**
	 * Holds one row's child views after the first lookup, so a recycled row skips findViewById.
	 */
	class ViewHolder {
		private ImageView group_children_item_check_iv;
		private ImageView group_children_item_icon_iv;
		private TextView group_children_item_tv;
	}

	List<Target> targets;

	public AddTargetAdapter(List<Target> targets) {
		this.targets = targets;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the widget shows no rows instead of failing.
		return targets == null ? 0 : targets.size();
	}

	@Override
	public Object getItem(int position) {
		return targets.get(position);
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.move_target_children_item, null);
			viewHolder.group_children_item_tv = (TextView) convertView.findViewById(R.id.group_children_item_tv);
			viewHolder.group_children_item_check_iv = (ImageView) convertView.findViewById(R.id.group_children_item_check_iv);
			viewHolder.group_children_item_icon_iv = (ImageView) convertView.findViewById(R.id.group_children_item_icon_iv);
			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.group_children_item_tv.setText(targets.get(position).getName());
		// Position 0 always gets the add_target drawable. Other rows map the target's icon key
		// through Consts and pick the checked or normal box from isSelect.
		if (position == 0) {
			viewHolder.group_children_item_icon_iv.setImageResource(R.drawable.add_target);
		} else {
			viewHolder.group_children_item_icon_iv.setImageResource(Consts.getSrcHeadFromKey(targets.get(position).getIcon()));
			if (targets.get(position).isSelect()) {
				viewHolder.group_children_item_check_iv.setImageResource(R.drawable.check_checked);
			} else {
				viewHolder.group_children_item_check_iv.setImageResource(R.drawable.check_normal);
			}
		}

		return convertView;
	}

}
