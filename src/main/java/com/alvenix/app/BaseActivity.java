/*
 * Adds each activity to MyApplication's list on create and removes it on destroy, so the
 * application can finish every live screen at once.
 */
package com.alvenix.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * 子类先 setContentView 再调用 super.onCreate，这里依次调用 findViewById、setListener、initData。
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApplication) getApplication()).addActivity(this);
        findViewById();
        setListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        ((MyApplication) getApplication()).removeActivity(this);
        // Unregistering first means finishActivity no longer reaches a screen that is being torn
        // down.
        super.onDestroy();
    }

    public abstract void findViewById();

    public abstract void setListener();

    public abstract void initData();
}
