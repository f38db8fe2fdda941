/*
 * Decides at startup which server environment and distribution channel the app runs against, and
 * exposes the resulting URLs and third-party keys. loadEnv reads the keys from string resources,
 * then the channel and environment from manifest meta-data, and calls initEnv. initEnv resolves
 * the EnvBean, applies any URLs saved by setEnv and hands the Wedefend settings to
 * WeDefendReporter. Until loadEnv runs, the Production URLs are in effect and envKey and channel
 * are null. It also drives the Umeng update check, closing all activities when the installed
 * version is below the forced-upgrade code.
 */
package co.alrorex.comm.reconstruction.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.AppManager;
import co.alrorex.comm.x.WeDefendReporter;
import co.alrorex.uledai.R;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

public class EnvManager {
    public final static String ENV = "ENV";
    public final static String ENV_KEY = "ENV_KEY";
    public final static String PRODUCT = "PRODUCT";
    public final static String CHANNEL = "UMENG_CHANNEL";
    private final static String TEMPLATE_ENV = "${env}";
    private final static String TEMPLATE_CHANNEL = "${channel}";
    private final static String DEFAULT_CHANNEL = "official";

    private String product = "WLD";
    private String channel;
    private String envKey;
    private EnvBean envBean;
    private String wedefendKey;
    private String shareWechartKey;
    private String shareWechartSecret;
    private String shareQQKey;
    private String shareQQSecret;
    private String shareSinaWeboKey;

    /**
     * Created eagerly. The constructor sets the Production URLs so the server getters work before
     * loadEnv.
     */
    private static EnvManager instance = new EnvManager();

    public static EnvManager getInstance() {
        return instance;
    }

    private EnvManager() {
        envBean = EnvEnum.Production.getEnv();
    }

    public String getChannel() {
        return channel;
    }

