/*
 * A CountDownTimer that disables a TextView and an EditText while it runs and writes the remaining
 * whole seconds on the TextView. When it finishes, it restores the TextView's get-code text and
 * re-enables both views. changState performs that reset and can also be called directly.
 */
package com.alvenix.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

import com.eeye.momo.R;

/**
 * 倒计时工具类，用于更新手机短信提示
 */
public class TimerCounUtil extends CountDownTimer {
	private TextView textView;
	private EditText editText;
	Context context;

	/**
	 * 构造方法
	 * @param context 
	 * @param millisInFuture 倒计时，毫秒值
	 * @param countDownInterval 时间间隔，毫秒值
	 * @param textView 需要更新的文本框
	 * @param editText 需要限制的输入框
	 */
	public TimerCounUtil(Context context, long millisInFuture,
			long countDownInterval, TextView textView, EditText editText) {
		super(millisInFuture, countDownInterval);
		this.textView = textView;
		this.editText = editText;
		this.context = context;
	}

	@SuppressLint("NewApi")
	@Override
	public void onTick(long millisUntilFinished) {
		
		// Both views are disabled again on every tick, not just on the first.
		editText.setEnabled(false);
		textView.setEnabled(false);
		// Integer division drops the milliseconds, so 59800 ms left shows the again_get text
		// followed by "(59)".
		if ((millisUntilFinished / 1000) > -1) {
			textView.setText(context.getString(R.string.again_get) + "("+millisUntilFinished / 1000 + ")");
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onFinish() {
		
		changState();
	}

	/**
	 * 状态改变
	 */
	@SuppressLint("NewApi")
	public void changState() {
		// onFinish uses this to restore the text and re-enable both views.
		textView.setText(R.string.register_yzm_get);
		textView.setEnabled(true);
		editText.setEnabled(true);
	}

}
