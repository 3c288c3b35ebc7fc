/*
 * Shows the detail of one message passed in the launching intent as the serializable
 * "infoMationData" extra: its title, its send time as formatted by TimeProcess.toTime, and its
 * body. onCreate binds the views, fills them in initData and then wires the back arrow to
 * onBackPressed. For messages whose type is "sys", only the sysMsg value is taken out of the
 * content; any other type shows the content unchanged.
 */
package com.alvenix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.dto.InfoMationData;
import com.alvenix.utils.TimeProcess;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 其他信息详情
 */
public class InformationOtherInformationActivity extends Activity  {

	private TextView titleTextView;//标题
	private ImageView back_imageview;//返回
	private TextView smsTitleTextView;//消息标题
	private TextView sendTimeTextView;//发送时间
	private TextView contentTextView;//消息内容
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_otherinformation_detail);
		findViewById();
		initData();
		setListener();
	}

	public void findViewById() {
		back_imageview = (ImageView) findViewById(R.id.backImageView);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		smsTitleTextView = (TextView) findViewById(R.id.smsTitleTextView);
		sendTimeTextView = (TextView) findViewById(R.id.sendTimeTextView);
		contentTextView = (TextView)findViewById(R.id.contentTextView);
	}

	public void setListener() {
		back_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		try {
		back_imageview.setVisibility(View.VISIBLE);
		titleTextView.setText(R.string.detailed);
		// A missing extra leaves this null, so the first getter throws; the catch below only logs
		// it, and the views filled so far stay as they are.
		InfoMationData infoMationData =  (InfoMationData) getIntent().getSerializableExtra("infoMationData");
		smsTitleTextView.setText(infoMationData.getTitle());//消息标题
	    sendTimeTextView.setText(TimeProcess.toTime(infoMationData.getCreateTime()));//消息发送时间
		//如果是系统消息
		if(infoMationData.getType().equals("sys")){
			// Captures the text after "sysMsg=" up to the next ';' or '&'. Example:
			// "a=1;sysMsg=Hello;b=2" matches "sysMsg=Hello", and substring(7) drops the
			// seven-character "sysMsg=" prefix to leave "Hello". With no match, the content view
			// keeps its layout text.
			Pattern pSysMsg = Pattern.compile("sysMsg=([^;\\&]*)");
			Matcher matcherSysMsg = pSysMsg.matcher(infoMationData.getContent()); 
			if (matcherSysMsg.find()) { 
				String sysMsg = matcherSysMsg.group();
				sysMsg = sysMsg.substring(7,sysMsg.length());
			    contentTextView.setText(sysMsg);//消息内容
			}
		}else{
		contentTextView.setText(infoMationData.getContent());//消息内容
		}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
