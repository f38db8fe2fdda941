/*
 * Gets a single location fix from the AMap location manager and matches it against the app's
 * stored province, city and district tables. startLocate registers the listener. The first
 * AMapLocation callback hands the fix to the caller's OnLocationReturnListener and then
 * unregisters, and stopLocate destroys the manager. getRelatedLocationInAlrorex turns such a fix
 * into names and ids from the database.
 */
package co.alrorex.comm.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import co.alrorex.comm.api.bean.City;
import co.alrorex.comm.api.bean.District;
import co.alrorex.comm.api.bean.Province;
import co.alrorex.comm.db.Database;
import co.alrorex.comm.db.impl.DatabaseImpl;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.HashMap;

public class LocationUtil {
	
	private LocationManagerProxy locationManager;
	private Context context;
	
	private OnLocationReturnListener listener;
	/**
	 * Only the AMapLocation callback acts; the plain Location and provider callbacks are empty,
	 * and listener is called without a null check.
	 */
	private AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(Location arg0) {
		}

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		}

		@Override
		public void onProviderEnabled(String arg0) {
		}

		@Override
		public void onProviderDisabled(String arg0) {
		}

		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			
			listener.onSuccess(aMapLocation);
			
			// 高德的sdk是连续定位，这里关闭定位
			locationManager.removeUpdates(locationListener);

		}
	};
	
	public LocationUtil(Context context, OnLocationReturnListener listener){
		this.listener = listener;
		this.context = context;
		locationManager = LocationManagerProxy.getInstance(context);
	}
	
	/**
	 * Registers locationListener with the manager; because it removes itself after the first fix,
	 * getting a new fix needs another call.
	 */
	public void startLocate(){
		// 设置定位监听
		locationManager.requestLocationData("lbs",
				-1, 10, locationListener);
	}
	
	/**
	 * The manager is obtained only in the constructor, so after destroy this instance holds no
	 * fresh manager.
	 */
	public void stopLocate(){
		locationManager.destroy();
	}
	
	/**
	 * Walks the provinces, then the cities of the matching province, then the districts of the
	 * matching city, comparing names exactly with the fix. The first full match returns the three
	 * names and ids in a new map. Null comes back if the province table is null or nothing
	 * matches. A new DatabaseImpl is created on each call.
	 */
	public HashMap<LocationKey, String> getRelatedLocationInAlrorex(AMapLocation aMapLocation){
		
		Database db =new DatabaseImpl(context);
		Province[] provinces = db.getProvinces();
		if (provinces == null)
			return null;
		
		for (Province province : provinces) {
			//通过<省,市,区>名称寻找welab对应<省,市,区>
			if (province.getName().equals(aMapLocation.getProvince())) {

				City[] citys = db.getCitys(province.getId());
				for (City city : citys) {

					if (city.getName().equals(aMapLocation.getCity())) {

						District[] districts = db.getDistricts(city.getId());
						for (District district : districts) {

							if (district.getName().equals(
									aMapLocation.getDistrict())) {
								HashMap<LocationKey, String> map = new HashMap<LocationKey, String>();
								map.put(LocationKey.KEY_PROVINCE_NAME,
										province.getName());
								map.put(LocationKey.KEY_PROVINCE_ID,
										province.getId());
								map.put(LocationKey.KEY_CITY_NAME,
										city.getName());
								map.put(LocationKey.KEY_CITY_ID, city.getId());
								map.put(LocationKey.KEY_DISTRICT_NAME,
										district.getName());
								map.put(LocationKey.KEY_DISTRICT_ID,
										district.getId());
								return map;

							}
						}

					}

				}
			}
		}		
		return null;
	}
	

	/**
	 * 定位业务回调接口
	 */
	public interface OnLocationReturnListener{
		public void onSuccess(AMapLocation aMapLocation);
	}
	
	/**
	 * Keys of the map returned by getRelatedLocationInAlrorex, one name and one id for each
	 * administrative level.
	 */
	public enum LocationKey{
		KEY_PROVINCE_NAME,
		KEY_PROVINCE_ID,
		KEY_CITY_NAME,
		KEY_CITY_ID,
		KEY_DISTRICT_NAME,
		KEY_DISTRICT_ID
	}
}
