/*
 * Lists the activity records of one target within a fence and opens a track view for a tapped
 * record. initData reads the FenceCountTargetsData and fence name that FenceCountTargetActivity
 * sends under "data" and "name". It titles the screen and builds the adapter from the whole data
 * object. A row tap sends the record's track id, the target's id and a date string to
 * ShareShowActivity.
 */
package com.alvenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.adapter.FenceCountTargetActAdapter;
import com.alvenix.app.BaseActivity;
import com.alvenix.dto.FenceCountActData;
import com.alvenix.dto.FenceCountTargetsData;
import com.alvenix.utils.TimeProcess;

public class FenceCountTargetActActivity extends BaseActivity implements View.OnClickListener {
    TextView titleTextView;
    FenceCountTargetActAdapter fenceAdapter;
    private ListView fenceListView;
    FenceCountTargetsData fenceData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fences);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);

        titleTextView=(TextView)findViewById(R.id.titleTextView);

        fenceListView = (ListView) findViewById(R.id.fenceListView);
        fenceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes getFenceCountActDatas() directly, so the adapter's rows
                // are taken to follow that list's order.
                FenceCountActData data=fenceData.getFenceCountActDatas().get(position);
                Intent intent=new Intent(FenceCountTargetActActivity.this,ShareShowActivity.class);
                intent.putExtra("trkId",data.getTrkId());
                intent.putExtra("myTarget",fenceData.getTarget().getTargetId());
                // Keeps the first ten characters of the string TimeProcess.toTime returns; that
                // string must be at least ten characters long, or subSequence throws.
                intent.putExtra("trkDate",TimeProcess.toTime(data.getActiveTime()).subSequence(0,10));
                startActivity(intent);
            }
        });
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData() {
        fenceData=(FenceCountTargetsData)getIntent().getSerializableExtra("data");
        String name=getIntent().getStringExtra("name");
        // A null name and an empty name both end up as a blank title.
        if(TextUtils.isEmpty(name)){
            titleTextView.setText("");
        }else{
            titleTextView.setText(name);
        }
        fenceAdapter=new FenceCountTargetActAdapter(this,fenceData);
        fenceListView.setAdapter(fenceAdapter);
    }

    @Override
    public void onClick(View v) {
        // Finishes whatever view was clicked, because the back image is the only view in this
        // class that registers this listener.
        finish();
    }
}
