/*
 * Lists the geofence regions linked to one target, fetched in two chained requests. initData reads
 * targetId, binds CarFenceAdapter to fenceDatas and calls getFencesIds, which fetches the related
 * region ids. When there are any, it joins them with ";" and passes them to getFences, which loads
 * the region details into that same list. One progress dialog spans both requests. A row tap or
 * the menu opens SeeAllFenceActivity with request code 1, and its return triggers a full reload.
 */
package com.alvenix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eeye.momo.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvenix.adapter.CarFenceAdapter;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.dto.FenceData;
import com.alvenix.utils.L;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CarFenceActivity extends BaseActivity implements View.OnClickListener {
    private ListView carFenceList;// 围栏列表

    /**
     * The adapter holds this same list instance, so updates clear and refill it and then call
     * notifyDataSetChanged rather than assigning a new list.
     */
    private List<FenceData> fenceDatas = new ArrayList<FenceData>();

    private CarFenceAdapter adapter;

    Gson gson = new Gson();

    private String targetId;

    private ImageView backImageView;

    private TextView titleTextView;

    private TextView menuTextView;

    ProgressDialog pd;

    /**
     * Reset to "" before each join so a reload does not append to the previous ids.
     */
    private String regionIdList = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_car_fence);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
        backImageView = (ImageView) findViewById(R.id.backImageView);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        menuTextView = (TextView) findViewById(R.id.menuTextView);

        carFenceList = (ListView) findViewById(R.id.carFenceList);
    }

    @Override
    public void setListener() {
        backImageView.setOnClickListener(this);
        menuTextView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleTextView.setText(R.string.linked_fence);
        menuTextView.setText(R.string.show_all);
        // Stays hidden until getFencesIds finds at least one linked region.
        menuTextView.setVisibility(View.GONE);
        backImageView.setVisibility(View.VISIBLE);
        targetId = getIntent().getStringExtra("targetId");
        adapter = new CarFenceAdapter(this, fenceDatas);
        carFenceList.setAdapter(adapter);

        carFenceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                L.d(fenceDatas.get(position).toString() + "");
                // 进入围栏详情
                Intent intent = new Intent(CarFenceActivity.this,
                        SeeAllFenceActivity.class);
                // Wraps the tapped fence in a one-item list so the detail screen receives the same
                // allData shape as the show-all path, a list of FenceData; the ArrayList is cast
                // to Serializable for putExtra.
                List<FenceData> tempFenceDatas = new ArrayList<FenceData>();
                tempFenceDatas.add(fenceDatas.get(position));
                intent.putExtra("targetId", targetId);
                intent.putExtra("allData", (Serializable) tempFenceDatas);
                startActivityForResult(intent, 1);

            }
        });
        getFencesIds(targetId);
    }

    public void getFencesIds(String targetId) {
        // The dialog stays up across this request and getFences. This request's onFinished leaves
        // it open, so each branch below that does not call getFences dismisses it itself.
        pd = ProgressDialog.show(this, getString(R.string.note), getString(R.string.get_fenceing), true, true);
        RequestParams params = new RequestParams("https://server.example:8081/app/qryRelatedRegionByTarget?");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addParameter("loginToken", Constant.LOGIN_TOKEN);
        params.addParameter("targetId", targetId);
        params.setAsJsonContent(true);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                if (pd != null) {
                    pd.dismiss();
                }
                Consts.showNetErrorMsg(CarFenceActivity.this, arg0);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String arg0) {
                try {
                    L.d(arg0);
                    JSONObject json = new JSONObject(arg0);
                    // The boolean from showHttpToast decides whether the result is read at all;
                    // when it is false only the dialog is closed.
                    boolean b = Consts.showHttpToast(CarFenceActivity.this, json.getInt("errCode"));
                    if (b) {
                        // relatedRegions is read as a string and parsed by Gson as a JSON list of
                        // id strings.
                        List<String> ids = gson.fromJson(json.getJSONObject("result").getString("relatedRegions"), new TypeToken<List<String>>(){}.getType());
                        regionIdList = "";
                        // Puts ";" only between items: ["a","b","c"] gives "a;b;c", and a single
                        // id is passed unchanged.
                        for (int i = 0; i < ids.size(); i++) {
                            regionIdList += ids.get(i);
                            if (i < ids.size() - 1) {
                                regionIdList += ";";
                            }
                        }
                        if (ids.size() > 0) {
                            // The dialog is not dismissed here; getFences closes it in its
                            // onFinished.
                            getFences(regionIdList);
                            menuTextView.setVisibility(View.VISIBLE);
                        } else {
                            if (pd != null) {
                                pd.dismiss();
                            } 
                            Toast.makeText(CarFenceActivity.this, R.string.target_have_no_fence, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                } catch (Exception e) {
                    // Any JSON failure ends here, including a missing errCode, result or
                    // relatedRegions key: the dialog is closed and a generic error toast is shown.
                    e.printStackTrace();
                    if (pd != null) {
                        pd.dismiss();
                    }
                    Toast.makeText(CarFenceActivity.this, R.string.error_result, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void getFences(String regionIdList) {
        RequestParams params = new RequestParams("https://server.example:8081/app/qryRegions?");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addParameter("loginToken",
                Constant.LOGIN_TOKEN);
        params.addParameter("regionIdList", regionIdList);
        params.addParameter("getDetail", true);
        params.setAsJsonContent(true);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                Consts.showNetErrorMsg(CarFenceActivity.this, arg0);
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the dialog opened by
                // getFencesIds closes on every outcome of this second request.
                if (pd != null) {
                    pd.dismiss();
                }
            }

            @Override
            public void onSuccess(String arg0) {
                // The whole response is mapped onto FencesActivity's BackData type; a null mapping
                // is reported as an error result.
                FencesActivity.BackData d = gson.fromJson(arg0, FencesActivity.BackData.class);
                if (d != null) {
                    boolean b = Consts.showHttpToast(CarFenceActivity.this, d.getErrCode());
                    if (b) {
                        // The rows are replaced only when the region list is present. An accepted
                        // code with a missing list keeps the old rows and shows an error toast.
                        if (d.getResult() != null && d.getResult().getRegionInfoList() != null) {
                            fenceDatas.clear();
                            fenceDatas.addAll(d.getResult().getRegionInfoList());
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(CarFenceActivity.this, R.string.error_result, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(CarFenceActivity.this, R.string.error_result, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                finish();
                break;
            case R.id.menuTextView:
                // 进入全部围栏
                Intent intent = new Intent(CarFenceActivity.this,
                        SeeAllFenceActivity.class);
                intent.putExtra("targetId", targetId);
                intent.putExtra("allData", (Serializable) fenceDatas);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both launches use request code 1. Returned data clears the list at once so stale rows
        // disappear before the reload. The reload itself runs whatever the result code.
        if (requestCode == 1) {
            L.i("result  requestCode = " + requestCode);
            if (data != null) {
                fenceDatas.clear();
                adapter.notifyDataSetChanged();
            }
            getFencesIds(targetId);
        }
    }
}
