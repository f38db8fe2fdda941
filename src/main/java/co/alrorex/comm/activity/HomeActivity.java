/*
 * Hosts the app's four main tabs (home, user center, help, more) as fragments in one container and
 * shows a promotional image dialog on resume. Tab taps on the layout views check the matching pair
 * of radio buttons, and onCheckedChanged then unchecks the previous tab and swaps the visible
 * fragment. onResume shows a stored promotion if it is due, or else fetches a new one, saves it
 * and shows it once its image loads. Tapping the dialog image dispatches on a link type kept in
 * the "HomePage" preferences to open a web page or another activity.
 */
package co.alrorex.comm.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import co.alrorex.comm.api.bean.InstallmentDetails;
import co.alrorex.comm.api.bean.Installments;
import co.alrorex.comm.api.bean.LoanApplication;
import co.alrorex.comm.api.bean.PromotionHomePage;
import co.alrorex.comm.fragment.HelpPageFragment;
import co.alrorex.comm.fragment.HomePageFrament;
import co.alrorex.comm.fragment.MoreFragment;
import co.alrorex.comm.fragment.PersonalIndividualFrament;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.AlrorexApiFactory;
import co.alrorex.comm.reconstruction.api.AlrorexPicture;
import co.alrorex.comm.reconstruction.api.error.AlrorexIndicate;
import co.alrorex.comm.reconstruction.api.processor.IImageProcessor;
import co.alrorex.comm.reconstruction.api.processor.JSONArrayProcessor;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.EnvManager;
import co.alrorex.comm.reconstruction.config.UMEventDefine;
import co.alrorex.comm.util.AlrorexUtil;
import co.alrorex.comm.util.FastJsonTools;
import co.alrorex.comm.witget.Calcultor;
import co.alrorex.uledai.R;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    /**
     * Intent extra that picks the starting tab: 0 home, 1 user center, 2 help, 3 more; any other
     * value checks no tab, though the home fragment is already shown by initview.
     */
    public static final String FRAGMENT_INDEX = "FragmentIndex";

    private RadioButton btn_home;
    private RadioButton btn_usercenter;
    private RadioButton btn_more;
    private RadioButton btn_help;

    private RadioButton low_ll_bt1;
    private RadioButton low_ll_bt2;
    private RadioButton low_ll_bt3;
    private RadioButton low_ll_bt4;
    private Calcultor calcultor;
    private ArrayList<Installments> instlist;
    private PersonalIndividualFrament personalCenter;
    private HomePageFrament homeFrament;
    private MoreFragment morepage;
    private HelpPageFragment helpFragment;
    private AlertDialog homePageDialog;
    /**
     * The tab button checked most recently, so onCheckedChanged can uncheck it when another tab
     * becomes checked.
     */
    private CompoundButton radioButton;
    /**
     * Holds the most recent fragment transaction; each tab change begins a new one because a
     * committed transaction cannot be reused.
     */
    private FragmentTransaction transaction;
    /**
     * Static, so one value is shared by every instance; launch writes it before starting the
     * activity.
     */
    public static boolean login;

    /**
     * The intent carries no FRAGMENT_INDEX extra, so an activity started here opens on the home
     * tab.
     */
    public static void launch(Context starter, boolean isLogin) {
        Intent intent = new Intent(starter, HomeActivity.class);
        login = isLogin;
        starter.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        instlist = new ArrayList<Installments>();
        personalCenter = new PersonalIndividualFrament();
        homeFrament = new HomePageFrament();
        morepage = new MoreFragment();
        helpFragment = new HelpPageFragment();
        initview();
        // Runs after initview, so the fragments are already added and the tab listeners are
        // attached before the starting tab is clicked below.
        AlrorexIndicate.getInstance().setNeedBakeToTop(true);

        MobclickAgent.openActivityDurationTrack(false);
        // Intent data is present when the activity is opened from a URI; that case goes straight
        // to CreditInfoActivity and skips the EnvManager upgrade call.
        Uri data = getIntent().getData();
        if (data != null) {
            Intent intent = new Intent(HomeActivity.this, CreditInfoActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            EnvManager.getInstance().upgrade(this);
        }
        // callOnClick routes through onClick, which checks the radio buttons and so fires
        // onCheckedChanged, which switches the fragment.
        switch (getIntent().getIntExtra(FRAGMENT_INDEX, 0)) {
            case 0:
                findViewById(R.id.btn_home_layout).callOnClick();
                break;
            case 1:
                findViewById(R.id.btn_usercenter_layout).callOnClick();
                break;
            case 2:
                findViewById(R.id.btn_help_layout).callOnClick();
                break;
            case 3:
                findViewById(R.id.btn_more_layout).callOnClick();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A promotion saved earlier is checked first, so no network request is made while a stored
        // one is still due to be shown.
        final PromotionHomePage oldPromotion = PromotionHomePage.createPromotionByLocal(this);
        if (oldPromotion.needShow(this)) {
            showAlertDialog(oldPromotion.getValue(PromotionHomePage.PromotionElement.image.name()));
        } else {
            // The error path isn't overridden here, so a failed request shows no dialog.
            AlrorexApi.getPromotionInfoNoCache(new JSONArrayProcessor(this) {

                @Override
                public void success(JSONArray array) throws Exception {
                    final PromotionHomePage promotion = new PromotionHomePage(array);
                    // An unchanged promotion is neither saved again nor shown.
                    if (promotion.isSameAsOld(getContext())) {
                        return;
                    }
                    promotion.saveToLocal(getContext());
                    // The bitmap passed to success isn't used; showAlertDialog builds its picture
                    // from the URL again, and an image that fails to load shows nothing.
                    AlrorexApi.showDocument(promotion.getValue(PromotionHomePage.PromotionElement.image.name()), new IImageProcessor() {

                        @Override
                        public void error() {
                        }

                        @Override
                        public void success(Bitmap bitmap) {
                            // A home screen closed while the image loaded shows no dialog.
                            if (!isFinishing())
                                showAlertDialog(promotion.getValue(PromotionHomePage.PromotionElement.image.name()));
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Shows at most one promotion dialog; an open one is dismissed first, and nothing is shown or
     * recorded when AlrorexPicture yields no bitmap.
     */
    private void showAlertDialog(String imageUrl) {
        if (homePageDialog != null && homePageDialog.isShowing()) {
            homePageDialog.dismiss();
        }
        AlrorexPicture alrorexPicture = new AlrorexPicture(imageUrl);
        Bitmap bmp = alrorexPicture.getBitmap();
        if (bmp != null) {
            // The show time is saved before the dialog appears; commit writes synchronously, so
            // the value is stored when this returns.
            SharedPreferences sp = getSharedPreferences("HomePage", 0);
            SharedPreferences.Editor et = sp.edit();
            et.putLong("showTime", System.currentTimeMillis());
            et.commit();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_home_page, null);
            ((ImageView) view.findViewById(R.id.iv_home_page_content)).setImageBitmap(bmp);
            view.findViewById(R.id.iv_home_page_content).setOnClickListener(this);
            view.findViewById(R.id.iv_home_page_cancel).setOnClickListener(this);
            // Not cancelable, so the back key and outside touches leave it open; only the image or
            // the cancel view closes it, through onClick.
            builder.setView(view).setCancelable(false);
            homePageDialog = builder.create();
            homePageDialog.show();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams needLayout = homePageDialog.getWindow().getAttributes();
            // The dialog is 90% of the screen width and keeps the image's aspect ratio: on a
            // 1080-pixel-wide screen the width is 972, and a 600×800 bitmap gives a height of
            // 800/600 × 972 = 1296.
            needLayout.width = (int) (dm.widthPixels * 0.9);
            needLayout.height = (int) (((float) bmp.getHeight() / (float) bmp.getWidth()) * needLayout.width);
            homePageDialog.getWindow().setAttributes(needLayout);
        }
    }

    private void initview() {

        findViewById(R.id.btn_home_layout).setOnClickListener(this);
        findViewById(R.id.btn_usercenter_layout).setOnClickListener(this);
        findViewById(R.id.btn_more_layout).setOnClickListener(this);
        findViewById(R.id.btn_help_layout).setOnClickListener(this);

        btn_home = (RadioButton) findViewById(R.id.btn_home);
        btn_home.setOnCheckedChangeListener(this);
        btn_usercenter = (RadioButton) findViewById(R.id.btn_usercenter);
        btn_usercenter.setOnCheckedChangeListener(this);
        btn_more = (RadioButton) findViewById(R.id.btn_more);
        btn_more.setOnCheckedChangeListener(this);
        btn_help = (RadioButton) findViewById(R.id.btn_help);
        btn_help.setOnCheckedChangeListener(this);
        // Starts as the home button, matching the home fragment that initview leaves visible.
        radioButton = btn_home;

        // These second buttons get no listener; onClick checks them alongside the matching tab
        // button.
        low_ll_bt1 = (RadioButton) findViewById(R.id.low_ll_bt1);
        low_ll_bt2 = (RadioButton) findViewById(R.id.low_ll_bt2);
        low_ll_bt3 = (RadioButton) findViewById(R.id.low_ll_bt3);
        low_ll_bt4 = (RadioButton) findViewById(R.id.low_ll_bt4);

        // All four fragments are added to the same container once and then only hidden or shown.
        // They are never recreated, so their state survives tab switches. Those that the system
        // restored from saved state are removed first, so they don't stay beside the new ones.
        transaction = getSupportFragmentManager().beginTransaction();
        // Each fragment's tag is its class name, which is how a copy restored from saved state is
        // found and removed.
        for (Fragment fragment : new Fragment[] {morepage, helpFragment, personalCenter, homeFrament}) {
            String tag = fragment.getClass().getName();
            Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
            if (restored != null)
                transaction.remove(restored);
            transaction.add(R.id.fragment, fragment, tag);
        }
        // Everything is hidden and home is shown in the same commit as the adds, so only the home
        // fragment becomes visible.
        hideAllFragment(transaction);
        transaction.show(homeFrament);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_home_layout:
                btn_home.setChecked(true);
                low_ll_bt1.setChecked(true);
                break;
            case R.id.btn_usercenter_layout:
                btn_usercenter.setChecked(true);
                low_ll_bt2.setChecked(true);
                break;
            case R.id.btn_help_layout:
                btn_help.setChecked(true);
                low_ll_bt3.setChecked(true);
                break;
            case R.id.btn_more_layout:
                btn_more.setChecked(true);
                low_ll_bt4.setChecked(true);
                break;
            // The dialog's image and cancel views share this listener with the tabs; both close
            // the dialog, and only the image goes on to follow the promotion's link.
            case R.id.iv_home_page_content:
                homePageDialog.cancel();
                dealWithContent();
                break;
            case R.id.iv_home_page_cancel:
                homePageDialog.cancel();
                break;
        }
    }

    /**
     * Reads the promotion link stored in the "HomePage" preferences and opens its target; a link
     * type that matches no case, including the default -1, does nothing.
     */
    private void dealWithContent() {
        SharedPreferences sp = this.getSharedPreferences("HomePage", 0);
        // link_type is stored as a string, so it is parsed before the switch.
        int type = Integer.valueOf(sp.getString("link_type", "-1"));
        switch (type) {
            case 1:
                // Type 1 opens a web page only when both its title and URL are stored; if either
                // is missing, nothing opens.
                if (sp.getString("text", null) == null || sp.getString("url", null) == null) {
                    return;
                }
                openUrl(sp.getString("text", null), sp.getString("url", null));
                break;
            case 5:
                AlrorexUtil.pushPersonalHomeActivity(this, null);

                break;
            case 6:
                // Type 6 waits for the loan list from the server and passes it to the next screen
                // as a serializable list under the key "LoanApplication".
                AlrorexApi.getLoanApplications(new JSONArrayProcessor(this) {

                    @Override
                    public void success(JSONArray json) throws Exception {
                        turnToActivity(MyLoanlistSearchActivity.class, "LoanApplication", (ArrayList<?>) FastJsonTools.getObjectList(json.toString(),
                                LoanApplication.class));
                    }
                });
                break;
            case 8:
                turnToActivity(BonusCardsActivity.class, null, null);
                break;
            case 9:
                turnToActivity(ExchangeCodeActivity.class, null, null);
                break;
            case 10:
                // Type 10 uses a fixed title and the share URL from string resources rather than
                // stored values.
                openUrl("\u6709\u5956\u5206\u4eab", getString(R.string.url_share));
                break;
        }
    }

    private void openUrl(String title, String link) {
        Intent intent = new Intent(HomeActivity.this, WebviewActivity.class);
        intent.putExtra(WebviewActivity.WEBLINK, link);
        intent.putExtra(WebviewActivity.WEBTITLE, title);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * The extra is added only when both its key and its value are non-null; otherwise the activity
     * starts with a bare intent.
     */
    private void turnToActivity(Class<?> cls, String type, Serializable list) {
        Intent intent = new Intent(this, cls);
        if (type != null && list != null) {
            intent.putExtra(type, list);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Same as the overload above, but copies a whole bundle of extras when one is given.
     */
    private void turnToActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Fetches installment plans and turns them into Installments objects for the calculator
     * widget.
     */
    private void calcultor() {
        AlrorexApi.getInstallments(new JSONObjectProcessor(this) {

            @Override
            public void success(JSONObject json) {
                // Cleared first so a repeated response replaces the list rather than adding to it.
                instlist.clear();
                try {
                    Iterator<String> iter = json.keys();
                    while (iter.hasNext()) {
                        Installments installments = new Installments();
                        String key = iter.next();
                        // Each key of the response is an amount and maps to an array of
                        // tenor/installment pairs; for example
                        // {"1000":[{"tenor":"3","installment":350.5}]} yields one entry with
                        // amount 1000 and one detail.
                        installments.setAmount(Integer.parseInt(key));
                        JSONArray jsonArray = json.getJSONArray(key);
                        InstallmentDetails[] iDetails = new InstallmentDetails[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject todetails = jsonArray.getJSONObject(i);
                            InstallmentDetails installmentDetails = new InstallmentDetails();
                            installmentDetails.setTenor(todetails.getString("tenor"));
                            installmentDetails.setInstallment(todetails.getDouble("installment"));
                            iDetails[i] = installmentDetails;
                        }
                        installments.setiDetails(iDetails);
                        instlist.add(installments);
                    }
                    calcultor.setdata(instlist);
                } catch (JSONException e) {
                    // A malformed entry stops the parse here, so setdata is skipped and instlist
                    // keeps only the entries built before the failure.
                    e.printStackTrace();
                }
            }

            @Override
            public void error(int status, JSONObject json) throws Exception {
            }
        });
    }

    /**
     * When AlrorexApiFactory reports the API open, key handling goes to BaseActivity's
     * doubleBackKeyDownThenExit; otherwise the default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (AlrorexApiFactory.isApiOpen()) {
            return doubleBackKeyDownThenExit(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Hides all four fragments and shows one in a single commit, so exactly one tab's fragment is
     * visible afterwards.
     */
    private void changeFragment(Fragment showFragment) {
        transaction = getSupportFragmentManager().beginTransaction();
        hideAllFragment(transaction);
        transaction.show(showFragment);
        transaction.commit();
    }

    private void hideAllFragment(FragmentTransaction transaction) {
        transaction.hide(personalCenter);
        transaction.hide(homeFrament);
        transaction.hide(morepage);
        transaction.hide(helpFragment);
    }

    /**
     * Only the button becoming checked acts; the previous button, unchecked below, calls back here
     * with isChecked false and is ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Unchecking the previous tab by hand keeps just one tab button checked, with
            // radioButton tracking the current one.
            radioButton.setChecked(false);
            radioButton = buttonView;
            switch (buttonView.getId()) {
                case R.id.btn_home:
                    MobclickAgent.onEvent(this, UMEventDefine.home_tab.name());
                    changeFragment(homeFrament);
                    break;
                case R.id.btn_usercenter:
                    MobclickAgent.onEvent(this, UMEventDefine.home_tab_profile.name());
                    changeFragment(personalCenter);
                    break;
                case R.id.btn_help:
                    MobclickAgent.onEvent(this, UMEventDefine.home_tab_help.name());
                    changeFragment(helpFragment);
                    break;
                case R.id.btn_more:
                    MobclickAgent.onEvent(this, UMEventDefine.home_tab_other.name());
                    changeFragment(morepage);
                    break;
            }
        }
    }

}
