/*
 * Sends a Wi-Fi network choice to the device while the phone is joined to its access point.
 * onCreate takes the DHCP gateway as host and, on a background thread, connects to port 50000,
 * sends "scanap", and reads comma-separated lines until "scanend", filling two parallel lists
 * before the handler shows the names. Tapping a row asks for a password, sends
 * "target:<mac>,<password>" over the same socket, and reads until "Rebooting...". A 30-second
 * timer finishes the screen either way, and finish() closes the socket.
 */
package com.example.buyair;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class ActivityWifi extends ListActivity{
	
	public static final int MSG_CONNECT_ERROR = 0;
	public static final int MSG_CONNECT_OK = 1;
	
	/**
	 * Filled in step with mWifiHotArray, so a list position indexes both lists alike.
	 */
	private ArrayList<String> mWifiList = new ArrayList<String>();
	
	private ArrayList<WifiHot> mWifiHotArray = new ArrayList<WifiHot>();
	
	private ProgressDialog mProgressDialog;
	private ProgressDialog mWaitingDialog;
	private AlertDialog mAlertDialog;
	/**
	 * Opened by the scan thread and reused by the password thread, so configuring works only after
	 * a successful scan.
	 */
	private BufferedReader in;
	private BufferedWriter out;
	private String line;
	private static final int PORT = 50000;
	private Socket mSocket;
	
	/**
	 * Replaced in onCreate by the DHCP gateway before the socket thread uses it.
	 */
	private static String HOST = "192.168.1.1";// 要连接的服务端IP地址
	
	private static final int mWifiLevel = 4;

	/**
	 * what 0 is a scan failure that closes the screen, 1 shows the scanned names, and 2 ends
	 * configuration. Every message dismisses the scan dialog first.
	 */
	private Handler handler = new Handler() {// 处理socket扫描和配置的结果
		public void handleMessage(android.os.Message msg) {
			mProgressDialog.dismiss();
			switch (msg.what) {
				case MSG_CONNECT_ERROR:
					Toast.makeText(ActivityWifi.this, getString(R.string.no_wifi), Toast.LENGTH_LONG).show();
					finish();
					break;
				case MSG_CONNECT_OK:
					setListAdapter(new TextImageAdapter(ActivityWifi.this, mWifiList));
					break;
				case 2:
					mWaitingDialog.dismiss();
					finish();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {//wifi名称的呈现
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.tishi), 
				getString(R.string.seach_wifi_wait));

		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		// Turns the integer gateway from DHCP into a dotted address string for InetSocketAddress.
		HOST = Formatter.formatIpAddress(dhcpInfo.gateway);

		Log.v("setwifi", "HOST " + HOST);

		new Thread() {
			@SuppressWarnings("unused")
			public void run() {
				try {
					mSocket = new Socket();
					Log.v("setwifi", "Socket ok");

					// A 5-second limit on connecting. The 60-second read timeout makes a stalled
					// readLine throw SocketTimeoutException, an IOException, so the error message
					// is sent.
					mSocket.connect(new InetSocketAddress(HOST, PORT), 5 * 1000);
					mSocket.setSoTimeout(60 * 1000);

					Log.v("setwifi", "connect ok");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 得到socket读取流
					in = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
					out = new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream()));
					// Written without a line terminator and flushed right away.
					sendMsg("scanap");
					while ((line = in.readLine()) != null) {
						if (line != null && line.trim().equals("scanend")){
							Log.v("setwifi", "scanend");
							break;
						}
						String[] result = line.split(",");
						// Lines with fewer than five fields are skipped. For example,
						// "m,Home,x,-45 dBm,on" gives mName "Home", dBm -45 (the text before the
						// first space of field 3) and isJiami true.
						if (result != null && result.length >= 5) {
							WifiHot hot = new WifiHot();

							hot.mMacAddr = result[0];
							hot.mName = result[1];
							hot.dBm = Integer.parseInt(result[3].split(" ")[0]);
							hot.isJiami = result[4].equals("on");
							
							Log.v("setwifi", hot.mMacAddr);
							Log.v("setwifi", hot.mName);
							Log.v("setwifi", hot.dBm+"");
							Log.v("setwifi", hot.isJiami+"");

							mWifiHotArray.add(hot);
							mWifiList.add(hot.mName);
						}
					}
					// Reached on "scanend" or at end of stream; both show whatever entries were
					// collected.
					handler.sendEmptyMessage(MSG_CONNECT_OK);
				} catch (UnknownHostException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_CONNECT_ERROR);
				} catch (SocketException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_CONNECT_ERROR);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_CONNECT_ERROR);
				}
			}
		}.start();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void finish() {
		super.finish();
		// mSocket is still null if the screen finishes before the scan thread creates it.
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing until the scan thread has set out.
	 */
	private void sendMsg(String msg) throws IOException {
		if (out != null) {
			out.write(msg);
			out.flush();
			Log.v("setwifi", "write " + msg);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter is built from mWifiList, kept parallel to mWifiHotArray, so position picks
		// the matching WifiHot.
		final String mac = mWifiHotArray.get(position).mMacAddr;
		Log.v("setwifi", "onListItemClick " + position);
		
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.dialog,(ViewGroup) findViewById(R.id.dialog));
		mAlertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.input_wifi_mima))//wifi密码输入框
			.setView(layout)
			.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText et = (EditText) layout.findViewById(R.id.etname);
					
					final String mima = et.getText().toString();
					// An empty password sends nothing.
					if (mima == null || mima.length() <= 0)
						return;

					new Thread() {
						public void run() {
							try {
								Log.v("setwifi", "mac " + mac);
								// For example, MAC m with password p sends "target:m,p".
								sendMsg("target:" + mac + "," + mima);
								String reads = null;
								// Reading stops at a line containing "Rebooting..." or at end of
								// stream. Only then is message 2 sent; an IOException is just
								// printed.
								while ((reads = in.readLine()) != null) {
									Log.v("setwifi", reads);
									if (reads.contains("Rebooting..."))
										break;
								}
								Log.v("setwifi", "ok");
								in.close();
								mSocket.close();
								handler.sendEmptyMessage(2);							
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}.start();
					dialog.dismiss();
					mWaitingDialog = ProgressDialog.show(ActivityWifi.this, 
							getString(R.string.tishi),getString(R.string.configing_wifi));
					// 设定超时时间，30s后就不等盒子的wifi配置信息了。
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mWaitingDialog.dismiss();
							finish();
						}
					}, 30 * 1000);
					}
		}).setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private static class ItemViewCache {
		public TextView mTextView;
		public ImageView mImageView;
	}

	/**
	 * Rows are shown by position only, so getItem and getItemId return placeholders.
	 */
	private class TextImageAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<String> mWifiNames;

		public TextImageAdapter(Context context, ArrayList<String> names) {
			mContext = context;
			mWifiNames = names;
		}

		@Override
		public int getCount() {
			return mWifiNames == null ? 0 : mWifiNames.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the child views cached in its tag; only the text is set again.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_wifi_item, null);
				final ItemViewCache viewCache = new ItemViewCache();
				viewCache.mTextView = (TextView) convertView.findViewById(R.id.text);
				viewCache.mImageView = (ImageView) convertView.findViewById(R.id.image);
				// Non-focusable children let a row tap reach onListItemClick.
				viewCache.mTextView.setFocusableInTouchMode(false);
				viewCache.mTextView.setFocusable(false);
				viewCache.mImageView.setFocusableInTouchMode(false);
				viewCache.mImageView.setFocusable(false);
				convertView.setTag(viewCache);
			}
			final ItemViewCache cache = (ItemViewCache) convertView.getTag();
			
			cache.mTextView.setText(mWifiNames.get(position));
			return convertView;
		}
	}

	/**
	 * One parsed scan line; mName also goes into mWifiList at the same index.
	 */
	class WifiHot {
		public String mMacAddr;
		public String mName;
		public int dBm;
		public boolean isJiami;
	}
}
