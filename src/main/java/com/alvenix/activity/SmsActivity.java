/*
 * Shows the user's message center as two tabs, target messages and other messages, each backed by
 * a lazily created SmsFragment. On creation, getDBSms loads the stored messages, deletes expired
 * ones, splits the rest by type and works out the time to fetch from. qryInfoMation then asks the
 * server for newer messages, drops duplicates by msgId, prepends the new ones to the lists,
 * refreshes the fragments and saves them. Region ids found in enter/leave-region messages go to
 * getFences, whose reply fills in fence names and writes them back to the database.
 */
package com.alvenix.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eeye.momo.R;
import com.google.gson.Gson;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.db.DbHelper;
import com.alvenix.dto.FenceData;
import com.alvenix.dto.InfoMationData;
import com.alvenix.dto.QryInfoMationResult;
import com.alvenix.dto.TypeResponse;
import com.alvenix.fragment.SmsFragment;
import com.alvenix.utils.L;
import com.alvenix.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SmsActivity extends FragmentActivity {

	/**
	 * 259,200,000 ms; getDBSms never lets the fetch start time be older than now minus this
	 * window.
	 */
	long fetchWindow=60*24*3*60*1000;//3天
	/**
	 * Age in ms after which isUnReadDelete drops a message whether it was read or not.
	 */
	long three=60*24*3*60*1000;//3天
	/**
	 * Age in ms (86,400,000) after which a read message is dropped.
	 */
	long one=60*24*60*1000;//1天
	private ImageView back_imageview;
	private TextView tv_targe_information;
	private TextView tv_other_information;
	/**
	 * Every message loaded from the database, including deleted ones, plus each new server
	 * message; used only to detect duplicate msgIds.
	 */
	private List<InfoMationData> allMessages = new ArrayList<InfoMationData>();
	private List<InfoMationData> targetInfoMationDatas = new ArrayList<InfoMationData>();
	private List<InfoMationData> otherInfoMationDatas = new ArrayList<InfoMationData>();
	private TextView titleTextView;
	Gson gson=new Gson();

	
	/**
	 * Writes nothing to outState and does not call super, so no instance state is saved in the
	 * bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_center);
		// Views must be looked up before initData and setListener use them.
		findViewById();
		initData();
		setListener();
	}

	public void findViewById() {
		back_imageview = (ImageView) findViewById(R.id.backImageView);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		tv_targe_information = (TextView) this.findViewById(R.id.tv_targe_information);
		tv_other_information = (TextView) this.findViewById(R.id.tv_other_information);
	}
	
	public void initData() {
		back_imageview.setVisibility(View.VISIBLE);
		titleTextView.setText(R.string.message_center);
		// Local messages are loaded first so the target list is already filled when clickTarget
		// creates its fragment from it.
		getDBSms();
		clickTarget();
		
	}

	public void setListener() {
		back_imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		
		tv_targe_information.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						clickTarget();
						
					}

				});
		tv_other_information.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickInfo();
				
			}
		});
	}
	/**
	 * Each fragment is created once, on the first selection of its tab, and after that is only
	 * shown or hidden.
	 */
	SmsFragment targetFragment;
	SmsFragment infoFragment;
	/**
	 * 显示目标消息页
	 */
	private void clickTarget() {
		show(0);
		FragmentManager fmanager = getFragmentManager();
		FragmentTransaction fTransaction = fmanager.beginTransaction();
		// Hiding both fragments first means only the one added or shown in this transaction stays
		// visible.
		hideFragments(fTransaction);
		if(targetFragment == null){
			targetFragment = SmsFragment.newInstance("data",targetInfoMationDatas);
			fTransaction.add(R.id.fragLayout, targetFragment);
			fTransaction.commit();
		}
		else{
			fTransaction.show(targetFragment);
			fTransaction.commit();
		}

	}
	
	/**
	 * 显示其他消息页
	 */
	private void clickInfo() {
		show(1);
		FragmentManager fmanager = getFragmentManager();
		FragmentTransaction fTransaction = fmanager.beginTransaction();
		hideFragments(fTransaction);
		if(infoFragment == null){
			infoFragment = SmsFragment.newInstance("data",otherInfoMationDatas);
			fTransaction.add(R.id.fragLayout, infoFragment);
			
			fTransaction.commit();
		}
		else{
			fTransaction.show(infoFragment);
			fTransaction.commit();
		}

	}



	/**
	 * 隐藏所有fragment
	 * @param fragmentTransaction
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction) {
		if(this.targetFragment!=null){
			fragmentTransaction.hide(targetFragment);
		}
		if(this.infoFragment!=null){
			fragmentTransaction.hide(infoFragment);
		}

		
	}
	/**
	 * 显示背景和字体样式
	 * @param position 触发字体改变位置
	 */
	private void show(int position){
		// Position 0 highlights the target tab and 1 the other tab; any other value changes
		// nothing.
		if (position == 0) {
			tv_targe_information.setBackgroundResource(R.drawable.abnormal_target_shape);
			tv_other_information.setBackgroundColor(Color.WHITE);
			tv_targe_information.setTextColor(getResources().getColor(R.color.white));
			tv_other_information.setTextColor(getResources().getColor(R.color.blues));
		}
		else if (position == 1) {
			tv_other_information.setBackgroundResource(R.drawable.abnormal_target_shape);
			tv_targe_information.setBackgroundColor(Color.WHITE);
			tv_targe_information.setTextColor(getResources().getColor(R.color.blues));
			tv_other_information.setTextColor(getResources().getColor(R.color.white));
		}
		
	}

	
	/**
	 * 判断消息是不是目标消息
	 * @param type
	 * @return true 是
	 */
	private boolean isTargetSms(String type){
		// A null or empty type counts as a target message, along with the six listed types;
		// anything else goes to the other tab.
		return TextUtils.isEmpty(type) || 
				type.equals("traceUp") || 
				type.equals("normalUp") || 
				type.equals("lowPowerUp") || 
				type.equals("enterRgn") || 
				type.equals("leaveRgn") || 
				type.equals("demolition");
	}
	
	/**
	 * 从手机本地数据库里拿到消息
	 */
	private void getDBSms(){
		// The start time is saved per user phone and defaults to 0 when nothing was stored.
		long lastMsgTime=(long) SPUtils.get(this, "sp_sms_time"+Constant.USER_PHONE, 0L);
		long windowStart=System.currentTimeMillis()-fetchWindow;
		// Clamps the start time to the fetch window. Example: a saved time 5 days ago becomes now
		// minus 3 days, while a saved time 1 hour ago is kept.
		if (windowStart>lastMsgTime) {
			lastMsgTime=windowStart;
		}

		try {
			 // Passing true to orderBy sorts newest first; the query is limited to the logged-in
			 // user's phone.
			 List<InfoMationData> infoMationDatas = DbHelper.getInstance().selector(InfoMationData.class)
					 .orderBy("createTime",true).where("phone","=",Constant.USER_PHONE).findAll();
			if (infoMationDatas==null||infoMationDatas.isEmpty()) {
				L.d("本地消息为空");
			}else {
				allMessages.addAll(infoMationDatas);
				for (InfoMationData infoMationData : infoMationDatas) {
					// The newest createTime raises the start time, even for a message deleted just
					// below, so the server is asked only for later messages.
					if (infoMationData.getCreateTime()>lastMsgTime) {
						lastMsgTime=infoMationData.getCreateTime();
					}
					// Expired messages are removed from the database and left out of both lists,
					// though they stay in allMessages.
					if (this.isUnReadDelete(infoMationData)) {
						try {
							DbHelper.getInstance().delete(InfoMationData.class,WhereBuilder.b("msgId", "=",
									infoMationData.getMsgId()));//移除数据库，不显示
						} catch (DbException e) {
							e.printStackTrace();
						}
						continue;
					}
				
					if(isTargetSms(infoMationData.getType())){
						targetInfoMationDatas.add(infoMationData);
						if (!TextUtils.isEmpty(infoMationData.getExpandContent())) {
							// expandContent is JSON written by setFenceNameToSms; it restores the
							// address and, for target messages only, the fence name.
							JSONObject jsonObject=new JSONObject(infoMationData.getExpandContent());
							if (jsonObject.opt("adress")!=null) {
								infoMationData.setAdress(jsonObject.getString("adress"));
							}
							infoMationData.setFenceName(jsonObject.optString("fenceName", null));
						}
					}else {
						otherInfoMationDatas.add(infoMationData);
						if (!TextUtils.isEmpty(infoMationData.getExpandContent())) {
							JSONObject jsonObject=new JSONObject(infoMationData.getExpandContent());
							if (jsonObject.opt("adress")!=null) {
								infoMationData.setAdress(jsonObject.getString("adress"));
							}
						}
					}
				}
				L.d("本地消息加载完毕");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs even when the local query fails or returns nothing, using the start time computed
		// so far.
		this.qryInfoMation(lastMsgTime);
	
	}
	

	/**
	 * Returns true when a message should be dropped. A message with a future time is kept;
	 * otherwise it is dropped if it is over three days old, or over one day old and read. Example:
	 * created 2 days ago gives true if read and false if unread.
	 */
	private boolean isUnReadDelete(InfoMationData infoMationData){
		long time = System.currentTimeMillis();
		if(infoMationData.getCreateTime() > time){
			return false;
		}
		
		if((time - infoMationData.getCreateTime()) > this.three)
			return true;
		
		
		if(infoMationData.isReaded() 
				&& ((time - infoMationData.getCreateTime()) > this.one)){
			return true;
		}
		
		return false;
	}
	/**
	 * 从服务器获取数据
	 * @param lastMsgTime
	 */
	private void qryInfoMation(final long lastMsgTime) {
		// The start time is stored before the request, so the next load starts from here even if
		// this request fails.
		SPUtils.put(this, "sp_sms_time"+Constant.USER_PHONE, lastMsgTime);
		RequestParams params = new RequestParams("https://momoapp.example:8081/app/qryMessages?");
		params.setConnectTimeout(5000);
		params.addHeader("Content-Type", "application/json; charset=utf-8");
		params.addParameter("loginToken",Constant.LOGIN_TOKEN);
		params.addParameter("lastMsgTime",lastMsgTime);
		params.setAsJsonContent(true);
		L.d("https://momoapp.example:8081/app/qryMessages?lastMsgTime="+lastMsgTime);
		x.http().get(params, new CommonCallback<TypeResponse<QryInfoMationResult>>() {

			@Override
			public void onCancelled(CancelledException arg0) {
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Consts.showNetErrorMsg(SmsActivity.this, ex);

			}


			@Override
			public void onFinished() {
				
			}
			@Override
			public void onSuccess(TypeResponse<QryInfoMationResult> response) {
				int code = response.getErrCode();
				// The lists are updated only when Consts.showHttpToast accepts the error code.
				boolean ok = Consts.showHttpToast(SmsActivity.this, code);
				if(ok){
					try {
						List<InfoMationData> newMessages = response.getResult().getMsgList();
						L.d("返回服务器消息数量"+newMessages.size());
						// Removes from newMessages any message whose msgId already appears in
						// allMessages; i-- makes the next pass check the element that slid into
						// slot i. Entries with a null or empty msgId are never removed.
						for (int i=0;  i < newMessages.size();i++) {
							for (int j=0; j < allMessages.size(); j++) {
								if(newMessages.get(i) == null || TextUtils.isEmpty(newMessages.get(i).getMsgId()) || TextUtils.isEmpty(allMessages.get(j).getMsgId())){
									continue;
								}
								if(newMessages.get(i).getMsgId().equals(allMessages.get(j).getMsgId())){
									newMessages.remove(i);
									i--;
									break;
								}
							}
						}
						allMessages.addAll(newMessages);
						String fencesId = "";
						List<InfoMationData> tempTargetInfoMationDatas = new ArrayList<InfoMationData>();
						List<InfoMationData> tempOtherInfoMationDatas = new ArrayList<InfoMationData>();
						// Expired server messages are skipped here but stay in newMessages, so
						// they are still saved below and deleted by the next getDBSms.
						for(InfoMationData infoMationData:newMessages){
							if (isUnReadDelete(infoMationData)) {
								continue;
							}
							
							// Collects region ids as "id;" pieces, for example "12;34;".
							fencesId += getFencesId(infoMationData);
							if (isTargetSms(infoMationData.getType())) {
								tempTargetInfoMationDatas.add(infoMationData);
							}else {
								tempOtherInfoMationDatas.add(infoMationData);
							}
						}
						
						// Prepending keeps new messages on top: a list [o1, o2] with new [n1, n2]
						// becomes [n1, n2, o1, o2].
						targetInfoMationDatas.addAll(0, tempTargetInfoMationDatas);//把新数据插入到list最前面
						otherInfoMationDatas.addAll(0, tempOtherInfoMationDatas);
						
						// Fence names arrive asynchronously, so the refresh below shows the
						// messages before their names are filled in.
						getFences(fencesId);
						if (targetFragment != null) {
							targetFragment.onRefresh(targetInfoMationDatas);
						}
						if (infoFragment != null) {
							infoFragment.onRefresh(otherInfoMationDatas);
						}
						
						// saveMsgAndCreateTime tags each message with the user's phone, which is
						// the column getDBSms filters on.
						saveMsgAndCreateTime(newMessages);//存数据库
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	

	}
	private void saveMsgAndCreateTime(List<InfoMationData> list){
		if(list != null && !list.isEmpty()){

			try {
				DbManager db = DbHelper.getInstance();
				L.d("------插入数据库-----");
				for(int i=0;i<list.size();i++){
					InfoMationData message = list.get(i);
					message.setPhone(Constant.USER_PHONE);
					L.d(message.toString());
					db.save(message);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取消息中围栏id
	 * @param infoMationData
	 * @return
	 */
	public String getFencesId(InfoMationData infoMationData){
		if(!TextUtils.isEmpty(infoMationData.getType()) && (infoMationData.getType().equals("enterRgn") || infoMationData.getType().equals("leaveRgn"))){
			// Matches "rgn=" followed by everything up to the next ';' or '&'. group() includes
			// the prefix, so substring(4) strips "rgn=". Example: "a=1;rgn=42;b=2" gives "42;".
			Pattern pRgn = Pattern.compile("rgn=([^;\\&]*)");
			Matcher matcherRgn = pRgn.matcher(infoMationData.getContent());
			if(matcherRgn.find()){
				String rgn = (matcherRgn.group());
				rgn = rgn.substring(4, rgn.length());
				return rgn + ";";
			}else {
				return "";
			}
			
		}
		// Messages of other types, and region messages with no rgn value, add nothing.
		return "";
	}
	public void getFences(String regionIdList){
		System.out.println("regionIdList = "+regionIdList);
		// Drops the trailing separator, so "12;34;" becomes "12;34"; an empty string is sent
		// unchanged.
		if(regionIdList.length()>0){
			regionIdList = regionIdList.substring(0, regionIdList.length()-1);
		}
		RequestParams params = new RequestParams("https://momoapp.example:8081/app/qryRegions?");
		params.addHeader("Content-Type", "application/json; charset=utf-8");
		params.addParameter("loginToken",Constant.LOGIN_TOKEN);
		params.addParameter("regionIdList",regionIdList);
		params.addParameter("getDetail",true);
		params.setAsJsonContent(true);
		x.http().get(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Consts.showNetErrorMsg(SmsActivity.this, ex);
			}


			@Override
			public void onFinished() {
				
			}
			
			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				// Reuses FencesActivity's response type to parse the reply with Gson.
				FencesActivity.BackData backData=gson.fromJson(response, FencesActivity.BackData.class);
				if (backData==null) {
					Toast.makeText(SmsActivity.this, R.string.error_result, Toast.LENGTH_SHORT).show();
				}else if(Consts.showHttpToast(SmsActivity.this, backData.getErrCode())){
					if (backData.getResult()!=null&&backData.getResult().getRegionInfoList()!=null) {
						List<FenceData> fenceDatas=backData.getResult().getRegionInfoList();
						//获取到围栏信息后处理msg
						setFenceNameToSms(fenceDatas);
					}else {
						Toast.makeText(SmsActivity.this, R.string.error_result, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}
	
	/**
	 * For each returned fence, finds target messages of type enterRgn or leaveRgn whose rgn id
	 * equals the fence id. It sets their fence name and overwrites their stored expandContent with
	 * the fence name and address, which getDBSms reads back on the next load. The work grows with
	 * the number of fences times the number of target messages.
	 */
	private void setFenceNameToSms(List<FenceData> fenceDatas){
		for(FenceData fenceData:fenceDatas){
			for (InfoMationData infoMationData : targetInfoMationDatas) {
				if(!TextUtils.isEmpty(infoMationData.getType()) && (infoMationData.getType().equals("enterRgn") || infoMationData.getType().equals("leaveRgn"))){
					Pattern pRgn = Pattern.compile("rgn=([^;\\&]*)");
					Matcher matcherRgn = pRgn.matcher(infoMationData.getContent());
					if(matcherRgn.find()){
						String rgn = (matcherRgn.group());
						rgn = rgn.substring(4, rgn.length());
						if(rgn.equals(fenceData.getId())){//同一个围栏id
							infoMationData.setFenceName(fenceData.getName());
							try {//存ExpandContent数据库
								JSONObject jsonObject=new JSONObject();
								jsonObject.put("fenceName", fenceData.getName());
								jsonObject.put("adress", infoMationData.getAdress());
								
								KeyValue[] values=new KeyValue[1];
								values[0]=new KeyValue("expandContent", jsonObject.toString());
								// Only the expandContent column is updated, matched by msgId.
								DbHelper.getInstance().update(InfoMationData.class, WhereBuilder.b("msgId",
										"=",infoMationData.getMsgId()), values);
							} catch (Exception e) {
								e.printStackTrace();
							} 
						}
						
					}
					
				}
			}
		}
		// targetFragment already exists here because clickTarget in initData created it before any
		// request was sent.
		targetFragment.onRefresh(targetInfoMationDatas);
	}
	
	

	
}
