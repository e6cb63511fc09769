/*
 * Supplies the five pages of the detail pager and records each page as a DeviceInfoCallback in
 * mFragmentCallbacks, which callers read through getFragmentCallbacks to push device updates.
 * Pages are created in getItem. instantiateItem also registers pages that the FragmentManager
 * restored without calling getItem. Every page fragment must implement DeviceInfoCallback, or the
 * casts fail.
 */
package com.example.buyair;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	
     Context mContext;
     /**
      * Order follows creation or restore, not page position; each fragment appears once.
      */
     List<ActivityFunctionDetail.DeviceInfoCallback> mFragmentCallbacks = new ArrayList<ActivityFunctionDetail.DeviceInfoCallback>();
     
     public List<ActivityFunctionDetail.DeviceInfoCallback> getFragmentCallbacks(){
    	 return mFragmentCallbacks;
     }

     public MyFragmentPagerAdapter(Context context, FragmentManager fm) {
         super(fm);
         mContext = context;
     }
     @Override
     public Fragment getItem(int position) {
          // 返回一个分页不同的片段实例关联
          // 不同index的分页
          Fragment fragment = null;

          // Positions 0 to 4 map to function, timer, speed, smart and power; any other position
          // returns null.
          switch (position) {
          case 0:

        	  fragment = FragmentFunction.newInstance(position);
        	  mFragmentCallbacks.add((ActivityFunctionDetail.DeviceInfoCallback) fragment);
              break;
          case 1:
        	  FragmentTimer ft = FragmentTimer.newInstance(position);
        	  fragment = ft;
        	  mFragmentCallbacks.add(ft);
              break;

          case 2:
        	  FragmentSpeed fsd = FragmentSpeed.newInstance(position);
        	  fragment= fsd;
        	  mFragmentCallbacks.add(fsd);
              break;
          case 3:
        	  FragmentSmart fst = FragmentSmart.newInstance(position);
        	  fragment = fst;        	
        	  mFragmentCallbacks.add(fst);
              break;  
          case 4:
        	  FragmentPower fr = FragmentPower.newInstance(position);
        	  fragment = fr;
        	  mFragmentCallbacks.add(fr);
              break;              
         }

          return fragment;
     }
     @Override
     public Object instantiateItem(ViewGroup container, int position) {
          // A page that the FragmentManager restored itself skips getItem, so it is kept here.
          Object fragment = super.instantiateItem(container, position);
          // A page made by getItem is already listed, so this check keeps one entry per fragment.
          if (!mFragmentCallbacks.contains(fragment))
               mFragmentCallbacks.add((ActivityFunctionDetail.DeviceInfoCallback) fragment);
          return fragment;
     }
     @Override
     public int getCount() {
          // Must match the number of cases in getItem.
          return 5;
     }

}
