/*
 * Collects a new fence's name and its linked targets, then passes both to FenceAddActivity.
 * Tapping the target line opens MoveTargetActivity with type 1 for a result. When that screen
 * returns with result code 9, its list replaces the held targets and the count label updates.
 * Tapping the edit button checks the name, then starts FenceAddActivity with the name under
 * "fenceName" and the current list, which may be empty, under "datas".
 */
package com.alvenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eeye.momo.R;
import com.alvenix.app.BaseActivity;
import com.alvenix.dto.Target;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 为围栏添加关联目标activity
 */
public class FenceAddTargetActivity extends BaseActivity implements View.OnClickListener {
    TextView targetTextView;
    EditText nameEditText;
    /**
     * One list instance is kept for the activity's life: each returned selection is copied into it
     * rather than assigned, and this same instance is what gets sent on.
     */
    List<Target> targets=new ArrayList<Target>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fence_add_target);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
        ImageView backImageView=(ImageView)findViewById(R.id.backImageView);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);

        TextView titleTextView=(TextView)findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.related);

        TextView editTextView=(TextView)findViewById(R.id.editTextView);
        editTextView.setOnClickListener(this);

        nameEditText=(EditText)findViewById(R.id.nameEditText);
        targetTextView=(TextView)findViewById(R.id.targetTextView);
        targetTextView.setOnClickListener(this);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backImageView:
                finish();
                break;
            case R.id.editTextView:
                String name=nameEditText.getText().toString();
                // Only an exactly empty string is refused here; a name made only of spaces passes.
                if(name.equals("")){
                    Toast.makeText(FenceAddTargetActivity.this,R.string.input_fence_name,Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent=new Intent(this,FenceAddActivity.class);
                intent.putExtra("fenceName",name);
                // The cast works because the field holds an ArrayList, which is Serializable.
                intent.putExtra("datas", (Serializable) targets);
                startActivity(intent);
                break;
            case R.id.targetTextView:
                Intent moveTargetIntent=new Intent(this,MoveTargetActivity.class);
                moveTargetIntent.putExtra("type",1);
                // Request code 5 is what onActivityResult matches, and it accepts the reply only
                // together with result code 9.
                startActivityForResult(moveTargetIntent,5);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==5&&resultCode==9){
            List<Target> tempTarget= (List<Target>) data.getSerializableExtra("datas");
            targets.clear();
            // The selection is replaced, not merged. Picking 3 targets after an earlier pick of 5
            // leaves 3, and the label is formatted with "3".
            targets.addAll(tempTarget);
            targetTextView.setText(String.format(getString(R.string.fence_traget_number),""+targets.size()));
        }
    }
}
