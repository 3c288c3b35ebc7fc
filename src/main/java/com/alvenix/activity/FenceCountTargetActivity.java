/*
 * Lists the FenceCountTargetsData entries of one fence and drills into the one tapped. initData
 * reads the FenceData under "data", titles the screen with its name and hands
 * getFenceCountTargetsDatas() to the adapter. A row tap forwards the matching entry and the fence
 * name under the keys FenceCountTargetActActivity reads.
 */
package com.alvenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.adapter.FenceCountTargetAdapter;
import com.alvenix.app.BaseActivity;
import com.alvenix.dto.FenceData;

/**
 * 围栏计数活动窗口
 */
public class FenceCountTargetActivity extends BaseActivity implements View.OnClickListener {
    TextView titleTextView;
    FenceCountTargetAdapter fenceAdapter;
    private ListView fenceListView;
    FenceData fenceData;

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
                Intent intent=new Intent(FenceCountTargetActivity.this,FenceCountTargetActActivity.class);
                // Position indexes the list read through the same getter the adapter was built
                // from in initData, so the row and the entry line up.
                intent.putExtra("data",fenceData.getFenceCountTargetsDatas().get(position));
                intent.putExtra("name",fenceData.getName());
                startActivity(intent);
            }
        });
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData() {
        fenceData=(FenceData) getIntent().getSerializableExtra("data");
        titleTextView.setText(fenceData.getName());
        fenceAdapter=new FenceCountTargetAdapter(this,fenceData.getFenceCountTargetsDatas());
        fenceListView.setAdapter(fenceAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the back image registers this listener, so any click here closes the screen.
        finish();
    }
}
