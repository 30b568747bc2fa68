/*
 * Declares the three setup hooks that screens implement and call from their own onCreate, in an
 * order each subclass chooses. It also supplies a location listener that writes the latest fix
 * into AppHolder's static latitude, longitude and city.
 */
package com.pririren.bus.ui;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.pririren.bus.util.AppHolder;
import com.pririren.bus.util.LLog;

import java.util.List;

/**
 * 界面基类: findViews 找控件, initDatas 加载数据, setListeners 设置监听
 */
public abstract class BaseActivity extends Activity {

	protected abstract void findViews();

	protected abstract void initDatas();

	protected abstract void setListeners();

	/**
	 * 定位监听: 把经纬度和所在城市保存到AppHolder
	 */
	public static class MyLocationListenner implements LocationListener {

		private final Context context;

		public MyLocationListenner() {
			this(null);
		}

		/** @param context 用于查城市 (Geocoder), 可为null */
		public MyLocationListenner(Context context) {
			// Keeps only the application context, so the listener does not hold on to an Activity.
			this.context = context == null ? null : context.getApplicationContext();
		}

		@Override
		public void onLocationChanged(Location location) {
			if (location == null) {
				return;
			}
			AppHolder.latitude = location.getLatitude();
			AppHolder.longitude = location.getLongitude();
			// Without a context or a Geocoder backend, only the coordinates are updated and city
			// keeps its previous value.
			if (context == null || !Geocoder.isPresent()) {
				return;
			}
			try {
				// Reverse-geocodes to at most one address; the call can throw, and that is caught
				// and logged. A result with no locality leaves city unchanged.
				List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
					AppHolder.city = addresses.get(0).getLocality();
				}
			} catch (Exception e) {
				LLog.d("location", "no city: " + e);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
