/*
 * Requests a device location fix and posts it to the caller's Handler as a Bundle. A static client
 * is created and configured when none exists, started on each call, and stopped and cleared after
 * the first non-null fix, so the next call builds a fresh client. Toasts show progress and whether
 * the fix came from GPS or network.
 */
package com.gartezo.easyweb.office.util;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.gartezo.easyweb.office.ui.activitiy.R;

public class LocationUtil {
	private static LocationClient locationClient;
	public static boolean isEnabled(Context context){
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
		}
		return false;
		
	}
	public static void getLocation(final Context context,final Handler handler){
		final Toast t = Toast.makeText(context, context.getString(R.string.tip_auto_location), Toast.LENGTH_LONG);
		t.show();
		// The client and its listener are built only when none exists; the listener captures this
		// call's context, handler and toast, so a later call that reuses an unstopped client
		// reports to the first caller's handler.
		if(locationClient == null){
			locationClient = new LocationClient(context);
			LocationClientOption option = new LocationClientOption();
			option.setProdName("Sample_EOffice");
			option.setOpenGps(true);
			option.setAddrType("all");
			
			option.setCoorType("bd09ll");
			// The 5000 ms scan span asks for repeated fixes; the listener stops the client after
			// the first non-null one.
			option.setScanSpan(5000);
			option.disableCache(true);
			option.setPoiNumber(0);
			option.setPoiDistance(1000f);
			option.setPoiExtraInfo(false);
			option.setPriority(LocationClientOption.NetWorkFirst);
			locationClient.setLocOption(option);
			locationClient.registerLocationListener(new BDLocationListener() {
				
				@Override
				public void onReceiveLocation(BDLocation location) {
					if (location != null){
						Message msg = handler.obtainMessage();
						Bundle data = msg.getData();
						data.putDouble("lat", location.getLatitude());
						data.putDouble("lnt",location.getLongitude());
						data.putFloat("radius", location.getRadius());
						// Speed and satellite count are added only for GPS fixes and the address
						// only for network fixes; the code entry holds the location type in every
						// case.
						if(location.getLocType() == BDLocation.TypeGpsLocation){// GPS定位结果
							LogUtil.d("自动定位类型为GPS方式, speed:"+location.getSpeed()+" statellite:"+location.getSatelliteNumber());
							data.putFloat("speed", location.getSpeed());// 单位：公里每小时
							data.putInt("satellite", location.getSatelliteNumber());		
						}else if (location.getLocType() == BDLocation.TypeNetWorkLocation){// 网络定位结果
							LogUtil.d("自动定位类型为Network方式, addr:"+location.getAddrStr());
							data.putString("addr", location.getAddrStr());
					    }
						data.putInt("code", location.getLocType());
						if(locationClient != null && locationClient.isStarted()){
							locationClient.stop();
							locationClient = null;
						}
						
						msg.what = 2;
						msg.setData(data);
						handler.sendMessage(msg);
						t.cancel();
						// Any other location type still sends the message but shows the failure
						// toast.
						boolean located = location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation;
						Toast.makeText(context, context.getString(located ? R.string.tip_auto_location_success : R.string.tip_auto_location_failed), Toast.LENGTH_LONG).show();
						
					}
				}
				
				@Override
				public void onReceivePoi(BDLocation poiLocation) {
				}
			});
		}
		
		locationClient.start();
        locationClient.requestLocation();
	}
}
