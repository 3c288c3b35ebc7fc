/*
 * Builds a settings-style screen: it inflates the layout, routes every row's clicks to this
 * fragment's onClick, and opens the matching activity or the dialer. Once the activity exists, it
 * sends two asynchronous xUtils GET requests. The first loads the user's name and phone into the
 * account row and stores the result JSON in private preferences. The second reads the latest app
 * version and, if it is newer than the installed one, chains a second profile query for a download
 * address. That address is kept in the url field, which the network callback and onClick share, so
 * the version row does something only after that chain succeeds.
 */
package com.alvenix.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eeye.momo.R;
import com.alvenix.activity.AboutMoMoActivity;
import com.alvenix.activity.AccountActivity;
import com.alvenix.activity.FeedBackActivity;
import com.alvenix.activity.FencesActivity;
import com.alvenix.activity.ModifyPasswordAcitivity;
import com.alvenix.activity.SysSetttingActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.dto.ProfileItem;
import com.alvenix.dto.QryProfileResult;
import com.alvenix.dto.TypeResponse;
import com.alvenix.utils.AppUtils;
import com.alvenix.utils.L;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MoreFragment extends Fragment implements View.OnClickListener {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Stays empty until qryDownProfile's success callback assigns it. While it is empty, tapping
     * the version row does nothing.
     */
    String url = "";
    TextView accountTextView;
    TextView notVersionTextView;
    ImageView versionImageView;
    private static final String TAG = "MoreFragment";
    /**
     * Root view from onCreateView. initUI finds every child through it, so initUI must not run
     * before onCreateView.
     */
    View view;

    public MoreFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves it to the fragment framework to add the returned
        // view to the container.
        view = inflater.inflate(R.layout.fragment_more, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point view is set and getActivity() returns the host, which the request
        // callbacks pass to Consts and the preferences call.
        initUI();
    }

    private void initUI() {
        notVersionTextView = (TextView) view.findViewById(R.id.notVersionTextView);
        versionImageView = (ImageView) view.findViewById(R.id.versionImageView);
        LinearLayout versionLayout = (LinearLayout) view.findViewById(R.id.versionLayout);
        versionLayout.setOnClickListener(this);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        TextView updatePwdTextView = (TextView) view.findViewById(R.id.updatePwdTextView);
        updatePwdTextView.setOnClickListener(this);
        titleTextView.setText(R.string.more);
        accountTextView = (TextView) view.findViewById(R.id.accountTextView);
        accountTextView.setOnClickListener(this);
        TextView fenceTextView = (TextView) view.findViewById(R.id.fenceTextView);
        fenceTextView.setOnClickListener(this);
        TextView feedbackTextView = (TextView) view.findViewById(R.id.feedbackTextView);
        feedbackTextView.setOnClickListener(this);
        LinearLayout customerServiceLayout = (LinearLayout) view.findViewById(R.id.customerServiceLayout);
        customerServiceLayout.setOnClickListener(this);
        TextView aboutTextView = (TextView) view.findViewById(R.id.aboutTextView);
        aboutTextView.setOnClickListener(this);
        TextView setTextView = (TextView) view.findViewById(R.id.setTextView);
        setTextView.setOnClickListener(this);
        // Both calls return at once. Their results arrive later through the callbacks, so the
        // account text and version indicator fill in after initUI finishes.
        setUserName();
        qryVersionProfile();
    }

    public void setUserName() {
        // The login token goes in as a request parameter alongside the JSON content settings.
        RequestParams  params = new RequestParams("https://api.example:8081/app/qryUserInfo?");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addParameter("loginToken",Constant.LOGIN_TOKEN);
        params.setAsJsonContent(true);
        x.http().get(params,new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cancelledException) {
                L.d(TAG, "----onCancelled----");
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Consts.showNetErrorMsg(getActivity(), throwable);
            }

            @Override
            public void onFinished() {
                L.d(TAG, "----onFinished----");
            }

            @Override
            public void onSuccess(String response) {
                L.d(TAG, response);
                try {
                    JSONObject userJSON = new JSONObject(response);
                    int code = userJSON.getInt("errCode");
                    // The fields are read only when Consts.showHttpToast returns true for errCode.
                    // Otherwise the account row keeps its layout text.
                    if(Consts.showHttpToast(getActivity(), code)){
                       // getJSONObject and getString throw JSONException if a key is missing,
                       // which lands in the catch below and shows the error_result toast.
                       JSONObject result =  userJSON.getJSONObject("result");
                        JSONObject info = result.getJSONObject("userInfo");
                        String nickName = info.getString("nickName");
                        String phoneNum = info.getString("phoneNum");
                        // For example, nickName "Ann" and phoneNum "123" produce "Ann(123)".
                        String showStr = nickName + "(" + phoneNum + ")";
                        accountTextView.setText(showStr);
                        // Saves the whole result object as a string, not just userInfo, under
                        // Constant.USER_INFO. commit() writes synchronously on the callback
                        // thread.
                        getActivity().getSharedPreferences("momo_configure", Context.MODE_PRIVATE).edit()
                                .putString(Constant.USER_INFO,userJSON.getString("result")).commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),R.string.error_result,Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent i;
        // Each case matches an id registered in initUI. Any other id falls to default and is
        // ignored.
        switch (v.getId()) {
            case R.id.aboutTextView:
                i = new Intent(getActivity(), AboutMoMoActivity.class);
                startActivity(i);
                break;
            case R.id.accountTextView:
                Intent accountIntent = new Intent(getActivity(), AccountActivity.class);
                startActivity(accountIntent);
                break;
            case R.id.customerServiceLayout:
                String phone = "4000-00-0000";
                Uri uri = Uri.parse("tel:" + phone);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(dialIntent);
                break;
            case R.id.feedbackTextView:
                i = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(i);
                break;
            case R.id.fenceTextView:
                Intent fencesIntent = new Intent(getActivity(), FencesActivity.class);
                startActivity(fencesIntent);
                break;
            case R.id.setTextView:
                L.d("setTextView");
                Intent settingIntent = new Intent();
                settingIntent.setClass(getActivity(), SysSetttingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.updatePwdTextView:
                Intent passwordIntent = new Intent(getActivity(), ModifyPasswordAcitivity.class);
                // Passes "modifyPassword" under the key "param1". This is the only extra any
                // launch in this switch carries.
                passwordIntent.putExtra("param1","modifyPassword");
                startActivity(passwordIntent);
                break;
            case R.id.versionLayout:
                // Opens the download page once a newer version has been found
                if(!TextUtils.isEmpty(url)){
                    Uri downloadUri = Uri.parse(url);
                    Intent downloadIntent = new Intent(Intent.ACTION_VIEW, downloadUri);
                    startActivity(downloadIntent);
                }
                break;
            default:
                break;
        }
    }

    private void qryVersionProfile(){
       // propName picks which profile property the server returns. Here it is the current Android
       // app version.
       RequestParams params =  new RequestParams("https://api.example:8081/app/qryProfile");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addParameter("loginToken",Constant.LOGIN_TOKEN);
        params.addParameter("scope","*");
        params.addParameter("propName","android-app-version");
        params.setAsJsonContent(true);
        // The logged copy of the request masks the login token with asterisks.
        L.e("https://api.example:8081/app/qryProfile?" + "loginToken=***"
                + "&scope=*&propName=android-app-version");
        // The callback's generic type tells xUtils to parse the body into
        // TypeResponse<QryProfileResult> before onSuccess runs.
        x.http().get(params,new Callback.CommonCallback<TypeResponse<QryProfileResult>>() {
            @Override
            public void onCancelled(CancelledException cancelledException) {

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Consts.showNetErrorMsg(getActivity(), throwable);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(TypeResponse<QryProfileResult> result) {
                int code = result.getErrCode();
                if(Consts.showHttpToast(getActivity(),code)){
                    // getResult() is used without a null check. A null or empty item list ends the
                    // chain, and the version row keeps its default state.
                    List<ProfileItem> items = result.getResult().getItemList();
                    if(items != null && !items.isEmpty()){
                        // Only the first item's value is used.
                        ProfileItem profileItem = items.get(0);
                        String newVersion = profileItem.getPropValue();
                        String nowVersion = AppUtils.getVersionName(getActivity());
                        // The arguments go in the order (server version, installed version). The
                        // download query is sent only when this returns true.
                        if(AppUtils.isNewerVersion(newVersion, nowVersion)){
                           qryDownProfile();
                        }
                    }
                }
            }
        });
    }

    private void qryDownProfile(){
        // Same request as qryVersionProfile, except that propName asks for the download address.
        RequestParams params =  new RequestParams("https://api.example:8081/app/qryProfile");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addParameter("loginToken",Constant.LOGIN_TOKEN);
        params.addParameter("scope","*");
        params.addParameter("propName","android-app-download");
        params.setAsJsonContent(true);
        L.e("https://api.example:8081/app/qryProfile?" + "loginToken=***"
                + "&scope=*&propName=android-app-download");
        x.http().get(params,new Callback.CommonCallback<TypeResponse<QryProfileResult>>() {
            @Override
            public void onCancelled(CancelledException cancelledException) {

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Consts.showNetErrorMsg(getActivity(), throwable);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(TypeResponse<QryProfileResult> result) {
                int code = result.getErrCode();
                if(Consts.showHttpToast(getActivity(),code)){
                    List<ProfileItem> items = result.getResult().getItemList();
                    if(items != null && !items.isEmpty()){
                        ProfileItem profileItem = items.get(0);
                         // Assigned even when the value is empty, in which case onClick stays
                         // inert for the version row.
                         url = profileItem.getPropValue();
                        if(!TextUtils.isEmpty(url)){
                            // Shows the update image and hides the not-version text only when an
                            // address was actually received.
                            versionImageView.setVisibility(View.VISIBLE);
                            notVersionTextView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }
}
