/*
 * Shows the smart-mode screen: humidity, temperature, PM2.5, an air-quality label with a matching
 * background, and a start button. Initial values come from field defaults plus the application's
 * stored DeviceInfo read in onCreate. onDeviceInfoChanged, the activity callback, overwrites them,
 * recomputes the quality level from PM2.5 and calls updateView. Tapping the button sends
 * DataConst.ZHINENG in the sensor key slot of a copied template frame. When PM2.5 is reported
 * unavailable, the button shows a toast instead.
 */
package com.example.buyair;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.buyair.comm.CommApis;
import com.example.buyair.comm.DataConst;
import com.example.buyair.comm.DataConst.SendIndex;
import com.example.buyair.comm.DeviceInfo;

public class FragmentSmart extends Fragment implements ActivityFunctionDetail.DeviceInfoCallback {
	int mNum;
    boolean is_zhineng;
    int airzhiliang;

    
    /**
     * These defaults are shown by the first updateView until the device reports real readings.
     */
    int pm2p5 = 30;
    int wendu = 25;
    int shidu = 68;
    
    /**
     * Defaults to true, so the button sends commands until an update says PM2.5 is unavailable.
     */
    boolean is_pm25_enable = true;
    
    private CommApis m_commApis;
	private static final String TAG = "buyair";
	
	private LinearLayout mbgLayout ;
    private TextView mZhiliangStartText ;
    private TextView shiduText ;
    private TextView wenduText ;
    private TextView airLevelText ;
    private TextView pm25Text ;
    private FrameLayout mStartButton;
    
    /**
     * Both arrays are indexed by airzhiliang, which must stay between 0 and 3. The backgrounds run
     * in reverse order, so level 0 uses smart_bg_3.
     */
    int[] zhiliang_str = {R.string.you,R.string.qingdu,R.string.zhongdu,R.string.yanzhong };
    int[] bg_res = {R.drawable.smart_bg_3,R.drawable.smart_bg_2,R.drawable.smart_bg_1,R.drawable.smart_bg_0};
    
    /**
     * Create a new instance of FragmentSmart, providing "num"
     * as an argument.
     */
    public static FragmentSmart newInstance(int num) {
    	FragmentSmart f = new FragmentSmart();

        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        m_commApis = ((BuyAirApp)getActivity().getApplication()).getCommApis();
        // At this point airzhiliang is the stored airLevel, not a value derived from PM2.5. The
        // stored level must already be a valid index for updateView's first run from onCreateView.
        airzhiliang = ((BuyAirApp)getActivity().getApplication()).getDeviceInfo().airLevel;
        is_zhineng = ((BuyAirApp)getActivity().getApplication()).getDeviceInfo().iszhineng ;		          
    }

    private OnClickListener zn_on_off =  new OnClickListener() {
		@Override
		public void onClick(View v) {
            byte[] sendArray = DataConst.mSendData.clone();
	    	byte on_of = DataConst.ZHINENG;
            // The handler sends a fixed DataConst.ZHINENG byte and does not toggle anything
            // locally; is_zhineng only changes when onDeviceInfoChanged reports it.
            sendArray[SendIndex.R_Add_Key_Sensor.index] = on_of  ;
            Log.v("buyair", "zhineng click ~~~~ "+on_of);
            DataConst.doSendByteArray(sendArray);
    		m_commApis.sendBytes(sendArray );      	
		}
	};
	
	private OnClickListener no_smart_clk =  new OnClickListener() {
		@Override
		public void onClick(View v) {	
			Toast.makeText(getActivity(), getString(R.string.no_smart), Toast.LENGTH_SHORT).show();
		}
	}; 
	
			
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
        View view = inflater.inflate(R.layout.fragment_smart, null);
        
        mbgLayout = (LinearLayout) view.findViewById(R.id.layout_bg);
        
