// Stand-in for the AMap location SDK's listener (com.amap.api.location.AMapLocationListener): Android's location
// callbacks plus the fix with its address parts.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
