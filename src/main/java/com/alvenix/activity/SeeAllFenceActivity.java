/*
 * Draws on a map the fences passed in the "allData" extra and frames the map around all of them.
 * Each fence is drawn by its geo type: circles here and the other types through BDDraw. Each
 * drawing step adds points to the shared bounds builder, which is read once, 300 ms after
 * initData, to set the map view. When exactly one fence is shown, the text menu unlinks the target
 * in the "targetId" extra from it by posting a JSON body, and the screen finishes with RESULT_OK
 * on success. Map view lifecycle calls are forwarded in onResume, onPause and onDestroy.
 */
package com.alvenix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.eeye.momo.R;
import com.google.gson.Gson;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.bdmap.BDDraw;
import com.alvenix.dto.FenceData;
import com.alvenix.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SeeAllFenceActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backImageView;
    private TextView titleTextView;
    private TextView menuTextView;
    private MapView mMapView;
    /**
     * Its size decides whether unlinking is offered, and its IDs form the request in onClick.
     */
    private List<FenceData> datas;
    private BaiduMap mBaiduMap;
    private String targetId;

    /**
     * Draws geo types 2 to 5 and returns the points it used, which feed the bounds.
     */
    BDDraw bdDraw=new BDDraw();
    /**
     * Collects points from every drawn fence; it is only read by the delayed framing in initData.
     */
    LatLngBounds.Builder builder= new LatLngBounds.Builder();

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_see_all_fence);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
        backImageView= (ImageView) findViewById(R.id.backImageView);
        titleTextView= (TextView) findViewById(R.id.titleTextView);
        menuTextView= (TextView) findViewById(R.id.menuTextView);
        mMapView= (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
    }

    @Override
    public void setListener() {
        backImageView.setOnClickListener(this);
        menuTextView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        backImageView.setVisibility(View.VISIBLE);
        titleTextView.setText(R.string.fence);
        menuTextView.setText(R.string.target_unlink_fence);
        datas=(List<FenceData>)getIntent().getSerializableExtra("allData");
        targetId=getIntent().getStringExtra("targetId");
        // Unlinking is offered only when exactly one fence was passed in.
        if(datas.size()==1){
            menuTextView.setVisibility(View.VISIBLE);
        }else{
            menuTextView.setVisibility(View.GONE);
        }

        for(FenceData fenceData:datas){
            drawFence(fenceData);
        }

        System.out.println(builder.toString());

        //等待页面加载完成
        new Handler().postDelayed(new Runnable(){
            public void run() {
                // Frames the map around every point collected while drawing.
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
            }
        }, 300);

    }

    /**
     * Geo type 1 is drawn locally and 2 to 5 go to BDDraw. Any other type draws nothing and adds
     * no bounds.
     */
    private void drawFence(FenceData fenceData) {
        switch (fenceData.getGeoType()) {
            case 1:
                drawDefaultCircle(fenceData);
                break;
            case 2:
                // A null list from the helper adds nothing to the bounds.
                List<LatLng> latLngs=bdDraw.drawDefaultRectangle(this,mBaiduMap,fenceData);
                if(latLngs!=null){
                    for(LatLng latLng:latLngs){
                        builder.include(latLng);
                    }
                }
                break;
            case 3:
                List<LatLng> latLngs2=bdDraw.drawDefaultPolygon(this,mBaiduMap,fenceData);
                if(latLngs2!=null){
                    for(LatLng latLng:latLngs2){
                        builder.include(latLng);
                    }
                }
                break;
            case 4:
                List<LatLng> latLngs3=bdDraw.drawDefaultBrokenLine(this,mBaiduMap,fenceData);
                if(latLngs3!=null){
                    for(LatLng latLng:latLngs3){
                        builder.include(latLng);
                    }
                }
                break;
            case 5:
                List<LatLng> latLngs4=bdDraw.drawDefaultPoint(this,mBaiduMap,fenceData);
                if(latLngs4!=null){
                    for(LatLng latLng:latLngs4){
                        builder.include(latLng);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 绘制默认矩形面
     *
     * @param fence
     */
    public List<LatLng> drawDefaultRectangle(Context context,BaiduMap mBaiduMap,FenceData fence) {
        LatLngBounds.Builder builder=new LatLngBounds.Builder();
        List<LatLng> pts = new ArrayList<LatLng>();
        String path = fence.getPath();
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(context, R.string.rectangle_data_error, Toast.LENGTH_SHORT).show();
        } else {
            String[] split = path.split(";");
            for (int i = 0; i < split.length; i++) {
                String s = split[i];
                // Empty segments and segments with fewer than two comma parts show a toast and are
                // skipped; the first part is longitude and the second latitude.
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(context, R.string.rectangle_data_error, Toast.LENGTH_SHORT).show();
                } else {
                    String[] split1 = split[i].split(",");
                    if (split1.length < 2) {
                        Toast.makeText(context, R.string.rectangle_data_error, Toast.LENGTH_SHORT).show();
                    } else {
                        LatLng pt = Consts.getConverter(
                                new LatLng(Double.valueOf(split1[1]), Double.valueOf(split1[0])));
                        pts.add(pt);
                        builder.include(pt);
                        // The map centre follows each parsed point, so it ends on the last one.
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(pt));
                    }
                }
            }
        }

        List<LatLng> rectangles=new ArrayList<>();
        // Any count other than two, including zero after every segment failed, shows the rectangle
        // error toast.
        if (pts.size() == 2) {
            L.d("绘制矩形");
            rectangles.add(pts.get(0));
            rectangles.add(new LatLng(pts.get(0).latitude, pts.get(1).longitude));
            builder.include(new LatLng(pts.get(0).latitude, pts.get(1).longitude));
            rectangles.add(new LatLng(pts.get(1).latitude, pts.get(0).longitude));
            rectangles.add(pts.get(1));
            builder.include(new LatLng(pts.get(1).latitude, pts.get(0).longitude));
        } else {
            Toast.makeText(context, R.string.rectangle_data_error, Toast.LENGTH_SHORT).show();
        }

        // Stroke width 5 with fixed ARGB stroke and fill colours, the same as used for circles.
        OverlayOptions polygonOption = new PolygonOptions()
                .points(rectangles)
                .stroke(new Stroke(5, 0xAA00FF00))
                .fillColor(0xAAFFFF00);
        mBaiduMap.addOverlay(polygonOption);
        return pts;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImageView:
                finish();
                break;
            case R.id.menuTextView:
                // Joins every fence ID with commas; IDs 7 and 9 give "7,9". In the one-fence case
                // where the menu shows, this is just that fence's ID.
                String id="";
                for(int i=0;i<datas.size();i++){
                    id+=datas.get(i).getId();
                    if(i<datas.size()-1){
                        id+=",";
                    }
                }
                updateTargetRegionRelevance(id,targetId);
                break;
            default:
                break;
        }
    }

    /**
     * 绘制默认圆形
     *
     * @param fence
     */
    private void drawDefaultCircle(FenceData fence) {
        String path = fence.getPath();
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, R.string.circle_data_error, Toast.LENGTH_SHORT).show();
            return;
        }
        int i1 = path.indexOf(",");
        int i2 = path.indexOf(":");
        if (i1 == -1 || i2 == -1) {
            Toast.makeText(this, R.string.circle_data_error, Toast.LENGTH_SHORT).show();
            return;
        }
        String lon = path.substring(0, i1);
        String lat = path.substring(i1 + 1, i2);
        String radius = path.substring(i2 + 1, path.length());
        double radi=Double.valueOf(radius);
        LatLng circleLatLng = Consts.getConverter(
                new LatLng(Double.valueOf(lat), Double.valueOf(lon)));
        OverlayOptions circleOption = new CircleOptions()
                .center(circleLatLng)
                .radius((int) radi)
                .stroke(new Stroke(5, 0xAA00FF00))
                .fillColor(0xAAFFFF00);
        mBaiduMap.addOverlay(circleOption);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(circleLatLng));

        //辅助计算上下中左右中间点
        double llm=9.009008863358758e-06;
        // Offsets the centre by radius times llm in each direction; with radius 1000 each offset
        // is about 0.009, giving four points that stretch the bounds over the circle.
        LatLng tLatLng = new LatLng(circleLatLng.latitude+radi*llm, circleLatLng.longitude);
        LatLng bLatLng = new LatLng(circleLatLng.latitude-radi*llm, circleLatLng.longitude);
        LatLng lLatLng = new LatLng(circleLatLng.latitude, circleLatLng.longitude+radi*llm);
        LatLng rLatLng = new LatLng(circleLatLng.latitude, circleLatLng.longitude-radi*llm);
        builder.include(tLatLng);
        builder.include(bLatLng);
        builder.include(lLatLng);
        builder.include(rLatLng);
    }



    //解绑目标和区域
    private void updateTargetRegionRelevance(String regionId,String targetId) {
        // The dialog is indeterminate and cancelable; the callback's onFinished dismisses it.
        pd = ProgressDialog.show(this, getString(R.string.note),
                getString(R.string.target_unlink_fence_ing), true, true);
        // Splits the comma-joined IDs from onClick back into the region list.
        String[] regionIds=regionId.split(",");

        RelevanceData relevanceData=new RelevanceData();
        // bind false asks the server to remove the link rather than create it.
        relevanceData.setBind(false);
        relevanceData.setLoginToken(Constant.LOGIN_TOKEN);
        List<String> targetIdList=new ArrayList<>();
        targetIdList.add(targetId);
        relevanceData.setTargetIdList(targetIdList);
        List<String> regionIdList=new ArrayList<>();
        for(int i=0;i<regionIds.length;i++){
            regionIdList.add(regionIds[i]);
        }
        relevanceData.setRegionIdList(regionIdList);
        Gson gson=new Gson();
        RequestParams params = new RequestParams("https://app.tracker.example:8081/app/updateTargetRegionRelevance");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        // The body is the Gson JSON of RelevanceData, not form parameters.
        params.setBodyContent(gson.toJson(relevanceData));
        L.i(gson.toJson(regionIdList));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a code accepted by Consts.showHttpToast closes the screen; the intent
                    // naming CarFenceActivity is handed back as result data with RESULT_OK.
                    if (Consts.showHttpToast(SeeAllFenceActivity.this, jsonObject.getInt("errCode"))) {
                        //解绑成功
                        Intent intent=new Intent(SeeAllFenceActivity.this,CarFenceActivity.class);
                        setResult(RESULT_OK,intent);
                        SeeAllFenceActivity.this.finish();
                    }
                } catch (Exception e) {
                    // A response that fails to parse dismisses the dialog and shows a toast, and
                    // the screen stays open.
                    e.printStackTrace();
                    if (pd != null) {
                        pd.dismiss();
                    }
                    Toast.makeText(SeeAllFenceActivity.this, R.string.error_result, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after every outcome, so the dialog does not stay up.
                if (pd != null) {
                    pd.dismiss();
                }
            }
        });

    }
    /**
     * Request body for unlinking; Gson writes its fields under the names bind, targetIdList,
     * regionIdList and loginToken.
     */
    class RelevanceData{
        boolean bind;
        List<String> targetIdList;
        List<String> regionIdList;
        String loginToken;

        public boolean isBind() {
            return bind;
        }

        public void setBind(boolean bind) {
            this.bind = bind;
        }

        public List<String> getTargetIdList() {
            return targetIdList;
        }

        public void setTargetIdList(List<String> targetIdList) {
            this.targetIdList = targetIdList;
        }

        public List<String> getRegionIdList() {
            return regionIdList;
        }

        public void setRegionIdList(List<String> regionIdList) {
            this.regionIdList = regionIdList;
        }

        public String getLoginToken() {
            return loginToken;
        }

        public void setLoginToken(String loginToken) {
            this.loginToken = loginToken;
        }

    }


    /**
     * Shared between updateTargetRegionRelevance and its callback so either can dismiss the
     * dialog.
     */
    ProgressDialog pd;


    @Override
    protected void onResume() {
        super.onResume();
        // The map view needs these lifecycle calls forwarded to pause and resume its rendering.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Dropped after its own onDestroy so the destroyed view is not reused.
        mMapView = null;
    }
}
