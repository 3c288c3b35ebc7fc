/*
 * Lists targets passed in through fragment arguments and posts a TargetEvent on the default
 * EventBus when a row is tapped. newInstance stores the list under a key chosen by the caller, but
 * onCreateView reads only the key "target", so callers must pass "target".
 */
package com.alvenix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eeye.momo.R;
import com.alvenix.adapter.TargetAdapter;
import com.alvenix.dto.Target;
import com.alvenix.event.TargetEvent;

import java.io.Serializable;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * One page of the abnormal targets screen: the targets of one abnormal kind. Tapping one posts
 * TargetEvent, which closes the screen and shows the target on the map.
 */
public class AbnormalTargetFragment extends Fragment {

    public static AbnormalTargetFragment newInstance(String key, List<Target> targets) {
        AbnormalTargetFragment fragment = new AbnormalTargetFragment();
        Bundle args = new Bundle();
        // The cast needs a Serializable list such as ArrayList; any other List type throws
        // ClassCastException here.
        args.putSerializable(key, (Serializable) targets);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_abnormal_target, container, false);
        // Reads back the list stored by newInstance. If it was stored under any other key, this
        // returns null.
        final List<Target> targets = (List<Target>) getArguments().getSerializable("target");
        ListView targetListView = (ListView) view.findViewById(R.id.targetListView);
        targetListView.setAdapter(new TargetAdapter(getActivity(), targets));
        targetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list handed to the adapter, so the posted target is
                // the row that was tapped.
                EventBus.getDefault().post(new TargetEvent(targets.get(position)));
            }
        });
        return view;
    }
}
