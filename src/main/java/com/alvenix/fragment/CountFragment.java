/*
 * Shows a titled screen whose five radio buttons each swap one child fragment into the countLayout
 * container. A child is created on its first selection and added once; after that it is only
 * hidden or shown, so it keeps its state between switches. Each switch runs a single transaction
 * that first hides every existing child, then adds or shows the chosen one. Two slots share
 * DisassemblyFragment and differ only by the "type" argument. setListener and initData use views
 * that initUI looks up, so initUI must run before them.
 */
package com.alvenix.fragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.app.BaseFragment;

public class CountFragment extends BaseFragment implements RadioButton.OnCheckedChangeListener {
    /**
     * Values passed under the "type" key, so that one DisassemblyFragment class can serve both the
     * disassembly slot (0) and the low-power slot (1).
     */
    private static final int TYPE_DISASSEMBLY = 0;
    private static final int TYPE_LOW_POWER = 1;
    private static final int TYPE_OFFLINE = 2;
    private TextView titleTextView;
    private RadioButton work_hours_cb;
    private RadioButton disassemble_cb;
    private RadioButton undervoltage_cb;
    private RadioButton loss_cb;
    private RadioButton enclosure_cb;
    /**
     * Each child field stays null until its button is first checked; null means the child has not
     * been added yet.
     */
    WorkHoursFragment workHoursFragment;
    DisassemblyFragment disassemblyFragment;
    DisassemblyFragment lowPowerFragment;
    OfflineFragment offlineFragment;
    FenceFragment fenceFragment;

    /**
     * Root view kept from onCreateView so that initUI can look up its children.
     */
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the container supplies only layout parameters, and the fragment
        // framework attaches the view itself.
        view = inflater.inflate(R.layout.fragment_count, container,false);

        return view;
    }

    @Override
    public void initUI() {
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        work_hours_cb = (RadioButton) view.findViewById(R.id.work_hours_cb);
        disassemble_cb = (RadioButton) view.findViewById(R.id.disassemble_cb);
        undervoltage_cb = (RadioButton) view.findViewById(R.id.undervoltage_cb);
        loss_cb = (RadioButton) view.findViewById(R.id.loss_cb);
        enclosure_cb = (RadioButton) view.findViewById(R.id.enclosure_cb);
    }

    @Override
    public void setListener() {
        work_hours_cb.setOnCheckedChangeListener(this);
        disassemble_cb.setOnCheckedChangeListener(this);
        enclosure_cb.setOnCheckedChangeListener(this);
        loss_cb.setOnCheckedChangeListener(this);
        undervoltage_cb.setOnCheckedChangeListener(this);
    }

    @Override
    public void initData() {
        titleTextView.setText(R.string.count);
        // If setListener has already run, checking the button here fires onCheckedChanged, which
        // creates and adds the work-hours child; the explicit call below then finds it non-null
        // and only shows it, so it is not added twice.
        work_hours_cb.setChecked(true);
        clickWorkHours();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Calls with isChecked false, such as a button losing its check, do nothing, so each
        // switch runs one transaction.
        switch (buttonView.getId()) {
            case R.id.disassemble_cb:
                if (isChecked) clickDisassembly();
                break;
            case R.id.enclosure_cb:
                if (isChecked) clickFence();
                break;
            case R.id.loss_cb:
                if (isChecked) clickOffline();
                break;
            case R.id.undervoltage_cb:
                if (isChecked) clickLowPower();
                break;
            case R.id.work_hours_cb:
                if (isChecked) clickWorkHours();
                break;
        }
    }

    /**
     * Same pattern as the four methods below: build the child on first use and add it, otherwise
     * show the existing instance.
     */
    private void clickWorkHours() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Hiding comes first, so only the chosen child ends up visible when the transaction
        // commits.
        hideFragments(transaction);
        if (workHoursFragment == null) {
            workHoursFragment = new WorkHoursFragment();
            transaction.add(R.id.countLayout,workHoursFragment);
            transaction.commit();
        }else{
            transaction.show(workHoursFragment);
            transaction.commit();
        }
    }

    private void clickDisassembly() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        hideFragments(transaction);
        if (disassemblyFragment == null) {
            disassemblyFragment = DisassemblyFragment.newInstance("type",TYPE_DISASSEMBLY);
            transaction.add(R.id.countLayout,disassemblyFragment);
            transaction.commit();
        }else{
            transaction.show(disassemblyFragment);
            transaction.commit();
        }
    }

    /**
     * Reuses DisassemblyFragment with type 1 as a separate instance, so the low-power and
     * disassembly views keep separate state.
     */
    private void clickLowPower() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        hideFragments(transaction);
        if (lowPowerFragment == null) {
            lowPowerFragment = DisassemblyFragment.newInstance("type",TYPE_LOW_POWER);
            transaction.add(R.id.countLayout,lowPowerFragment);
            transaction.commit();
        }else{
            transaction.show(lowPowerFragment);
            transaction.commit();
        }
    }

    private void clickOffline() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        hideFragments(transaction);
        if (offlineFragment == null) {
            offlineFragment = new OfflineFragment();
            transaction.add(R.id.countLayout, offlineFragment);
            transaction.commit();
        }else{
            transaction.show(offlineFragment);
            transaction.commit();
        }
    }

    private void clickFence() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        hideFragments(transaction);
        if (fenceFragment == null) {
            fenceFragment = new FenceFragment();
            transaction.add(R.id.countLayout,fenceFragment);
            transaction.commit();
        }else{
            transaction.show(fenceFragment);
            transaction.commit();
        }
    }

    /**
     * Also hides the child that is about to be shown; the show added later in the same transaction
     * makes it visible again.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (workHoursFragment != null) transaction.hide(workHoursFragment);
        if (disassemblyFragment != null) transaction.hide(disassemblyFragment);
        if (lowPowerFragment != null) transaction.hide(lowPowerFragment);
        if (offlineFragment != null) transaction.hide(offlineFragment);
        if (fenceFragment != null) transaction.hide(fenceFragment);
    }
}
