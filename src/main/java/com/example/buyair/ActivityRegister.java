/*
 * Lets the user enter a 20-character serial, pick it from saved history or scan it, then asks
 * BuyAirApp to open a device session for it. The outcome comes back later through the CommApis
 * callbacks. onConnected and onConnectFailed hand it to mHandler, which runs on the main looper,
 * closes the wait dialog, and then either saves the serial and opens ActivityMainV2 or shows the
 * failure text. Saved serials live in the "config" preferences as one comma-joined string, loaded
 * into mSNArray at creation. A button to ActivityWifi appears only while the phone is on a
 * "setupap_" network.
 */
package com.example.buyair;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.example.buyair.comm.CommApis;
import com.tutk.IOTC.St_SInfo;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

public class ActivityRegister extends Activity implements View.OnClickListener,CommApis.Callbacks{

    public static final String TAG = "buyair";

    /**
     * Shown from the register click until mHandler receives a connect result, which dismisses it.
     */
    ProgressDialog proDialog;
	Button mSetWifiButton;
	CommApis m_commApis;
	/**
	 * Serial history, newest first; loadSN adds only 20-character entries and saveSN writes the
	 * whole list back.
	 */
	ArrayList<String> mSNArray = new ArrayList<String>();
	EditText editText_sn;
	WifiManager wifiManager = null;
	
	/**
	 * Built anew on each showPopupWindow call and null until the first one, so every use checks
	 * for null.
	 */
	private PopupWindow popupwindow;
	
	 @Override  
     protected void onCreate(Bundle savedInstanceState) {  
         super.onCreate(savedInstanceState);  
         Log.d(TAG, "create");
         setContentView(R.layout.activity_input_sn); 
         ImageView logo = (ImageView)findViewById(R.id.logo);
         // PINPAI_BAIYE keeps whatever image the layout already has; PINPAI_BAOREN swaps the
         // image, and any other value hides the logo.
         if(ActivityWelcome.PinPai == ActivityWelcome.PINPAI_BAOREN)
        	 logo.setImageResource(R.drawable.welcome_logo_baoren);
         else if(ActivityWelcome.PinPai == ActivityWelcome.PINPAI_BAIYE)
        	;
         else
        	 logo.setVisibility(View.INVISIBLE);
         // History must be loaded before the sn_img click can open the drop-down, which shows
         // nothing while the list is empty.
         loadSN();
         findViewById(R.id.register).setOnClickListener(this);
 		 findViewById(R.id.set_wifi).setOnClickListener(this);
 		 findViewById(R.id.saomiao_text).setOnClickListener(this);
 		 findViewById(R.id.sn_img).setOnClickListener(this);
   		 editText_sn = (EditText)findViewById(R.id.sn);
   		 editText_sn.setOnClickListener(this);
   		 ((BuyAirApp)getApplication()).getCommApis().registerCallbacks(this);
   		 wifiManager =  (WifiManager) getSystemService(WIFI_SERVICE);
	 }
	 
