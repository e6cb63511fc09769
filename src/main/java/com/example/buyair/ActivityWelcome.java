/*
 * Splash screen. It picks the text image from the locale's country and the logo from PinPai, then
 * after 1800 ms opens ActivityRegister and finishes itself. Destroying the screen before then
 * cancels the pending jump.
 */
package com.example.buyair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class ActivityWelcome  extends Activity{

	public static final int PINPAI_ZHONGXING = 1;
	public static final int PINPAI_BAOREN = 2;
	public static final int PINPAI_BAIYE = 3;
	/**
	 * Static and read by ActivityRegister as well, so both screens choose the logo by the same
	 * rule.
	 */
	public static int PinPai = PINPAI_BAIYE;//定个品牌
	
	Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {//语言切换
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		ImageView text = (ImageView)findViewById(R.id.ad_text);
		ImageView logo = (ImageView)findViewById(R.id.logo);
		
		Log.v("local", getResources().getConfiguration().locale.getCountry());
		// 这里按国家进行判断，做下中文繁体情况的兼容处理（繁体）
		if(getResources().getConfiguration().locale.getCountry().equals("CN") || getResources().getConfiguration().locale.getCountry().equals("TW")){
			text.setImageResource(R.drawable.welcome_text);//TW和CN都设置中文版
		}
		else
			text.setImageResource(R.drawable.logo_en);
		
		if(PinPai == PINPAI_BAOREN)
			logo.setImageResource(R.drawable.welcome_logo_baoren);//判定两个品牌图片切换
		else if(PinPai == PINPAI_BAIYE)
			;
		else
			logo.setVisibility(View.INVISIBLE);
		
		mHandler.postDelayed(new Runnable() {//等待1800毫秒后进入注册页面
			@Override
			public void run() {
				Intent it = new Intent();
				it.setClass(ActivityWelcome.this, ActivityRegister.class);
				startActivity(it);
				finish();
			}
		}, 1800);
	}

	@Override
	protected void onDestroy() {
		// Back during the wait leaves the app, so the register screen is not opened after all.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
