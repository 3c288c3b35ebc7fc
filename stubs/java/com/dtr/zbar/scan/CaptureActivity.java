// Stands in for the ZBar scanner screen. The camera is a device, so the user types what a scan
// of the terminal's label reads (serial and SIM number); confirming opens the app's
// ModifyTargetActivity with them as "SN" and "SIM".
package com.dtr.zbar.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText sn = new EditText(this), sim = new EditText(this);
        sn.setHint("SN");
        sim.setHint("SIM");
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            startActivity(new Intent().setClassName(this, "com.alvenix.activity.ModifyTargetActivity")
                    .putExtra("SN", sn.getText().toString()).putExtra("SIM", sim.getText().toString()));
            finish();
        });
        root.addView(sn);
        root.addView(sim);
        root.addView(ok);
        setContentView(root);
    }
}