    public void loadEnv(Context context) {
        loadConifg(context);
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the entry is absent, get returns null and toString throws, so the catch below
            // applies the defaults.
            channel = appInfo.metaData.get(CHANNEL).toString();
            // An unsubstituted placeholder means the build filled in no channel. Only this
            // fallback sets the analytics channel explicitly.
            if (null == channel || channel.isEmpty() || TEMPLATE_CHANNEL.equals(channel)) {
                channel = DEFAULT_CHANNEL;
                AnalyticsConfig.setChannel(channel);
            }

            envKey = appInfo.metaData.get(ENV).toString();
            // An empty value selects the production key resource, and the unsubstituted "${env}"
            // placeholder selects Integration.
            if (null == envKey || envKey.isEmpty()) {
                envKey = context.getString(R.string.production_key);
            } else if (TEMPLATE_ENV.equals(envKey)) {
                envKey = EnvEnum.Integration.name();
            }

            initEnv(context);
        } catch (Exception e) {
            envKey = context.getString(R.string.production_key);
            channel = DEFAULT_CHANNEL;
            AnalyticsConfig.setChannel(channel);
            MobclickAgent.onEvent(context, UMEventDefine.package_file_read_error.name());
        }

    }

    /**
     * Needs loadEnv to have set envKey first, because envKey is null before that.
     */
    public boolean isRelease(Context context) {
        return envKey.equals(context.getString(R.string.production_key));
    }

    /**
     * Compares with the enum name "Production", not with the production_key resource used by the
     * other overload.
     */
    public boolean isRelease() {
        return EnvEnum.Production.name().equals(envKey);
    }

    public void loadConifg(Context context) {
        product = context.getString(R.string.app_product);
        wedefendKey = context.getString(R.string.wedefend_key);
        shareWechartKey = context.getString(R.string.wechart_key);
        shareWechartSecret = context.getString(R.string.wechart_secret);
        shareQQKey = context.getString(R.string.qq_key);
        shareQQSecret = context.getString(R.string.qq_secret);
        shareSinaWeboKey = context.getString(R.string.sina_webo_key);
    }

    /**
     * Starts from the enum's URLs for envKey, or Production if it matches none, then lets each URL
     * saved by setEnv override its default. A new EnvBean is built so the reporter receives a
     * WedefendEnvBean carrying the overridden URLs.
     */
    public void initEnv(Context context) {
        envBean = EnvEnum.getEnv(envKey).getEnv();
        SharedPreferences preferences = AppApplication.getApplication().getSharedPreferences(ENV, Context.MODE_PRIVATE);
        String rock2Server = preferences.getString(EnvBean.Rock2_Server, envBean.getRock2Server());
        String wedefendApplogsServer = preferences.getString(EnvBean.Wedefend_Applogs_Server, envBean.getWedefendApplogsServer());
        String wedefendToolsServer = preferences.getString(EnvBean.Wedefend_Tools_Server, envBean.getWedefendToolsServer());
        envBean = new EnvBean(rock2Server, wedefendApplogsServer, wedefendToolsServer);

        WeDefendReporter.getInstance().setWedefendEnv(envBean.getWedefendEnvBean());
        MobclickAgent.updateOnlineConfig(context);
    }

    /**
     * Switches the URLs at once and persists them, so later initEnv calls reuse them whatever
     * envKey is.
     */
    public void setEnv(Context context, EnvBean envBean) {
        this.envBean = envBean;
        WeDefendReporter.getInstance().setWedefendEnv(this.envBean.getWedefendEnvBean());
        SharedPreferences preferences = AppApplication.getApplication().getSharedPreferences(ENV, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(EnvBean.Rock2_Server, envBean.getRock2Server());
        editor.putString(EnvBean.Wedefend_Applogs_Server, envBean.getWedefendApplogsServer());
        editor.putString(EnvBean.Wedefend_Tools_Server, envBean.getWedefendToolsServer());
        editor.commit();
    }

    public String getRock2Server() {
        return envBean.getRock2Server();
    }

    public String getWedefendApplogsServer() {
        return envBean.getWedefendApplogsServer();
    }

    public String getWedefendToolsServer() {
        return envBean.getWedefendToolsServer();
    }

    public EnvBean getEnvBean() {
        return envBean;
    }

    /**
     * 获取程序版本名
     */
    public String getAppVersionName() {
        String versionName = "";
        try {
            PackageManager pm = AppApplication.getInstance()
                    .getPackageManager();
            PackageInfo pi = pm.getPackageInfo(AppApplication.getInstance()
                    .getPackageName(), 0);
            versionName = pi.versionName;
            // A missing or empty versionName, or a failed lookup, yields an empty string.
            if (null == versionName || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public void upgrade(final Context context) {
        UmengUpdateAgent.setUpdateCheckConfig(true);
        UmengUpdateAgent.update(context);
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
            @Override
            public void onClick(int status) {
                // Runs for any dialog button. For example, with installed code 12 and
                // forced_upgrade 15 the app closes every activity. When the parameter is absent or
                // not a number the threshold is 0, so no installed code above zero is forced.
                if (getVersionCode(context) < getForcedUpgradeVersionCode(context)) {
                    // 5 is the dialog's update button
                    if (status != 5) {
                        Toast.makeText(context, "抱歉，您需要更新版本才能继续使用", Toast.LENGTH_LONG).show();
                    }
                    AppManager.getAppManager().finishAllActivity();
                }
            }
        });
    }

    /**
     * 获取强制更新版本号
     *
     * @param context
     */
    public int getForcedUpgradeVersionCode(Context context) {
        // A null or non-numeric parameter makes valueOf throw, and the method returns 0.
        String forcedUpgradeVersion = MobclickAgent.getConfigParams(context, "forced_upgrade");
        int code = 0;
        try {
            code = Integer.valueOf(forcedUpgradeVersion);
        } catch (Exception e) {
        }
        return code;
    }

    /**
     * 获取程序版本号
     *
     * @param activity
     */
    public int getVersionCode(Context activity) {
        // Stays 0 if the package lookup fails.
        int i = 0;
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            i = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return i;
    }

    public String getProduct() {
        return product;
    }

    public String getEnvKey() {
        return envKey;
    }

    public String getWedefendKey() {
        return wedefendKey;
    }

    public String getShareWechartKey() {
        return shareWechartKey;
    }

    public String getShareWechartSecret() {
        return shareWechartSecret;
    }

    public String getShareQQKey() {
        return shareQQKey;
    }

    public String getShareQQSecret() {
        return shareQQSecret;
    }

    public String getShareSinaWeboKey() {
        return shareSinaWeboKey;
    }
}