        mStartButton = (FrameLayout) view.findViewById(R.id.kaiqi_button);
        mZhiliangStartText= (TextView) view.findViewById(R.id.zhiliang_start);
        
        shiduText = (TextView) view.findViewById(R.id.shidu) ;
        wenduText = (TextView) view.findViewById(R.id.wendu);
        airLevelText= (TextView) view.findViewById(R.id.air_level);
        pm25Text = (TextView) view.findViewById(R.id.pm25);
        
        // This listener may be swapped straight away by updateView, depending on is_pm25_enable.
        mStartButton.setOnClickListener(zn_on_off);

        // Draws the view once from the onCreate and default values; later redraws come from
        // onDeviceInfoChanged.
        updateView();

        return view;
    }
    
  
	@Override
	public void onResume() {
		super.onResume();
		byte[] sendArray = DataConst.mSendData.clone();
		DataConst.doSendByteArray(sendArray);
		m_commApis.sendBytes(sendArray );	
		
		Log.v("onResume", "smart onResume");
	}
	
	@SuppressWarnings("deprecation")
	private void updateView(){
		
		// The button label offers the opposite action, dianji_off while smart mode is on and
		// dianji_on while it is off.
		if (is_zhineng) {
			mZhiliangStartText.setText(getString(R.string.dianji_off));
		} else {
			mZhiliangStartText.setText(getString(R.string.dianji_on));
		}
		
		// Without PM2.5, the button gets the toast listener and the PM2.5 and air-level texts are
		// hidden. With PM2.5, the sending listener is restored and both texts are shown again.
		if( !is_pm25_enable ){
			mStartButton.setOnClickListener(no_smart_clk);
			pm25Text.setVisibility(View.GONE);
			airLevelText.setVisibility(View.GONE);
		}else{
			mStartButton.setOnClickListener(zn_on_off);
			pm25Text.setVisibility(View.VISIBLE);
			airLevelText.setVisibility(View.VISIBLE);
		}
		
		shiduText.setText(getString(R.string.shidu)+" "+shidu+"%");
		wenduText.setText(""+wendu+"°C");
		// An airzhiliang outside 0 to 3 would throw an index error here and on the background
		// line.
		airLevelText.setText(getString(R.string.kongqizhiliang)+"  "+getString(zhiliang_str[airzhiliang]));
		pm25Text.setText("PM2.5"+"  "+pm2p5+"ug/m³");
		mbgLayout.setBackgroundResource(bg_res[airzhiliang]);
		
	}

	@Override
	public void onDeviceInfoChanged(DeviceInfo info) {
		is_zhineng = info.iszhineng;
		// The reported airLevel is stored but immediately replaced by the PM2.5-derived level
		// below.
		airzhiliang = info.airLevel;
		pm2p5 = info.pm25;
		shidu = info.shidu;
		wendu = info.wendu;
		is_pm25_enable = info.isPM25Enable;
		// Derive the air quality level from the PM2.5 reading
		if (pm2p5 <= 30) {
			airzhiliang = 0;
		}else if(pm2p5 > 30 && pm2p5 <= 75){
			airzhiliang = 1;
		}else if(pm2p5 > 75 && pm2p5 <= 150){
			airzhiliang = 2;
		}else if(pm2p5 > 150 ){
			airzhiliang = 3;
		}else{
			airzhiliang = 1;
		}
		
		Log.v(TAG, "is_pm25_enable "+is_pm25_enable);
		Log.v(TAG, "smart is_zhineng "+is_zhineng);
		// Both the reported airLevel and the derived airzhiliang are logged, so the two can be
		// compared.
		Log.v(TAG, "smart info.airLevel "+info.airLevel);
		Log.v(TAG, "smart airzhiliang "+airzhiliang);
		Log.v(TAG, "smart pm2p5 "+pm2p5);
		Log.v(TAG, "smart shidu "+shidu);
		
		// This redraw runs after every update and relies on onCreateView having set the views.
		updateView();
	}
}
