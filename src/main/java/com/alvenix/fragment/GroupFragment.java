/*
 * Shows target groups in an expandable list, with a search box that filters each group's targets
 * by name or terminal id. initData fills groups from TargetUitls and builds the adapter. Each text
 * change rebuilds groups as fresh Group copies holding only the matching targets, so the source
 * groups are not changed. EventBus events refresh the adapter, and expanding a group collapses the
 * others so at most one stays open.
 */
package com.alvenix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.activity.ManageGroupActivity;
import com.alvenix.adapter.GroupAdapter;
import com.alvenix.app.BaseFragment;
import com.alvenix.bdmap.TargetUitls;
import com.alvenix.dto.Group;
import com.alvenix.dto.Target;
import com.alvenix.event.EventData;
import com.alvenix.event.TargetEvent;
import com.alvenix.utils.L;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 分组fragment
 */
public class GroupFragment extends BaseFragment implements View.OnClickListener, ExpandableListView.OnGroupExpandListener {

    private ExpandableListView expandableListView;

    private TextView titleTextView;
    private TextView menuTextView;
    private ImageView backImageView;
    /**
     * Position of the most recently expanded group, exposed through getExpandGroup.
     */
    private int expandGroup;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View view;
    GroupAdapter groupAdapter;
    EditText search_target_edit;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GroupFragment.
     */
    public static GroupFragment newInstance(String param1, String param2) {
        GroupFragment fragment = new GroupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Stores the two strings under ARG_PARAM1 and ARG_PARAM2 in the fragment arguments.
        fragment.setArguments(args);
        return fragment;
    }

    public GroupFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_group, container, false);
        return view;
    }

    /**
     * The list handed to GroupAdapter. The search filter clears and refills this same list, then
     * notifies the adapter.
     */
    List<Group> groups = new ArrayList<>();

    @Override
    public void initUI() {
        expandableListView = (ExpandableListView) view.findViewById(R.id.group_el);
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        menuTextView = (TextView) view.findViewById(R.id.menuTextView);
        backImageView = (ImageView) view.findViewById(R.id.backImageView);
        ImageView clear_iv = (ImageView) view.findViewById(R.id.clear_iv);
        clear_iv.setOnClickListener(this);
        search_target_edit = (EditText) view.findViewById(R.id.search_target_edit);
        // The watcher uses groupAdapter, which initData assigns, so a text change before initData
        // has run would fail.
        search_target_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke rebuilds every group from TargetUitls.getGroups(), so the filter
                // always starts from the full data rather than the previous result.
                groups.clear();
                //s  输入的内容
                List<Group> allGroups = TargetUitls.getGroups();
                for (int i = 0; i < allGroups.size(); i++) {
                    Group group = new Group();
                    group.setFollow(allGroups.get(i).isFollow());
                    group.setId(allGroups.get(i).getId());
                    group.setName(allGroups.get(i).getName());
                    List<Target> targets = new ArrayList<>();
                    group.setTargets(targets);
                    groups.add(group);
                    for (int j = 0; j < allGroups.get(i).getTargets().size(); j++) {
                        // The first target of each group is always kept, whatever the query and
                        // even with an empty name or terminal id.
                        if (j == 0) {
                            targets.add(allGroups.get(i).getTargets().get(j));
                        } else {
                            Target target = allGroups.get(i).getTargets().get(j);
                            // Other targets lacking a name or terminal id are dropped, even when
                            // the query is empty.
                            if(TextUtils.isEmpty(target.getName())||TextUtils.isEmpty(target.getTermId())){
                                continue;
                            }
                            if (s.toString().length() == 0) {
                                targets.add(target);
                            } else {
                                // Matching is a case-sensitive substring test on name or terminal
                                // id. For query "12", a target with terminal id "A123" is kept.
                                if (target.getName().indexOf(s.toString()) > -1 || target.getTermId().indexOf(s.toString()) > -1) {
                                    targets.add(target);
                                }
                            }
                        }
                    }
                }
                groupAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void setListener() {
        menuTextView.setOnClickListener(this);
        expandableListView.setOnGroupExpandListener(this);
        // Registration here is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        backImageView.setImageResource(R.drawable.search);
        menuTextView.setText(R.string.manager_group);
        titleTextView.setText(R.string.group);
        //去掉展开提示
        expandableListView.setGroupIndicator(null);
        initGroups();
        groupAdapter = new GroupAdapter(getActivity(), groups);
        expandableListView.setAdapter(groupAdapter);
        //设置展开项
        expandableListView.expandGroup(TargetUitls.getFollowPosition());
    }

    /**
     * 初始化分组数据
     */
    private void initGroups() {
        // Unlike the search filter, this adds the source Group objects themselves.
        groups.addAll(TargetUitls.getGroups());
        for (Group group : groups) {
            L.d("遍历 groups " + group.getTargets() + " / " + group.toString());
            for (Target target : group.getTargets()) {
                L.d("-- " + target.toString());
            }
        }
    }


    public void onEvent(EventData eventData) {
        L.d("eventData.getType() = "+eventData.getType());
        // Only events of type 2 refresh the groups; other types are just logged.
        if (eventData.getType() == 2) {
            L.d("刷新分组");
            groupAdapter.refresh();
        }
    }


    public void onEvent(TargetEvent event) {
        groupAdapter.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public int getExpandGroup() {
        return expandGroup;
    }


    public GroupAdapter getGroupAdapter() {
        return groupAdapter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuTextView:
                Intent intent = new Intent(getActivity(), ManageGroupActivity.class);
                startActivity(intent);
                break;
            case R.id.clear_iv:
                // Clearing the text triggers onTextChanged with an empty string, which restores
                // every target that has both a name and a terminal id.
                search_target_edit.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        this.expandGroup = groupPosition;
        // Every index other than the expanded one is collapsed, so expanding a group closes
        // whichever was open before.
        for (int i = 0; i < expandableListView.getCount(); i++) {
            if (i != groupPosition) {
                expandableListView.collapseGroup(i);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
