/*
 * Shows the user's target groups in an expandable list. Each group header carries a follow star, a
 * map button, the target count and an open or closed indicator, and its one child row is a grid of
 * the group's targets. The group list is shared with the caller and is refreshed in place from
 * TargetUitls. Grid position 0 acts as an add entry that starts either the scanner or the
 * add-target screen, other grid items open the target's share view, and a long press on a target
 * opens the move screen. Tapping the star sends a favourite-group setting to the server and, on
 * success, marks the group followed and posts an EventBus event; the map button posts an event
 * carrying the group index.
 */
package com.alvenix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dtr.zbar.scan.CaptureActivity;
import com.eeye.momo.R;
import com.alvenix.activity.AddTargetActivity;
import com.alvenix.activity.MoveTargetActivity;
import com.alvenix.activity.ShareShowActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.bdmap.TargetUitls;
import com.alvenix.dto.Group;
import com.alvenix.dto.ProfileItem;
import com.alvenix.dto.ReqAuthResult;
import com.alvenix.dto.Target;
import com.alvenix.dto.TypeResponse;
import com.alvenix.event.EventData;
import com.alvenix.utils.L;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GroupAdapter extends BaseExpandableListAdapter {
	Activity activity;
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private static final String ARG_PARAM3 = "param3";
	private static final String ARG_PARAM4 = "param4";
	/**
	 * Held by reference; refresh replaces the list's contents rather than the list itself, so
	 * other holders of the same list see the new groups.
	 */
	private List<Group> groups;
	int expandGroupPosition;

	public GroupAdapter(Activity activity,
			List<Group> groups) {
		this.activity = activity;
		this.groups = groups;
		L.d("GroupAdapter"+groups.size());
	}

	/**
	 * Call after group data changes. It clears the list, refills it from TargetUitls.getGroups()
	 * and then redraws the whole list.
	 */
	public void refresh() {
		groups.clear();
		groups.addAll(TargetUitls.getGroups());
		L.d("GroupAdapter refresh"+groups.size());
		notifyDataSetChanged();
	}
	
	@Override
	public int getGroupCount() {
		// Creates an empty list on first use if none was given, so the count is zero rather than
		// failing.
		if(groups == null){
			groups = new ArrayList<>();
		}
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child row, the grid holding all of its targets, so getChild
		// has no separate object to return.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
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

		if (convertView == null) {
			// Header views are reused, so each bind below resets all icons, texts and click
			// listeners for the current position.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.group_item, parent, false);
		}
		TextView taget_count_tv = (TextView) convertView.findViewById(R.id.taget_count_tv);
		TextView taget_name_tv = (TextView) convertView.findViewById(R.id.taget_name_tv);
		ImageView map_iv = (ImageView) convertView.findViewById(R.id.map_iv);
		ImageView indicator_iv = (ImageView) convertView.findViewById(R.id.indicator_iv);
		ImageView star_iv = (ImageView) convertView.findViewById(R.id.star_iv);
		// Positions past the end of the list skip binding, and the view is returned as it is.
		if (groupPosition < groups.size()) {
			Group group = groups.get(groupPosition);
			if (group.isFollow()) {
				star_iv.setImageResource(R.drawable.star_pressed);
			} else {
				star_iv.setImageResource(R.drawable.star_normal);
			}
			// One is subtracted because position 0 of a group's target list is the add entry
			// handled in getChildView, not a target. Example: a list of 4 items shows 3.
			taget_count_tv.setText("( " + (groups.get(groupPosition).getTargets().size()-1) + activity.getString(R.string.fence_target_number)+" )");
			taget_name_tv.setText(groups.get(groupPosition).getName());
			map_iv.setImageResource(R.drawable.map);
			if (isExpanded) {
				indicator_iv.setImageResource(R.drawable.indicator_open);
			} else {
				indicator_iv.setImageResource(R.drawable.indicator_close);
			}
			
			// The listener captures this groupPosition and posts EventData of type 1 with that
			// index to EventBus subscribers.
			map_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					System.out.println("发送分组通知");
					EventData eventData = new EventData(1);
					eventData.setIndex(groupPosition);
					EventBus.getDefault().post(eventData);
				}
			});
			
			star_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tapped star view and the position are passed on; the header redraws
					// through notifyDataSetChanged once the server accepts the change.
					saveProfile((ImageView)v, groupPosition);
				}
			});
		}	
		return convertView;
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
		
		// Listeners are set anew on each bind, so a reused child row acts on the current group. A
		// long press on any item except the add entry at 0 opens the move screen.
		viewHolder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position != 0) {
					Intent intent = new Intent(parent.getContext(), MoveTargetActivity.class);
					activity.startActivity(intent);
				}
				return true;
			}
		});

		viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					// The group id and index are recorded in shared Constant fields only when the
					// id is non-empty, so a group without an id leaves the previous values in
					// place.
					if (!groups.get(groupPosition).getId().isEmpty()) {
						Constant.ADDTARGET_GROUPID=groups.get(groupPosition).getId();
						Constant.ADDTARGET_GROUPINDEX=groupPosition;
					}
					// Compares list identity, not contents. Group 0, and any group sharing its
					// target list object, opens the code scanner; other groups open the add-target
					// screen with the group id.
					if (groups.get(groupPosition).getTargets() == groups
							.get(0).getTargets()) {
						Intent intent = new Intent(parent.getContext(),
								CaptureActivity.class);
						activity.startActivity(intent);
					} else {
						Intent intent = new Intent(parent.getContext(),
								AddTargetActivity.class);
						intent.putExtra(ARG_PARAM1, groupPosition);
						intent.putExtra(ARG_PARAM2, groupPosition);
						L.d(groups.get(groupPosition).getId());
						intent.putExtra(ARG_PARAM3, groups.get(groupPosition).getId());//分组id
						activity.startActivity(intent);
					}

				} else {
					// The grid position maps directly to the target list index, since the add
					// entry occupies index 0 of the same list.
					Target target = groups.get(groupPosition)
							.getTargets().get(position);
					
			        Intent intent = new Intent(activity, ShareShowActivity.class);
			        intent.putExtra("Target", target);
			        activity.startActivity(intent);

				}
			}
		});
		
		if (groupPosition < groups.size()) {
			// A fresh grid adapter is built on every bind from the group's current target list.
			viewHolder.gridView.setAdapter(new GroupChildrenAdapter(groups.get(groupPosition).getTargets()));
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class ViewHolder {
		public GridView gridView;

		public ViewHolder(View v) {
			gridView = (GridView) v.findViewById(R.id.group_children_gv);
		}

	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		// Records which group was expanded last.
		expandGroupPosition = groupPosition;
	}
	
	/**
	 * Sends one user-scoped profile item named fav-group-id, with the group's id as its value,
	 * posted as JSON together with the login token.
	 */
	private void saveProfile(final ImageView v,final int groupPosition) {
		RequestParams params = new RequestParams("https://api.example:8081/app/saveProfile");
		ProfileItem profileItem = new ProfileItem();
		profileItem.setScope("user");
		profileItem.setPropName("fav-group-id");
		profileItem.setPropValue(groups.get(groupPosition).getId()+"");

		List<ProfileItem> list = new ArrayList<ProfileItem>();
		list.add(profileItem);
		
		params.addHeader("Content-Type", "application/json; charset=utf-8");
		params.addBodyParameter("loginToken", Constant.LOGIN_TOKEN);
		params.addParameter("itemList", list);
		params.setAsJsonContent(true);

		x.http().post(params,
				new Callback.CommonCallback<TypeResponse<ReqAuthResult>>() {

					@Override
					public void onCancelled(Callback.CancelledException cancelledException) {
					
					}

					@Override
					public void onError(Throwable throwable, boolean isOnCallback) {
						Consts.showNetErrorMsg(activity, throwable);
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(
							TypeResponse<ReqAuthResult> reqAuthResult) {
						// Consts.showHttpToast decides success from the error code. Only on
						// success is the group marked followed in TargetUitls, the list redrawn
						// and EventData of type 0 posted.
						int code = reqAuthResult.getErrCode();
						boolean success =Consts.showHttpToast(activity, code);
						if (success == true) {
							TargetUitls.setFollowGroup(groupPosition);
							notifyDataSetChanged();
							EventBus.getDefault().post(new EventData(0));
							Toast.makeText(activity, R.string.follow_success, Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(activity, R.string.follow_failed, Toast.LENGTH_SHORT).show();
						}

					}
				});
	}
}
