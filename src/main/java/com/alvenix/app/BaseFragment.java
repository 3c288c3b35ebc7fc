/*
 * Runs initUI, setListener and initData in that order once the host activity is created, so views
 * exist before listeners and data.
 */
package com.alvenix.app;

import android.app.Fragment;
import android.os.Bundle;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
        setListener();
        initData();
    }

    public abstract void initUI();

    public abstract void setListener();

    public abstract void initData();
}
