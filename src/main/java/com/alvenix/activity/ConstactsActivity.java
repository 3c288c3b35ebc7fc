/*
 * Shows the device's phone numbers in a list and returns the one tapped to the caller. onCreate
 * builds the ListView and then lets BaseActivity run the setup hooks: setListener wires the row
 * clicks, and initData asks for READ_CONTACTS through MPermissionHelper. The helper's outcome
 * arrives through this activity's PermissionCallBack methods. Success fills the list from a
 * contacts query; refusal closes the screen.
 */
package com.alvenix.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.alvenix.app.BaseActivity;
import com.alvenix.utils.MPermissionHelper;

/**
 * The phone's contacts with their numbers. The picked number goes back with result code 9 under
 * "number", without spaces, dashes or the +86 prefix.
 */
public class ConstactsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        MPermissionHelper.PermissionCallBack {

    private ListView listView;
    private MPermissionHelper mPermissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view must exist before super.onCreate, because BaseActivity.onCreate calls
        // setListener straight away and that uses listView.
        listView = new ListView(this);
        setContentView(listView);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
    }

    @Override
    public void setListener() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        mPermissionHelper = new MPermissionHelper(this);
        mPermissionHelper.requestPermission(this, Manifest.permission.READ_CONTACTS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system's permission result back to the same helper that made the request.
        mPermissionHelper.handleRequestPermissionsResult(requestCode, this, grantResults);
    }

    @Override
    public void permissionRegisterSuccess(String... permission) {
        // The _ID column is needed because a cursor adapter requires an _id column. NUMBER sits at
        // index 2, which onItemClick reads. This URI yields one row per phone number, so a contact
        // with two numbers shows twice.
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
        listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }

    @Override
    public void permissionRegisterError(String... permission) {
        // No result is set, so the caller gets the cancelled default.
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition returns the adapter's cursor moved to that row, so column 2 is NUMBER
        // from the projection.
        String number = ((Cursor) parent.getItemAtPosition(position)).getString(2);
        // Example: "+86 138-0000-0000" loses its leading "+86", then every non-digit, giving
        // "13800000000"; "+1 555" becomes "1555".
        setResult(9, new Intent().putExtra("number", number.replaceAll("^\\+86|\\D", "")));
        finish();
    }
}
