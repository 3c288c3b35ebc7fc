/*
 * Lets the user pick targets across groups in an expandable list. The picks are kept in bGroups, a
 * list of flag lists that matches each group's target list index for index. Each group header
 * shows the target count and a check icon that selects all or none of its targets, and its single
 * child row is a grid where each item tap flips one flag. After any change the adapter redraws and
 * calls the optional OnChangeListener, so the caller can read bGroups to see which targets are
 * selected.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.dto.Group;
import com.alvenix.view.MaxGridView;

import java.util.List;

public class MoveTargetAdapter extends BaseExpandableListAdapter {
	Context context;
	List<Group> groups;
	/**
	 * bGroups.get(g).get(t) is the selection of target t in group g. Each inner list must be as
	 * long as that group's target list, or the toggles and the check icon fall out of step.
	 */
	List<List<Boolean>> bGroups;
	int expandGroupPosition;
	OnChangeListener onChangeListener;
	public MoveTargetAdapter(Context context, List<Group> groups, List<List<Boolean>> bGroups) {
		this.context = context;
		this.groups = groups;
		this.bGroups = bGroups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getTargets().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		// A new header is inflated on every call, and convertView is not reused.
		View view = layoutInflater.inflate(R.layout.group_item, parent, false);
		TextView taget_count_tv = (TextView) view.findViewById(R.id.taget_count_tv);
		TextView taget_name_tv = (TextView) view.findViewById(R.id.taget_name_tv);
		// The map_iv slot of the shared header layout serves as the select-all check; the map
		// image set below is replaced by a check icon before the view is returned.
		ImageView selectAllImageView = (ImageView) view.findViewById(R.id.map_iv);
		ImageView indicator_iv = (ImageView) view.findViewById(R.id.indicator_iv);
		ImageView star_iv = (ImageView) view.findViewById(R.id.star_iv);
		taget_count_tv.setText("( " + (groups.get(groupPosition).getTargets().size())+ context.getString(R.string.fence_target_number)+" )");
		taget_name_tv.setText(groups.get(groupPosition).getName());
		selectAllImageView.setImageResource(R.drawable.map);
		
		if (groups.get(groupPosition).isFollow()) {
			star_iv.setImageResource(R.drawable.star_pressed);
		} else {
			star_iv.setImageResource(R.drawable.star_normal);
		}

		if (isExpanded) {
			indicator_iv.setImageResource(R.drawable.indicator_open);
		} else {
			indicator_iv.setImageResource(R.drawable.indicator_close);
		}

		// toggles between selecting all targets of the group and none
		selectAllImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the flags at click time, not at bind time. Example: flags [true, false,
				// true] are not all set, so all become true; flags [true, true] all become false.
				boolean isAllSelect = true;
				List<Boolean> bTargets = bGroups.get(groupPosition);
				for (int i = 0; i < bTargets.size(); i++) {
					if (!bTargets.get(i)) {
						isAllSelect = false;
						break;
					}
				}
				
				if (isAllSelect) {
					for (int i = 0; i < bTargets.size(); i++) {
						bTargets.set(i, false);
					}
				} else {
					for (int i = 0; i < bTargets.size(); i++) {
						bTargets.set(i, true);
					}
				}
				notifyDataSetChanged();
				if (onChangeListener != null) {
					onChangeListener.change();
				}
			}
		});
		
		// An empty group leaves isAllSelect true, which is why the size check comes first and
		// shows the unchecked icon.
		boolean isAllSelect = true;
		List<Boolean> bTargets = bGroups.get(groupPosition);
		for (int i = 0; i < bTargets.size(); i++) {
			if (!bTargets.get(i)) {
				isAllSelect = false;
				break;
			}
		}
		if (bTargets.size() == 0) {
			selectAllImageView.setImageResource(R.drawable.check_normal);
		} else 	if (isAllSelect) {
			selectAllImageView.setImageResource(R.drawable.check_checked);
		} else {
			selectAllImageView.setImageResource(R.drawable.check_normal);
		}
		
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.group_children, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The grid adapter receives the same flag list that the click handler below changes, so
		// redrawing reflects each toggle.
		viewHolder.gridView
				.setAdapter(new MoveTargetChildrenAdapter(groups.get(groupPosition)
						.getTargets(), bGroups.get(groupPosition)));

		viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Flips the flag at the tapped grid position, which equals the target's index in
				// the group.
				bGroups.get(groupPosition).set(position, !bGroups.get(groupPosition).get(position));
				notifyDataSetChanged();
				if (onChangeListener != null) {
					onChangeListener.change();
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class ViewHolder {
		public GridView gridView;

		public ViewHolder(View v) {
			gridView = (MaxGridView) v.findViewById(R.id.group_children_gv);
		}

	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		// Records the index of the group expanded last.
		expandGroupPosition = groupPosition;
	}
	
	/**
	 * Called after every selection change, whether it comes from the check icon or from a grid
	 * tap.
	 */
	public interface OnChangeListener {
		void change();
	}
	
	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}
}
