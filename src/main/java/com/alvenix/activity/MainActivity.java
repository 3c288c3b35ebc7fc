/*
 * Hosts four tab fragments in one container and switches among them from a bottom radio group,
 * hiding every created fragment and then adding or showing the chosen one. On start it loads the
 * saved account and login token into Constant, then chains three requests (groups, targets,
 * favourite groups), each started only from the previous one's success, and finally posts
 * EventData(0) on EventBus. It also checks a remote version property and offers a download link,
 * uploads a stored push device token, shows one-time guide popups and requests location and camera
 * permissions. The back key closes an open panel, or exits on a second press within two seconds.
 */
package com.alvenix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.eeye.momo.R;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.bdmap.TargetUitls;
import com.alvenix.dto.Groups;
import com.alvenix.dto.ProfileItem;
import com.alvenix.dto.QryProfileResult;
import com.alvenix.dto.Targets;
import com.alvenix.dto.TypeResponse;
import com.alvenix.event.EventData;
import com.alvenix.event.EventGuideData;
import com.alvenix.event.PanelEvent;
import com.alvenix.fragment.CountFragment;
import com.alvenix.fragment.GroupFragment;
import com.alvenix.fragment.HomeFragment;
import com.alvenix.fragment.MoreFragment;
import com.alvenix.utils.AppUtils;
import com.alvenix.utils.L;
import com.alvenix.utils.MPermissionHelper;
import com.alvenix.utils.SPUtils;
import com.alvenix.view.PopGuide;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements OnClickListener so the four tab buttons route through onClick, and PermissionCallBack
 * so MPermissionHelper can report results for the permissions requested in initData.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, MPermissionHelper.PermissionCallBack {

    /**
     * Each fragment is created on first selection of its tab and kept here, so later taps show the
     * same instance instead of adding a new one.
     */
    HomeFragment homeFragment;
    MoreFragment moreFragment;
    GroupFragment groupFragment;
    CountFragment countFragment;

    private RadioButton home_rb;
    private RadioButton group_rb;
    private RadioButton count_rb;
    private RadioButton more_rb;
    private RadioGroup radioGroup;
    View tabDivider;
    /**
     * Mirrors the panel state last reported by PanelEvent; onKeyDown reads it to decide whether
     * back closes the panel or starts the exit sequence.
     */
    boolean isOpen = false;
    /**
     * Starts empty and only takes a value from the stored preference in getToken; while empty,
     * updateDevToken sends nothing.
     */
    String device_token = "";
    private MPermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is installed before the superclass onCreate runs; the overridden
        // findViewById, setListener and initData all read views from it, so they depend on it
        // being in place whenever they are called.
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
        home_rb = (RadioButton) findViewById(R.id.home_rb);
        more_rb = (RadioButton) findViewById(R.id.more_rb);
        count_rb = (RadioButton) findViewById(R.id.count_rb);
        group_rb = (RadioButton) findViewById(R.id.group_rb);
        radioGroup = (RadioGroup) findViewById(R.id.control_rb_group);
        tabDivider = findViewById(R.id.view);

    }

    @Override
    public void setListener() {
        home_rb.setOnClickListener(this);
        more_rb.setOnClickListener(this);
        count_rb.setOnClickListener(this);
        group_rb.setOnClickListener(this);
        EventBus.getDefault().register(this);
        // Any non-empty "type" extra opens SmsActivity on top of this screen; onNewIntent repeats
        // the same check when the activity is reused with a new intent.
        String type = getIntent().getStringExtra("type");
        if (!TextUtils.isEmpty(type)) {
            startActivity(new Intent(this, SmsActivity.class));

        }
        // Runs after EventBus registration, so the token upload starts once the listeners are set.
        getToken();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is created in initData, or lazily by getPermissionHelper.
        permissionHelper.destroy();
        // Unregistering balances the register call in setListener, so the bus keeps no reference
        // to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void getToken() {
        // Obtains the push agent for this context; the returned instance is not kept.
        PushAgent.getInstance(this);
        System.out.println("开始获取token");
        // Reads from the same private preference file that initData uses for the account and login
        // token; an absent key yields "" and leaves device_token unchanged.
        String token = getSharedPreferences("momo_configure", Activity.MODE_PRIVATE).getString(Constant.device_token, "");
        if (!TextUtils.isEmpty(token)) {
            device_token = token;
        }
        // Writes the value back under the same key only when it is non-empty, so an empty token
        // never overwrites the stored entry.
        if (!TextUtils.isEmpty(device_token)) {
            getSharedPreferences("momo_configure", Activity.MODE_PRIVATE).edit().putString(Constant.device_token, device_token).commit();
        }
        updateDevToken();

    }

    public void updateDevToken() {
        if (!TextUtils.isEmpty(device_token)) {
            // Posts the login token and device token as a JSON body; the callbacks ignore cancel
            // and error, and success only prints the response, so a failed upload is silent and
            // not retried.
            RequestParams params = new RequestParams("https://api.example:8081/app/updateDevToken");
            params.addHeader("Content-Type", "application/json; charset=utf-8");
            params.addBodyParameter("loginToken", Constant.LOGIN_TOKEN);
            params.addBodyParameter("devToken", device_token);
            params.setAsJsonContent(true);
            x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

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
                        System.out.println("updateDevToken:" + response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

    }

    public void onEvent(EventData eventData) {
        // Only type 1 switches tabs. The EventData(0) posted at the end of qryProfile does not
        // match this check and leaves the current tab unchanged.
        if (eventData.getType() == 1) {
            L.d("在地图显示分组1");
            // Checking the radio button keeps the tab bar in step with the fragment that clickHome
            // shows, since this path does not come from a tap.
            home_rb.setChecked(true);
            clickHome();
        }
    }

    /**
     * 打开关闭面板事件
     */
    public void onEvent(PanelEvent event) {
        // An open panel hides both the radio group and its divider as INVISIBLE, so they keep
        // their layout space, and records the state for the back key.
        if (event.isOpen) {
            radioGroup.setVisibility(View.INVISIBLE);
            tabDivider.setVisibility(View.INVISIBLE);
            isOpen = true;
        } else {
            radioGroup.setVisibility(View.VISIBLE);
            tabDivider.setVisibility(View.VISIBLE);
            isOpen = false;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.d("onNewIntent");
        String type = intent.getStringExtra("type");
        if (!TextUtils.isEmpty(type)) {
            startActivity(new Intent(MainActivity.this, SmsActivity.class));

        }

    }

    @Override
    public void initData() {
        // Both values are stored into static Constant fields before any request is built, because
        // every request below reads Constant.LOGIN_TOKEN when it creates its parameters.
        Constant.USER_PHONE = getSharedPreferences("momo_configure", Activity.MODE_PRIVATE).getString(Constant.ACCOUNT, "");
        Constant.LOGIN_TOKEN = getSharedPreferences("momo_configure", Activity.MODE_PRIVATE).getString(Constant.LOGIN_TOKEN_NAME, "");
        home_rb.setChecked(true);
        // Starts the chain groups → targets → favourite groups; getAllTargetInfo and qryProfile
        // are reached only through each previous request's successful callback.
        getCustomGroupInfo();
        clickHome();

        // 添加升级内容
        qryVersionProfile();
        // Guide 1 is shown 500 ms later rather than at once, which gives the radio group used as
        // its anchor time to be laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showGuide(1);
            }
        }, 500);

        // 获取权限
        permissionHelper = new MPermissionHelper(this);
        // Requests coarse location, fine location and camera in one call; the outcome arrives
        // through permissionRegisterSuccess or permissionRegisterError via
        // onRequestPermissionsResult.
        permissionHelper.requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_rb:
                clickHome();
                break;
            case R.id.group_rb:
                clickGroup();
                // Only the group tab also offers a guide popup (id 4), and showGuide shows it only
                // while its stored flag is false.
                showGuide(4);
                break;
            case R.id.count_rb:
                clickCount();
                break;
            case R.id.more_rb:
                clickMore();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With a panel open, back posts PanelEvent(false) so listeners close it, restores the
            // tab bar directly and returns false without calling super.
            if (isOpen) {
                isOpen = false;
                EventBus.getDefault().post(new PanelEvent(false));
                radioGroup.setVisibility(View.VISIBLE);
                tabDivider.setVisibility(View.VISIBLE);
            } else {
                // Any other back press goes through exit and is reported as consumed.
                exit();
                result = true;
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Time of the last back press that showed the exit toast; 0 at start, so the first press
     * always shows the toast.
     */
    long currentTime = 0;

    private void exit() {
        // Example: first press at t=10 000 ms gives 10 000 − 0 > 2000, so the toast shows and
        // currentTime = 10 000; a press at 11 500 gives 1500, which is not above 2000, so the app
        // closes; a press at 12 500 instead gives 2500 and only shows the toast again.
        if (System.currentTimeMillis() - currentTime > 2000)
        {
            Toast.makeText(getApplicationContext(), R.string.exit,
                    Toast.LENGTH_SHORT).show();
            currentTime = System.currentTimeMillis();
        }
        else
        {
            finish();

            // After finish the process itself is killed, so static state such as the Constant
            // fields does not survive into the next launch.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void clickHome() {

        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        // All four click methods share this pattern: hide every created fragment, then add the
        // chosen one to fl_manager on first use or show it, all in one commit.
        hideFragments(fragmentTransaction);

        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            fragmentTransaction.add(R.id.fl_manager, homeFragment);
            fragmentTransaction.commit();
        } else {
            fragmentTransaction.show(homeFragment);
            fragmentTransaction.commit();
        }
    }

    private void clickGroup() {

        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        hideFragments(fragmentTransaction);
        if (groupFragment == null) {
            groupFragment = new GroupFragment();
            fragmentTransaction.add(R.id.fl_manager, groupFragment);
            fragmentTransaction.commit();
        } else {
            fragmentTransaction.show(groupFragment);
            fragmentTransaction.commit();
        }
    }

    private void clickCount() {

        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        hideFragments(fragmentTransaction);
        if (countFragment == null) {
            countFragment = new CountFragment();
            fragmentTransaction.add(R.id.fl_manager, countFragment);
            fragmentTransaction.commit();
        } else {
            fragmentTransaction.show(countFragment);
            fragmentTransaction.commit();
        }
    }

    private void clickMore() {

        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        hideFragments(fragmentTransaction);
        if (moreFragment == null) {
            moreFragment = new MoreFragment();
            fragmentTransaction.add(R.id.fl_manager, moreFragment);
            fragmentTransaction.commit();
        } else {
            fragmentTransaction.show(moreFragment);
            fragmentTransaction.commit();
        }
    }


    /**
     * Also hides the fragment about to be selected; the later show in the same transaction makes
     * it visible, so the caller needn't know which tab was current.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment);
        }
        if (groupFragment != null) {
            fragmentTransaction.hide(groupFragment);
        }
        if (countFragment != null) {
            fragmentTransaction.hide(countFragment);
        }

        if (moreFragment != null) {
            fragmentTransaction.hide(moreFragment);
        }

    }

    // 获取用户组信息
    private void getCustomGroupInfo() {
        // Sent as GET with the login token as a query parameter; network failures show a message
        // through Consts.showNetErrorMsg.
        RequestParams params = new RequestParams("https://api.example:8081/app/qryTargetGroups?");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addParameter("loginToken", Constant.LOGIN_TOKEN);
        params.setAsJsonContent(true);
        L.d("https://api.example:8081/app/qryTargetGroups?");
        System.out.println("https://api.example:8081/app/qryTargetGroups?");
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<TypeResponse<Groups>>() {

            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Consts.showNetErrorMsg(MainActivity.this, ex);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(TypeResponse<Groups> response) {
                int errCode = response.getErrCode();
                // showHttpToast decides from errCode whether the call counts as successful; only
                // then are the groups stored and the target request started, so a failed step ends
                // the chain.
                boolean result = Consts.showHttpToast(MainActivity.this, errCode);
                if (result) {

                    TargetUitls.addGroups(response.getResult().getGroupList());
                    getAllTargetInfo();
                }

            }
        });
    }

    //获取所有个单位信息
    private void getAllTargetInfo() {

        // Sent as POST, unlike the group and profile queries, which use GET.
        RequestParams params = new RequestParams("https://api.example:8081/app/qryTargets");
        params.addHeader("Content-Type", "application/json; charset=utf-8");

        params.addParameter("loginToken", Constant.LOGIN_TOKEN);
        params.setAsJsonContent(true);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<TypeResponse<Targets>>() {

            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Consts.showNetErrorMsg(MainActivity.this, ex);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(TypeResponse<Targets> response) {
                int errCode = response.getErrCode();
                boolean result = Consts.showHttpToast(MainActivity.this, errCode);

                if (result) {

                    // Assigns the returned targets to the group named by the all_target string,
                    // which relies on addGroups having already run in the previous step.
                    TargetUitls.setTargetToGroup(response.getResult().getTargetInfoList(), getString(R.string.all_target));
                    qryProfile();
                }

            }
        });
    }

    //获取关注分组信息
    private void qryProfile() {
        RequestParams params = new RequestParams("https://api.example:8081/app/qryProfile");
        params.addHeader("Content-Type", "application/json; charset=utf-8");

        params.addParameter("loginToken", Constant.LOGIN_TOKEN);


        // Scope "user" with property "fav-group-id" selects the user's favourite groups, while the
        // version checks use scope "*".
        params.addParameter("scope", "user");
        params.addParameter("propName", "fav-group-id");

        params.setAsJsonContent(true);
        L.e("https://api.example:8081/app/qryProfile?" +
                "scope=user&propName=fav-group-id");
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<TypeResponse<QryProfileResult>>() {

            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Consts.showNetErrorMsg(MainActivity.this, ex);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(TypeResponse<QryProfileResult> response) {
                int errCode = response.getErrCode();
                boolean result = Consts.showHttpToast(MainActivity.this, errCode);

                if (result) {

                    TargetUitls.setFollowGroup(response.getResult().getItemList());
                    // Posting EventData(0) is the last step of the start-up chain and tells
                    // subscribers that groups, targets and favourites are in place.
                    EventBus.getDefault().post(new EventData(0));

                }

            }
        });
    }

    private void qryVersionProfile() {
        RequestParams params = new RequestParams("https://api.example:8081/app/qryProfile");
        params.addHeader("Content-Type", "application/json; charset=utf-8");

        params.addParameter("loginToken", Constant.LOGIN_TOKEN);


        params.addParameter("scope", "*");
        params.addParameter("propName", "android-app-version");

        params.setAsJsonContent(true);
        L.e("https://api.example:8081/app/qryProfile?" +
                "scope=*&propName=android-app-version");
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<TypeResponse<QryProfileResult>>() {

            @Override
            public void onCancelled(CancelledException arg0) {

            }

            // Errors are ignored here, so a failed version check shows nothing, unlike the group
            // chain, which reports network errors.
            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(TypeResponse<QryProfileResult> response) {
                int errCode = response.getErrCode();
                boolean result = Consts.showHttpToast(MainActivity.this, errCode);

                if (result) {

                    List<ProfileItem> profileItem = response.getResult().getItemList();
                    // A null or empty item list ends the check; otherwise only the first item's
                    // value is used as the published version name.
                    if (profileItem != null && !profileItem.isEmpty()) {
                        ProfileItem pro = profileItem.get(0);
                        String verName = pro.getPropValue();
                        L.d("检查版本更新1" + verName);
                        String nowName = AppUtils.getVersionName(MainActivity.this);
                        // The remote name is passed first and the installed name second; only when
                        // AppUtils.isNewerVersion returns true is the download link queried.
                        if (AppUtils.isNewerVersion(verName, nowName)) {
                            qryDownProfile();
                        }
                    }


                }

            }
        });
    }

    private void qryDownProfile() {
        RequestParams params = new RequestParams("https://api.example:8081/app/qryProfile");
        params.addHeader("Content-Type", "application/json; charset=utf-8");

        params.addParameter("loginToken", Constant.LOGIN_TOKEN);


        params.addParameter("scope", "*");
        // Same endpoint as the version check but with property "android-app-download"; the first
        // item's value is used as the download address.
        params.addParameter("propName", "android-app-download");

        params.setAsJsonContent(true);
        L.e("https://api.example:8081/app/qryProfile?" +
                "scope=*&propName=android-app-version");
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<TypeResponse<QryProfileResult>>() {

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
            public void onSuccess(TypeResponse<QryProfileResult> response) {
                // The whole handler is inside try/catch, so an exception such as a null result is
                // printed instead of escaping the callback.
                try {
                    L.d("检查版本更新2");
                    int errCode = response.getErrCode();
                    boolean result = Consts.showHttpToast(MainActivity.this, errCode);

                    if (result) {

                        List<ProfileItem> profileItem = response.getResult().getItemList();
                        if (profileItem != null && !profileItem.isEmpty()) {
                            ProfileItem pro = profileItem.get(0);
                            final String url = pro.getPropValue();
                            // The dialog is offered only for a non-empty address; "sure" opens it
                            // with ACTION_VIEW and the null negative listener just closes the
                            // dialog.
                            if (!TextUtils.isEmpty(url)) {
                                new AlertDialog.Builder(MainActivity.this).setTitle(R.string.new_verision)
                                        .setMessage(R.string.verision_hint).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Uri uri = Uri.parse(url);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);

                                    }
                                }).setNegativeButton(R.string.next_update, null).show();

                            }

                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 引导页事件
     */
    public void onEvent(EventGuideData eventGuideData) {
        // Lets other components ask for guide popups by id through EventBus; the same one-time
        // check in showGuide applies.
        showGuide(eventGuideData.getType());
    }

    public void showGuide(int id) {
        try {
            // The flag key is "guide1" followed by the id, e.g. id 4 reads "guide14", defaulting
            // to false. This method only reads the flag, and any exception, such as a stored value
            // that is not a boolean, is printed and no popup appears.
            boolean guideShown = (boolean) SPUtils.get(this, "guide1" + id, false);
            PopGuide popGuide = new PopGuide();
            if (!guideShown) {

                // Ids 1 to 4 each show the popup for that id anchored on the radio group; any
                // other id shows nothing.
                switch (id) {
                    case 1:
                        popGuide.showPop(this, radioGroup, 1);
                        break;
                    case 2:
                        popGuide.showPop(this, radioGroup, 2);
                        break;
                    case 3:
                        popGuide.showPop(this, radioGroup, 3);
                        break;
                    case 4:
                        popGuide.showPop(this, radioGroup, 4);
                        break;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void permissionRegisterSuccess(String... permission) {
    }

    @Override
    public void permissionRegisterError(String... permission) {
        // Failure shows a long toast only; the activity goes on without the denied permissions.
        Toast.makeText(this, "权限获取失败，后续使用功能可能受到影响", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to the helper created in initData, which then calls back one
        // of the two permission methods above.
        permissionHelper.handleRequestPermissionsResult(requestCode, this, grantResults);
    }

    public MPermissionHelper getPermissionHelper() {
        // Creates the helper on demand if initData has not yet made one; otherwise returns that
        // same instance.
        if (permissionHelper == null) {
            permissionHelper = new MPermissionHelper(this);
        }
        return permissionHelper;
    }
}
