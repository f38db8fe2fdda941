/*
 * Runs at startup. It initialises the device SDK and the environment, records a last known
 * position, and then asks the server who the user is. After a two-second pause it opens the
 * gesture-password login for a user with a token, or the registration screen otherwise. Any
 * failure to reach the server opens a blocking dialog that can open system settings, retry the
 * whole launch, exit, or, outside release builds, pick another server environment. Location
 * updates from enabled providers run between onResume and onPause and keep AppApplication.gps
 * current.
 */
package co.alrorex.comm.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;

import cn.lorreren.android.sdk.DeviceManager;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.AppManager;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.AlrorexApiFactory;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.EnvManager;
import co.alrorex.comm.reconstruction.config.UMEventDefine;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.reconstruction.data.AlrorexCacheManager;
import co.alrorex.comm.witget.EnvChooseDialog;
import co.alrorex.uledai.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements LocationListener
{
	//当前gps坐标点
	Location location;
	LocationManager locationManager;
	public static final String EXIST ="exist";
	/**
	 * Static entry used by other screens; it is separate from the private launch() that starts the
	 * identity request.
	 */
	public static void launch(Context context){
		Intent intent = new Intent(context,WelcomeActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		DeviceManager.init(this);
		EnvManager.getInstance().loadEnv(this);
		//位置数据
		locationManager=(LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// GPS is preferred, and the network provider's last fix is used only when GPS has none;
		// with neither, the shared gps string is left unchanged.
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(location==null){
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		showLocation(location);
		launch();
		setOpenGestureVerification(false);
	}

	private void launch() {
		//清除cache
		AlrorexCacheManager.getInstance().clear();
		AlrorexApiFactory.setApiSwitch(true);
		AlrorexApi.getUserIdentity(new JSONObjectProcessor(this){
		
			@Override
			public void connectError(int state, String s) {
				showNoNetworkDialog();
			}
		
			@Override
			public void serverError() {
				super.serverError();
				showNoNetworkDialog();
			}

			// An unauthenticated user is still activated and loads config, then always goes to
			// registration.
			@Override
			public void notAuth(String str) {
		    	//激活
		    	AlrorexApi.activationV3();
				//load配置数据
				AlrorexApi.loadConfigDatas();
				loginOrRegister(false);
			}
			
			@Override
			public void error(int state, JSONObject json) throws Exception {
		    	showNoNetworkDialog();
			}
			
			@Override
			public void success(JSONObject json) {
				AlrorexUserManager.getInstance().setIdentity(json);
				//激活
				AlrorexApi.activationV3();
				//load配置数据
				AlrorexApi.loadConfigDatas();
				boolean hasToken = false;
				try {
					// Only an explicit tokenFlag of true leads to login. A missing flag means
					// registration, and an unreadable one lands in the catch below, which also
					// means registration.
					hasToken = json.has("tokenFlag") && json.getBoolean("tokenFlag");
					if(hasToken){
						AlrorexUserManager.getInstance().setIdentity(json);
						AlrorexCacheManager.getInstance().cacheData(getContext());
					}
					loginOrRegister(hasToken);
				} catch (JSONException e) {
					loginOrRegister(false);
				}
			}
		});
	}

	/** 登录或注册 */
	private void loginOrRegister(boolean exist)
	{
		if(exist){
			gotoLogin();
		}else{
			gotoRegister();
		}
	}

	/** 在网络错误时选择环境 */
	private void chooseEnv(){
		final EnvChooseDialog envChoose = new EnvChooseDialog(this);
		AlertDialog.Builder builder = envChoose.createDialog(this);
		builder.setNegativeButton(R.string.application_process_myself_commit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Saves the chosen environment and returns to the no-network dialog, where retry
				// uses it.
				EnvManager.getInstance().setEnv(WelcomeActivity.this, envChoose.getEnvBean());
				showNoNetworkDialog();
			}
		});
		builder.create().show();
	}

	/** 因网络原因连接不上服务器，弹窗 */
	private void showNoNetworkDialog(){
		MobclickAgent.onEvent(this, UMEventDefine.no_network_link.name());
		List<String> itemList = new ArrayList<String>();
		itemList.add(getString(R.string.setting_network));
		itemList.add(getString(R.string.repeat));
		itemList.add(getString(R.string.exit));
		// The environment item exists only outside release builds, so index 3 below can be chosen
		// only there.
		if(!EnvManager.getInstance().isRelease(this)){
			itemList.add(getString(R.string.setting_env));
		}

		new AlertDialog.Builder(this)
			.setCancelable(false)
			.setTitle(R.string.can_not_connect)
			.setIcon(R.drawable.appicon)
			.setItems(itemList.toArray(new String[itemList.size()]), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:// 设置网络
							Intent intent = new Intent(Settings.ACTION_SETTINGS);
							startActivity(intent);
							// Picking an item closes the dialog, so it is shown again one second
							// later, ready for a retry once the user comes back from settings.
							reShowNetworkDialog();
							break;
						case 1:// 重试
							// Waits 1.5 seconds, then runs the full launch again.
							reLaunch();
							break;
						case 2:
							AppManager.getAppManager().finishAllActivity();
							break;
						case 3:
							chooseEnv();
							break;
					}

				}
			})
			.show();
	}
	
	private void reShowNetworkDialog(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showNoNetworkDialog();
			}
		}, 1000);
	}
	/** 重启 */
	private void reLaunch(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				launch();
			}
		}, 1500);
	}

	private void gotoRegister(){
		// The two-second delay keeps the welcome layout on screen before the next screen opens;
		// gotoLogin waits the same time.
		new android.os.Handler().postDelayed(new Runnable()
		{
			@Override
			public void run(){
				RegActivity.launch(WelcomeActivity.this);
			}
		}, 2000);
	}

	private void gotoLogin(){
		new android.os.Handler().postDelayed(new Runnable()
		{
			@Override
			public void run(){
				LoginGesturepwdActivity.launch(WelcomeActivity.this);
			}
		}, 2000);
	}

	private void showLocation(Location location) {
		if(location!=null){
			double lat = location.getLatitude();
			double lon = location.getLongitude();
			// Stored as latitude, comma, longitude: 31.2 and 121.5 give "31.2,121.5".
			String gps = lat + "," + lon;
			AppApplication.gps = gps;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			// Asks for fixes at most every 2000 ms with no minimum distance; each fix reaches
			// onLocationChanged.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, this);
		}
		if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, this);
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops updates when the screen leaves the foreground, and onStop removes them again.
		locationManager.removeUpdates(this);
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		this.locationManager.removeUpdates(this);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
		showLocation(location);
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyDownThenDoNothing(keyCode, event);
	}
	
}
