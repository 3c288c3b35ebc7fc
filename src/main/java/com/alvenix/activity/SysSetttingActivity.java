/*
 * Shows four notification switches for the user scope and keeps them in step with the server's
 * stored profile. initData loads the saved values through qrySys, whose reply sets each switch
 * through change with the listener detached, so loading does not echo back as saves. After that,
 * each flip of a switch, whether made directly or by tapping its row in onClick, reaches
 * onCheckedChanged. That method puts one item into the shared items list with addItem and posts it
 * with setSys.
 */
package com.alvenix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.eeye.momo.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.dto.ProfileItem;
import com.alvenix.utils.L;
import com.alvenix.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SysSetttingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private ImageView backImageView;
	private TextView titleTextView;

	/**
	 * Switches at layout ids sb1 to sb4; qrySys and onCheckedChanged each map them to the same
	 * four profile property names, so the two mappings must be changed together.
	 */
	private SwitchButton demolitionSwitch;
	private SwitchButton lowPowerSwitch;
	private SwitchButton regionActivitySwitch;
	private SwitchButton normalUpSwitch;

	/**
	 * Shared buffer for save requests; addItem clears and refills it before every setSys call.
	 */
	ArrayList<ProfileItem> items = new ArrayList<ProfileItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the views already exist if the base setup
		// looks them up during that call.
		setContentView(R.layout.activity_sys_settting); // 设置当前显示的布局
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		backImageView = (ImageView) findViewById(R.id.backImageView);
		titleTextView = (TextView) findViewById(R.id.titleTextView);

		demolitionSwitch = (SwitchButton) findViewById(R.id.sb1);
		lowPowerSwitch = (SwitchButton) findViewById(R.id.sb2);
		regionActivitySwitch = (SwitchButton) findViewById(R.id.sb3);
		normalUpSwitch = (SwitchButton) findViewById(R.id.sb4);

		// 点击整行切换对应开关
		findViewById(R.id.ll1).setOnClickListener(this);
		findViewById(R.id.ll2).setOnClickListener(this);
		findViewById(R.id.ll3).setOnClickListener(this);
		findViewById(R.id.ll4).setOnClickListener(this);

	}

	@Override
	public void setListener() {
		backImageView.setOnClickListener(this);

		// change detaches and reattaches this same listener, so the activity itself must remain
		// the registered listener.
		demolitionSwitch.setOnCheckedChangeListener(this);
		lowPowerSwitch.setOnCheckedChangeListener(this);
		regionActivitySwitch.setOnCheckedChangeListener(this);
		normalUpSwitch.setOnCheckedChangeListener(this);

	}

	@Override
	public void initData() {
		titleTextView.setText(getString(R.string.sys_title));
		backImageView.setVisibility(View.VISIBLE);

		// Until the reply arrives, the switches keep whatever state the layout gave them.
		qrySys();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.backImageView:
			finish();
			break;

		case R.id.ll1:

			// The row tap only toggles the switch; the save happens in onCheckedChanged, which is
			// reached here as long as SwitchButton reports setChecked to its listener the way a
			// CompoundButton does.
			demolitionSwitch.setChecked(demolitionSwitch.isChecked() ? false : true);
			break;
		case R.id.ll2:

			lowPowerSwitch.setChecked(lowPowerSwitch.isChecked() ? false : true);
			break;

		case R.id.ll3:

			regionActivitySwitch.setChecked(regionActivitySwitch.isChecked() ? false : true);
			break;

		case R.id.ll4:

			normalUpSwitch.setChecked(normalUpSwitch.isChecked() ? false : true);
			break;

		default:
			break;
		}
	}

	/**
	 * Sets a switch from a server value without triggering a save, because the listener is removed
	 * first and restored afterwards. Only the exact string "1" means on; "0", null or any other
	 * value turns the switch off.
	 */
	private void change(String value, SwitchButton switchButton) {
		switchButton.setOnCheckedChangeListener(null);
		if ("1".equals(value)) {
			switchButton.setChecked(true);
		} else {
			switchButton.setChecked(false);
		}
		switchButton.setOnCheckedChangeListener(this);
	}

	/**
	 * 添加设置项
	 * 
	 * @param status
	 *            打开true；关闭false
	 * @param propName
	 *            设置项名称
	 */
	private void addItem(boolean status, String propName) {
		// Clearing first keeps the list to a single item, so each request carries only the
		// property that just changed. Example: switching sb2 on sends one item named
		// low-power-notify with value "1" and scope user.
		items.clear();
		ProfileItem item = new ProfileItem();
		item.setPropName(propName);
		if (status) {
			item.setPropValue("1");
		} else {
			item.setPropValue("0");
		}
		item.setScope("user");
		items.add(item);
	}

	/**
	 * 系统设置保存
	 * 
	 * @param scope
	 * @param pfi
	 */
	private void setSys(String scope, ArrayList<ProfileItem> pfi) {

		// Wraps the items and the login token in a ProfileData and posts it as JSON. The reply's
		// errCode goes to Consts.showHttpToast and the outcome is only logged; the switch keeps
		// its new position either way.
		Gson gson = new Gson();

		ProfileData pro = new ProfileData();
		pro.setLoginToken(Constant.LOGIN_TOKEN);
		pro.setItemList(pfi);

		RequestParams params = new RequestParams(
				"https://api.example:8081/app/saveProfile");
		params.addHeader("Content-Type", "application/json; charset=utf-8");
		// The body is serialized here, before the call returns, so a later addItem clearing the
		// shared list cannot alter a request already built.
		params.setBodyContent(gson.toJson(pro));
		L.i(gson.toJson(pfi));
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String response) {

				try {
					JSONObject json = new JSONObject(response);
					int code = json.getInt("errCode");

					if (Consts.showHttpToast(SysSetttingActivity.this, code)) {
						L.d("ok");
					} else {
						L.i("NO");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 查询系统设置
	 */
	private void qrySys() {

		// GET with loginToken and scope user as parameters. On a successful errCode, the JSON
		// string at result.itemList is parsed by Gson into ProfileItem objects.
		RequestParams params = new RequestParams(
				"https://api.example:8081/app/qryProfile");
		params.addHeader("Content-Type", "application/json; charset=utf-8");

		params.addParameter("loginToken", Constant.LOGIN_TOKEN);
		params.addParameter("scope", "user");
		params.setAsJsonContent(true);
		x.http().get(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					L.i("qry = " + json.toString());
					int errCode = json.getInt("errCode");
					if (Consts.showHttpToast(SysSetttingActivity.this,
							errCode)) {
						Gson g = new Gson();
						// A missing result or itemList throws, is caught below and leaves every
						// switch unchanged.
						List<ProfileItem> pfi = g.fromJson(json.getJSONObject(
								"result").getString("itemList"),
								new TypeToken<List<ProfileItem>>() {
								}.getType());
						// 遍历值判断
						for (int i = 0; i < pfi.size(); i++) {
							// Items with other property names are ignored. If a name appears
							// twice, the later value wins, because each match calls change again.
							ProfileItem item = pfi.get(i);
							if (item.getPropName().equals("demolition-notify")) {// 拆除警报通知
								change(item.getPropValue(), demolitionSwitch);
							} else if (item.getPropName().equals(
									"low-power-notify")) {// 低电量提醒
								change(item.getPropValue(), lowPowerSwitch);
							} else if (item.getPropName().equals(
									"region-activity-notify")) {// 禁区警报通知
								change(item.getPropValue(), regionActivitySwitch);
							} else if (item.getPropName().equals(
									"normal-up-notify")) {// 普通上行数据通知
								change(item.getPropValue(), normalUpSwitch);
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		L.d("ischeckEd = " + isChecked);
		// scope is always user here, matching the scope qrySys reads, so a save and the next load
		// address the same profile entry.
		switch (buttonView.getId()) {
		case R.id.sb1: {
			L.i("sb1");
			addItem(isChecked, "demolition-notify");
			setSys("user", items);
			break;
		}
		case R.id.sb2: {
			addItem(isChecked, "low-power-notify");
			setSys("user", items);
			break;
		}
		case R.id.sb3: {
			addItem(isChecked, "region-activity-notify");
			setSys("user", items);
			break;
		}
		case R.id.sb4: {
			addItem(isChecked, "normal-up-notify");
			setSys("user", items);
			break;
		}
		}
	}

	/**
	 * Request body for the profile save. Gson uses the field names loginToken and itemList as the
	 * JSON keys, so renaming a field changes the request.
	 */
	class ProfileData {
		String loginToken;
		List<ProfileItem> itemList;

		public List<ProfileItem> getItemList() {
			return itemList;
		}

		public void setItemList(List<ProfileItem> itemList) {
			this.itemList = itemList;
		}

		public String getLoginToken() {
			return loginToken;
		}

		public void setLoginToken(String loginToken) {
			this.loginToken = loginToken;
		}

		@Override
		public String toString() {
			return "ProfileData [itemList=" + itemList + ", loginToken="
					+ loginToken + "]";
		}

	}

}
