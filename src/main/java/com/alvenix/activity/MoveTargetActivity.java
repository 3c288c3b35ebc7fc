/*
 * Shows the cached groups of targets in an expandable list, lets the user filter them by name or
 * terminal id, and acts on the selected targets according to the "type" extra. initGroups fills
 * allGroups and groups from TargetUitls and builds bGroups, a matrix of selection flags whose
 * inner lists line up index for index with each group's target list; the adapter is given both
 * lists and getAllSelectTargets reads the flags back. With type 0 the selection, the groups and
 * the flags go to MoveTargetChildActivity; type 1 returns the selection to the caller; type 2
 * opens WorkHourCountActivity. The delete icon is made visible only by the change listener
 * registered for type 0, and after confirmation it posts the selected terminal ids for deletion.
 */
package com.alvenix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.adapter.MoveTargetAdapter;
import com.alvenix.adapter.MoveTargetAdapter.OnChangeListener;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.bdmap.TargetUitls;
import com.alvenix.dto.Group;
import com.alvenix.dto.Target;
import com.alvenix.event.EventData;
import com.alvenix.utils.DialogUtils;
import com.alvenix.utils.L;
import com.alvenix.utils.ToastTool;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MoveTargetActivity extends BaseActivity implements OnClickListener,
        ExpandableListView.OnGroupExpandListener {


    /**
     * Intent extra keys; PARAM1 to PARAM3 carry the selected targets, the groups and the flag
     * matrix to the child screen, and PARAM1 and PARAM2 are also forwarded as strings for type 2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_move_target);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void findViewById() {
        deleteImageView = (ImageView) findViewById(R.id.deleteImageView);
        deleteImageView.setOnClickListener(this);
        expandableListView = (ExpandableListView) findViewById(R.id.group_el);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        menuTextView = (TextView) findViewById(R.id.menuTextView);
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(this);
        backImageView.setVisibility(View.VISIBLE);
        ImageView clear_iv = (ImageView) findViewById(R.id.clear_iv);
        clear_iv.setOnClickListener(this);
        searchEditText = (EditText) findViewById(R.id.search_target_edit);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each keystroke rebuilds groups and bGroups in place from allGroups, so every
                // earlier selection is lost and each kept target gets a fresh false flag. The
                // copied groups keep follow, id and name but get a new target list, so the lists
                // held by allGroups are never filtered.
                groups.clear();
                bGroups.clear();
                for (int i = 0; i < allGroups.size(); i++) {
                    List<Boolean> bTarget = new ArrayList<Boolean>();
                    bGroups.add(bTarget);
                    Group group = new Group();
                    group.setFollow(allGroups.get(i).isFollow());
                    group.setId(allGroups.get(i).getId());
                    group.setName(allGroups.get(i).getName());
                    List<Target> targets = new ArrayList<Target>();
                    group.setTargets(targets);
                    groups.add(group);

                    for (int j = 0; j < allGroups.get(i).getTargets().size(); j++) {
                        Target target = allGroups.get(i).getTargets().get(j);
                        // Targets with an empty name or terminal id are dropped on every rebuild,
                        // even for an empty query, although initGroups keeps them.
                        if (TextUtils.isEmpty(target.getName())
                                || TextUtils.isEmpty(target.getTermId())) {

                        } else {
                            if (s.toString().length() == 0) {
                                targets.add(target);
                                bTarget.add(false);
                            } else {
                                // Case-sensitive substring match on either field: the query "12"
                                // keeps a target named "A12" and one whose terminal id is "9120",
                                // but not one named "a1-2".
                                if (target.getName().indexOf(s.toString()) > -1
                                        || target.getTermId().indexOf(
                                        s.toString()) > -1) {
                                    targets.add(target);
                                    bTarget.add(false);
                                }
                            }
                        }
                    }

                }
                // The selection was just reset, so the delete icon is hidden until something is
                // ticked again.
                groupAdapter.notifyDataSetChanged();
                deleteImageView.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void setListener() {
        menuTextView.setOnClickListener(this);
        expandableListView.setOnGroupExpandListener(this);
    }

    @Override
    public void initData() {
        menuTextView.setText(R.string.next);
        expandableListView.setGroupIndicator(null);
        // initGroups must fill groups and bGroups before the adapter is built on them.
        initGroups();
        groupAdapter = new MoveTargetAdapter(MoveTargetActivity.this, groups,
                bGroups);
        expandableListView.setAdapter(groupAdapter);
        // A missing "type" extra means 0, the move flow.
        type = getIntent().getIntExtra("type", 0);
        titleTextView.setText(R.string.move_tagrt);
        // Types 1 and 2 only retitle the screen and never register the change listener, so the
        // delete icon is never shown in those modes.
        if (type == 1 || type == 2) {
            titleTextView.setText(R.string.select_target);
        } else {
            groupAdapter.setOnChangeListener(new OnChangeListener() {

                @Override
                public void change() {
                    // Called by the adapter when a flag changes; the icon follows whether at least
                    // one target is selected.
                    List<Target> targets = getAllSelectTargets();
                    if (targets == null || targets.size() == 0) {
                        deleteImageView.setVisibility(View.GONE);
                    } else {
                        deleteImageView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                finish();
                break;
            case R.id.menuTextView:
                List<Target> targets = getAllSelectTargets();
                if (targets.size() == 0) {
                    ToastTool.showMessage(MoveTargetActivity.this,
                            R.string.at_least_select_one_target);
                } else {
                    // Request code 5 lets onActivityResult recognise the child screen's reply; the
                    // casts to Serializable hold because these lists are ArrayLists.
                    if (type == 0) {
                        Intent intent = new Intent(getApplicationContext(),
                                MoveTargetChildActivity.class);
                        intent.putExtra(ARG_PARAM1, (Serializable) targets);
                        intent.putExtra(ARG_PARAM2, (Serializable) groups);
                        intent.putExtra(ARG_PARAM3, (Serializable) bGroups);
                        startActivityForResult(intent, 5);
                    } else if (type == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("datas", (Serializable) targets);
                        // Result code 9 with the selection under "datas" is what the caller reads
                        // back.
                        setResult(9, intent);
                        finish();
                    } else if (type == 2) {
                        Intent intent = new Intent(this,
                                WorkHourCountActivity.class);
                        intent.putExtra("datas", (Serializable) targets);
                        // Type 2 forwards the two string extras this screen was started with,
                        // unchanged.
                        intent.putExtra(ARG_PARAM1,
                                getIntent().getStringExtra(ARG_PARAM1));
                        intent.putExtra(ARG_PARAM2,
                                getIntent().getStringExtra(ARG_PARAM2));
                        startActivity(intent);
                    }
                }
                break;

            case R.id.clear_iv:
                // Setting empty text triggers onTextChanged with an empty query, which restores
                // every named target and clears all selections.
                searchEditText.setText("");
                break;
            case R.id.deleteImageView:
                showDeleteTarget();
                break;
            default:
                break;

        }

    }

    /**
     * groups receives the same Group objects as allGroups, so removing index 0 drops the first
     * target of every group from both lists at once. A group with no targets makes remove(0)
     * throw. Each remaining target is deselected and gets a false flag, keeping bGroups the same
     * shape as the groups.
     */
    private void initGroups() {
        allGroups.addAll(TargetUitls.getTempGroups());
        groups.addAll(allGroups);
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).getTargets().remove(0);

            List<Boolean> bTarget = new ArrayList<Boolean>();
            for (Target target : groups.get(i).getTargets()) {
                target.setSelect(false);
                bTarget.add(false);
            }
            bGroups.add(bTarget);
        }
    }

    /**
     * Walks groups and bGroups by the same indices and collects the flagged targets. A target
     * flagged in two groups is added once when both copies have the same non-empty targetId: flags
     * on id "7" in group A and on id "7" in group B give one entry. Targets with an empty id are
     * never treated as duplicates.
     */
    private List<Target> getAllSelectTargets() {
        List<Target> targets = new ArrayList<Target>();
        for (int i = 0; i < groups.size(); i++) {
            Group group = groups.get(i);
            for (int j = 0; j < group.getTargets().size(); j++) {
                Target target = group.getTargets().get(j);
                if (bGroups.get(i).get(j).booleanValue()) {
                    boolean isNotIn = true;
                    for (Target tempTarget : targets) {
                        if (!TextUtils.isEmpty(tempTarget.getTargetId()) &&
                                !TextUtils.isEmpty(target.getTargetId())
                                &&
                                tempTarget.getTargetId().equals(
                                        target.getTargetId())) {
                            isNotIn = false;
                            break;
                        }
                    }
                    if (isNotIn) {
                        targets.add(target);
                    }
                }
            }
        }
        L.d("targets.size() = " + targets.size());
        return targets;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Keeps only one group open. The flat item count covers every group row plus the open
        // children, so the loop reaches every group but the one just expanded.
        for (int i = 0; i < expandableListView.getCount(); i++) {
            if (i != groupPosition) {
                expandableListView.collapseGroup(i);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child screen sets 9 after a successful move or copy, so this screen closes as well
        // and the user returns past both.
        if (requestCode == 5 && resultCode == 9) {
            finish();
        }
    }

    private void showDeleteTarget() {
        // The first listener only calls showHintDialog with no listeners and false; the second
        // makes the same call and then starts the deletion.
        DialogUtils.showHintDialog(this, new OnClickListener() {

            @Override
            public void onClick(View v) {

                DialogUtils.showHintDialog(MoveTargetActivity.this, null, null,
                        null, false);

            }
        }, new OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtils.showHintDialog(MoveTargetActivity.this, null, null,
                        null, false);
                deleteTarget();
            }
        }, getString(R.string.sure_delete_car), true);
    }

    /**
     * Progress dialog shown during deletion; the callbacks check it for null before dismissing.
     */
    ProgressDialog pd;
    EditText searchEditText;
    private TextView titleTextView;
    private TextView menuTextView;
    private ExpandableListView expandableListView;

    List<Group> groups = new ArrayList<Group>();
    private MoveTargetAdapter groupAdapter;
    List<Group> allGroups = new ArrayList<Group>();
    ImageView deleteImageView;
    /**
     * 0 moves targets, 1 returns the selection, 2 opens work-hour counting.
     */
    int type = 0;
    /**
     * Invariant: bGroups.get(i).size() equals groups.get(i).getTargets().size(), since the adapter
     * and getAllSelectTargets index both with the same i and j.
     */
    List<List<Boolean>> bGroups = new ArrayList<List<Boolean>>();

    private void deleteTarget() {
        // The final true makes the progress dialog cancelable by the user.
        pd = ProgressDialog.show(MoveTargetActivity.this,
                getString(R.string.note),
                getString(R.string.target_delete_ing), true, true);

        List<String> targetIds = new ArrayList<String>();
        List<Target> targets = getAllSelectTargets();
        System.out.println("targets.size() = " + targets.size());
        String termId = "";
        for (Target target : targets) {
            System.out.println(target.toString());
            // Terminal ids are joined with ';' and the trailing separator is cut, so "T1;T2;"
            // becomes "T1;T2"; the target ids are kept aside for the local removal after success.
            termId = termId + target.getTermId() + ";";
            targetIds.add(target.getTargetId());
        }
        if (termId.length() > 0) {
            termId = termId.substring(0, termId.length() - 1);
        }
        System.out
                .println("https://api.example:8081/app/deleteTermAndTarget");
        System.out.println("termId = " + termId);
        RequestParams params = new RequestParams(
                "https://api.example:8081/app/deleteTermAndTarget");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addBodyParameter("loginToken", Constant.LOGIN_TOKEN);
        params.addBodyParameter("termId", termId);
        // With JSON content on, the body parameters go out as one JSON object holding loginToken
        // and termId.
        params.setAsJsonContent(true);
        x.http().post(params, new CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                L.d(result);
                if (pd != null) {
                    pd.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // showHttpToast's result gates success; only then are the targets removed from
                    // the local cache, EventData(2) posted to other screens and this screen
                    // closed.
                    if (Consts.showHttpToast(MoveTargetActivity.this,
                            jsonObject.getInt("errCode"))) {
                        TargetUitls.deleteTargets(targetIds);
                        EventBus.getDefault().post(
                                new EventData(2));
                        MoveTargetActivity.this.finish();
                    }

                } catch (Exception e) {
                    // A reply that is not valid JSON or lacks errCode ends up here; the progress
                    // dialog has already been dismissed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (pd != null) {
                    pd.dismiss();
                }
                // Network failures dismiss the progress dialog and show the error, leaving the
                // selection as it was.
                Consts.showNetErrorMsg(MoveTargetActivity.this, ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
