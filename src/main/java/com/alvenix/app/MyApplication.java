/*
 * Initializes xUtils, the Baidu map SDK and push registration once per process. It also keeps the
 * list of open activities that BaseActivity fills and empties, so finishActivity can close them
 * all.
 */
package com.alvenix.app;

import android.app.Activity;
import android.app.Application;

import com.alvenix.utils.L;
import com.baidu.mapapi.SDKInitializer;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    private List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        SDKInitializer.initialize(getApplicationContext());
        // 注册推送，保存 device token，MainActivity 登录后上传
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // commit writes the preference synchronously before returning.
                getSharedPreferences("momo_configure", Activity.MODE_PRIVATE).edit().putString(Constant.device_token, deviceToken).commit();
            }

            @Override
            public void onFailure(String code, String message) {
                L.e("推送注册失败：" + code + " " + message);
            }
        });
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有打开的界面
     */
    public void finishActivity() {
        // Iterates a copy, so removeActivity calls made while screens finish cannot change the
        // list during the loop; clearing afterwards empties the list whatever those calls did.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