	 @Override
	 public void onResume(){//当前activity显示时处理下wifi状态
		super.onResume();
		MobclickAgent.onResume(this);
		// getSSID may return the name wrapped in quotes, which contains() still matches.
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		ssid = wifiInfo.getSSID();
		if(ssid != null && ssid.contains("setupap_"))//wifi名称包含setupap_，就是智能盒子的ap
			findViewById(R.id.set_wifi).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.set_wifi).setVisibility(View.GONE);
	 }
	 
	 @Override
	 public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	 }

	 /**
	  * Unregistering balances the registration made in onCreate, so session callbacks stop
	  * reaching a destroyed screen.
	  */
	 @Override
	 protected void onDestroy(){
		((BuyAirApp)getApplication()).getCommApis().unregisterCallbacks(this);
		super.onDestroy();
	 }
	 
	 /**
	  * Cached on each resume and checked again by the set_wifi click, so that check sees the
	  * network as it was at the last resume.
	  */
	 private String ssid;
	 
	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.sn_img:
				if(popupwindow != null && popupwindow.isShowing())//选择框隐藏 和显示
					popupwindow.dismiss();
				else
					showPopupWindow();
				break;
			case R.id.register:
				String sn = editText_sn.getText().toString();
				// Only exactly 20 characters pass; startConnectDevice separately rejects anything
				// shorter with -1.
				if(sn == null || sn.length() != 20){//判定序列号长度是否合法
					Toast.makeText(this, getString(R.string.input_ok_xlh), Toast.LENGTH_SHORT).show();
					return;
				}
				proDialog = ProgressDialog.show(this, getString(R.string.tishi), getString(R.string.connect_wait));//连接等待框
				Log.d(TAG, "start register   " + sn);
				// A result of 0 only means the session was started. The outcome arrives later
				// through onConnected or onConnectFailed.
				int result = ((BuyAirApp)getApplication()).startConnectDevice(sn);
				Log.d(TAG, "startConnectDevice "+result);
				break;
			case R.id.set_wifi:
				Log.d(TAG, "set_wifi  ssid " + ssid);
				if(ssid == null || !ssid.contains("setupap_")){
					Toast.makeText(this, getString(R.string.connect_setaup_xxx), Toast.LENGTH_SHORT).show();
					return;
				}
				
				Intent it = new Intent();
				it.setClass(this, ActivityWifi.class);//跳转到wifi设置页面
				startActivity(it);
				break;
			case R.id.saomiao_text:
				Intent openCameraIntent = new Intent(this,CaptureActivity.class);//二维码控件。。跳页面了
				// Request code 0 is not checked in onActivityResult, which accepts any OK result.
				startActivityForResult(openCameraIntent, 0);
				break;
			default:
				break;
		}
	}
	
	/**
	 * An empty history returns without building a window. The list matches the input field's width
	 * and sits 5 pixels below it.
	 */
	private void showPopupWindow(){
		if(mSNArray == null || mSNArray.size() == 0)//编辑框下面的小框 
			return;
		ListView lv = new ListView(this);
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.lv_item, mSNArray));
		lv.setOnItemClickListener(itemclick);
		popupwindow = new PopupWindow(lv,editText_sn.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT);

		// Focus plus a background drawable lets a tap outside, or Back, dismiss the window.
		popupwindow.setOutsideTouchable(true);
		popupwindow.setTouchable(true);
		popupwindow.setFocusable(true);
		popupwindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		popupwindow.showAsDropDown(editText_sn, 0, 5);
	}
	
	private AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {
        @Override
         public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        	// position is an index into mSNArray, because the adapter is built directly over that
        	// list.
        	editText_sn.setText(mSNArray.get(position));
        	if(popupwindow != null && popupwindow.isShowing())
        		popupwindow.dismiss();
        }
    };//编辑框重点击后的呼出框
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//二维码返回 填充编辑框
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan leaves the field as it was; only an OK result with a "result" extra
        // replaces its text.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            editText_sn.setText(scanResult);
        }
    }
    
    /**
     * Exact, case-sensitive linear search; an empty list always gives false.
     */
    private boolean isSaved(String sn){
		if(mSNArray == null || mSNArray.size() < 1)
			return false;
		for(int i = 0; i < mSNArray.size();i++){
			if(sn.equals(mSNArray.get(i)))
				return true;
		}
		return false;
	}
    
    /**
     * A new serial goes to the front and a known one keeps its place. For example, with [A, B]
     * saving C stores "C,A,B," with a trailing comma, and commit writes synchronously.
     */
    private void saveSN(String sn){//序列号的本地储存
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		if(!isSaved(sn))
			mSNArray.add(0,sn);
		StringBuilder sns = new StringBuilder();
		for(int i = 0; i < mSNArray.size(); i++){
			String s = mSNArray.get(i);
			sns = sns.append(s + ",");
		}
		sp.edit().putString("sn", sns.toString()).commit();
		Log.d(TAG, "saveSN  " + sns.toString());
	}
	
	/**
	 * With nothing stored, the default "" splits to a single empty entry, which the length filter
	 * drops. The trailing empty piece left by saveSN's last comma is dropped by split itself.
	 */
	private void loadSN(){
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		String sn = sp.getString("sn", "");
		String[] sns = null;
		if(sn != null)
			sns = sn.split(",");
		if(sns == null || sns.length <= 0)
			return;
		for(String s:sns){
			if(s.length() == 20){
				mSNArray.add(s);
				Log.d(TAG, "loadSN  " + s);
			}
		}
	}
	

	/**
	 * Message 0 tells mHandler the connection succeeded.
	 */
	@Override
	public void onConnected(St_SInfo sInfo){
		mHandler.sendEmptyMessage(0);
		m_commApis = ((BuyAirApp)getApplication()).getCommApis();
	}

	@Override
	public void onDataArrived(byte[] buf){
	}

	/**
	 * Message 1 carries the failure text to show in a toast.
	 */
	@Override
	public void onConnectFailed(String s){
		Log.d(TAG, "onConnectFailed "+s);
		Message m = new Message();
		m.what = 1;
		m.obj = s;
		mHandler.sendMessage(m);
	}

	/**
	 * Every message first closes the wait dialog. On success it saves the text in the field when
	 * the result arrives, then replaces this screen with ActivityMainV2.
	 */
	Handler mHandler = new Handler(){//处理连接结果
		public void handleMessage(android.os.Message msg) {
			if(proDialog != null && proDialog.isShowing())
				proDialog.dismiss();
			switch (msg.what) {
				case 0:
					saveSN(editText_sn.getText().toString());
					Intent it = new Intent();
					it.setClass(ActivityRegister.this, ActivityMainV2.class);
					startActivity(it);
					finish();
					break;
				case 1:
					Toast.makeText(ActivityRegister.this, (String)msg.obj, Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		};
	};

}
