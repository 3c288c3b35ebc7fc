/*
 * Lets the user add, rename, delete and reorder target groups in a drag-sortable list, sending
 * each change to the server. Add, rename and delete are applied locally only after
 * Consts.showHttpToast accepts the reply's error code, while a drag reorders locally before the
 * request is sent. The list holds TargetUitls' groups minus the first, so row index plus one is
 * the TargetUitls index. Text typed into the shared edit dialog reaches groupName through
 * afterTextChanged, and every local change posts EventData(2) on the EventBus.
 */
package com.alvenix.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eeye.momo.R;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.mobeta.android.dslv.DragSortListView.RemoveListener;
import com.alvenix.adapter.ManagerAdapter;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.bdmap.TargetUitls;
import com.alvenix.dto.Group;
import com.alvenix.dto.ReqAuthResult;
import com.alvenix.dto.TypeResponse;
import com.alvenix.event.EventData;
import com.alvenix.utils.DialogUtils;
import com.alvenix.utils.L;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ManageGroupActivity extends BaseActivity implements TextWatcher,
		OnClickListener, DropListener, RemoveListener {

	private ManagerAdapter adapter;
	private DragSortListView listView;
	/**
	 * Rows shown by the adapter; this same list object is handed to ManagerAdapter in initData.
	 */
	List<Group> groups = new ArrayList<>();
	private TextView titleTextView, menuTextView;
	private ImageView backImageView;
	/**
	 * Adapter callback: update does nothing, and delete goes through remove, which asks for
	 * confirmation before any request is sent.
	 */
	ManagerAdapter.OnManagerDeleteListener onManagerDeleteListener = new ManagerAdapter.OnManagerDeleteListener() {

		@Override
		public void update(int position) {
		}

		@Override
		public void delete(int position) {
			remove(position);
		}
	};
	OnClickListener cancelAddGroupClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogUtils.showEditDialog(ManageGroupActivity.this, null, null,
					null, null, false, "", R.string.yes, R.string.no);
		}
	};
	OnClickListener confirmAddGroupClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			System.out.println("groupName = " + groupName);
			// An empty name shows a toast and makes no further call; only a non-empty name starts
			// the request and then makes the dialog call.
			if (TextUtils.isEmpty(groupName)) {
				Toast.makeText(getBaseContext(),
						getString(R.string.name_length_no_small_one),
						Toast.LENGTH_SHORT).show();
			} else {
				// The request is asynchronous; the row is added later in onSuccess, not here.
				createGroup();
				DialogUtils.showEditDialog(ManageGroupActivity.this, null,
						null, null, null, false, "", R.string.yes, R.string.no);
			}
		}
	};
	/**
	 * Dialog text, kept current by afterTextChanged; it is reset to empty before adding and set to
	 * the old name before renaming, so the confirm handlers read the right value.
	 */
	String groupName = "";
	OnClickListener cancelRenameClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogUtils.showEditDialog(ManageGroupActivity.this, null, null,
					null, null, false, "", R.string.yes, R.string.no);
		}
	};
	/**
	 * Row chosen for renaming, stored by the item click and read again in updateTargetGroup and
	 * when the rename reply arrives.
	 */
	int position;
	OnClickListener confirmRenameClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			System.out.println("编辑");
			updateTargetGroup();
			DialogUtils.showEditDialog(ManageGroupActivity.this, null, null,
					null, null, false, "", R.string.sure, R.string.cancel);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_add_device_group);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		this.listView = (DragSortListView) this.findViewById(R.id.dslvList);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		menuTextView = (TextView) findViewById(R.id.menuTextView);
		backImageView = (ImageView) findViewById(R.id.backImageView);
	}

	@Override
	public void setListener() {
		listView.setDropListener(this);
		listView.setRemoveListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row that is marked for delete clears the mark instead of opening the
				// rename dialog.
				if (groups.get(position).isDelete()) {
					groups.get(position).setDelete(false);
					adapter.notifyDataSetChanged();
				} else {
					ManageGroupActivity.this.position = position;
					String name = groups.get(position).getName();
					groupName = name;
					// The activity is passed as the TextWatcher, so typing in the field updates
					// groupName.
					DialogUtils.showEditDialog(ManageGroupActivity.this,
							getString(R.string.modify_group_name), cancelRenameClick,
							confirmRenameClick, ManageGroupActivity.this, true, name,
							R.string.sure, R.string.cancel);
				}
			}

		});
		menuTextView.setOnClickListener(this);
		backImageView.setOnClickListener(this);
	}

	@Override
	public void initData() {
		backImageView.setVisibility(View.VISIBLE);
		menuTextView.setText(R.string.add);
		titleTextView.setText(R.string.manager_group);
		// TargetUitls' first group is left out of the editable list; with groups A, B, C the rows
		// show B and C, so row 0 is TargetUitls index 1.
		groups.addAll(TargetUitls.getGroups());
		if (groups.size() > 0) {
			groups.remove(0);
		}
		adapter = new ManagerAdapter(this, groups, onManagerDeleteListener);
		listView.setAdapter(adapter);
		listView.setDragEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView:
			onBackPressed();
			break;
		case R.id.menuTextView:
			// Clears any leftover name so an untouched field stays empty and fails the add check.
			groupName = "";
			DialogUtils.showEditDialog(this, getString(R.string.add_group),
					cancelAddGroupClick, confirmAddGroupClick, this, true, "", R.string.yes, R.string.no);
			break;
		default:
			break;
		}
	}

	private void createGroup() {
		RequestParams params = new RequestParams(
				"https://momo.example:8081/app/createTargetGroup?");
		params.addHeader("Content-Type", "application/json; charset=utf-8");
		params.addBodyParameter("loginToken", Constant.LOGIN_TOKEN);
		Group group = new Group();
		group.setName(groupName);
		// The request carries only the name; the new id comes from the server's reply.
		params.addParameter("group", group);
		params.setAsJsonContent(true);

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Consts.showNetErrorMsg(ManageGroupActivity.this, ex);
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// errCode decides success through Consts.showHttpToast; a body without errCode
					// or result.groupId throws into the catch and nothing is added.
					int code = jsonObject.getInt("errCode");
					boolean ok = Consts.showHttpToast(
							ManageGroupActivity.this, code);
					if (ok) {
						Group group = new Group();
						group.setId(jsonObject.getJSONObject("result")
								.getString("groupId"));
						// groupName is read when the reply arrives, so it must still hold the name
						// that was sent.
						group.setName(groupName);
						L.d("group" + group.toString());
						addGroup(group);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void addGroup(Group group) {
		groups.add(group);
		TargetUitls.addGroup(group);
		EventBus.getDefault().post(new EventData(2));
	}

	public void removeGroup(int position) {
		L.d("removeGroup = " + position);
		groups.remove(position);
		// Plus one because TargetUitls still holds the group skipped in initData; row 2 is
		// TargetUitls index 3.
		TargetUitls.removeGroup(position + 1);
		EventBus.getDefault().post(new EventData(2));
	}

	public void renameGroup(int position, String name) {
		groups.get(position).setName(groupName);
		// Same plus-one mapping as removeGroup.
		TargetUitls.renameGroup(position + 1, name);
		EventBus.getDefault().post(new EventData(2));
	}

	@Override
	public void remove(final int which) {
		// The first listener handles cancel with the same null-listener, false-flag showHintDialog
		// call that onFinished makes; the second starts the delete request.
		DialogUtils.showHintDialog(this, new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtils.showHintDialog(ManageGroupActivity.this, null,
						null, null, false);
			}
		}, new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteGroup(which);
			}
		}, getString(R.string.sure_remove_group), true);

	}

	private void deleteGroup(final int which) {
		RequestParams params = new RequestParams(
				"https://momo.example:8081/app/deleteTargetGroup");
		params.addHeader("Content-Type", "application/json; charset=utf-8");
		params.addBodyParameter("loginToken", Constant.LOGIN_TOKEN);
		// The id is read now, but onSuccess removes by index, so which must still name the same
		// row when the reply arrives.
		params.addBodyParameter("groupId", groups.get(which).getId());
		params.setAsJsonContent(true);
		x.http().post(params,
				new Callback.CommonCallback<TypeResponse<ReqAuthResult>>() {

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						Consts.showNetErrorMsg(ManageGroupActivity.this, ex);
					}

					@Override
					public void onFinished() {
						// Runs after both success and error, so this dialog call happens whatever
						// the outcome.
						DialogUtils.showHintDialog(ManageGroupActivity.this,
								null, null, null, false);
					}

					@Override
					public void onSuccess(TypeResponse<ReqAuthResult> response) {
						try {
							int code = response.getErrCode();
							boolean ok = Consts.showHttpToast(
									ManageGroupActivity.this, code);
							if (ok) {
								removeGroup(which);
								adapter.notifyDataSetChanged();
								Toast.makeText(
										getBaseContext(),
										getString(R.string.delete_success),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										getBaseContext(),
										getString(R.string.delete_failed),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void drop(int from, int to) {
		L.d("from = " + from + " , to = " + to);
		// Dropping onto the same slot sends nothing and posts no event.
		if (from != to) {
			Group item = (Group) adapter.getItem(from);
			// Moves the item within the adapter; for example, from 0 to 2 on rows B, C, D gives C,
			// D, B.
			adapter.remove(from);
			adapter.insert(item, to);
			// The full id list in current row order is sent as the new ordering, not just the
			// moved id.
			List<String> groupIds = getNewGroupIds();
			updateTargetGroupsOrder(groupIds);
			// The local order and TargetUitls change are kept even if the server call fails, since
			// onSuccess here only shows the toast.
			TargetUitls.dropGroup(from + 1, to + 1);
			EventBus.getDefault().post(new EventData(2));
		}
	}

	// 获取现在所有的组id
	private List<String> getNewGroupIds() {
		// Ids follow row order and leave out the first TargetUitls group, which is not in groups.
		List<String> list = new ArrayList<>();
		for (int i = 0; i < groups.size(); i++) {
			list.add(groups.get(i).getId());
		}
		return list;
	}

	// 更新后台组着顺序
	private void updateTargetGroupsOrder(List<String> groupIds) {
		RequestParams params = new RequestParams(
				"https://momo.example:8081/app/updateTargetGroupsOrder");
		params.addHeader("Content-Type", "application/json; charset=utf-8");
		params.addBodyParameter("loginToken", Constant.LOGIN_TOKEN);
		params.addParameter("groupIds", groupIds);
		params.setAsJsonContent(true);
		x.http().post(params,
				new Callback.CommonCallback<TypeResponse<ReqAuthResult>>() {

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						Consts.showNetErrorMsg(ManageGroupActivity.this, ex);
					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onSuccess(TypeResponse<ReqAuthResult> response) {
						int code = response.getErrCode();
						boolean ok = Consts.showHttpToast(
								ManageGroupActivity.this, code);
						if (ok) {

						}
					}
				});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every edit in the dialog field, keeping groupName equal to its whole text.
		groupName = s.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Makes the same false-flag showEditDialog call that the other dialog handlers use.
		DialogUtils.showEditDialog(this, null, null, null, this, false, "",
				R.string.yes, R.string.no);
	}

	// 修改组名
	private void updateTargetGroup() {
		if (!TextUtils.isEmpty(groupName)) {
			boolean isSame = false;
			// Every row is compared, including the one being renamed, so saving an unchanged name
			// reports a repeat; equals makes the match exact and case-sensitive.
			for (Group group : groups) {
				if (group.getName().equals(groupName)) {
					isSame = true;
					break;
				}
			}
			if (isSame) {
				Toast.makeText(this, R.string.group_name_repeat,
						Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams params = new RequestParams(
					"https://momo.example:8081/app/updateTargetGroup");
			Group group = new Group();
			group.setName(groupName);
			// The id comes from the row stored in position when it was tapped.
			group.setId(groups.get(position).getId());
			params.addHeader("Content-Type", "application/json; charset=utf-8");
			params.addBodyParameter("loginToken", Constant.LOGIN_TOKEN);
			params.addParameter("group", group);
			params.setAsJsonContent(true);
			x.http().post(
					params,
					new Callback.CommonCallback<TypeResponse<ReqAuthResult>>() {

						@Override
						public void onCancelled(CancelledException cex) {
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							Consts.showNetErrorMsg(ManageGroupActivity.this,
									ex);
						}

						@Override
						public void onFinished() {
						}

						@Override
						public void onSuccess(TypeResponse<ReqAuthResult> response) {
							int code = response.getErrCode();
							boolean ok = Consts.showHttpToast(
									ManageGroupActivity.this, code);
							if (ok) {
								// The local name changes only after the server accepts it.
								renameGroup(position, groupName);
								adapter.notifyDataSetChanged();
								Toast.makeText(
										getBaseContext(),
										getString(R.string.modify_success),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		} else {
			Toast.makeText(this, R.string.group_not_null, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
