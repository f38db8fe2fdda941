/*
 * Builds the "more" page, where initView wires each row and the header to onClick, which
 * dispatches by view id. The rows open the message list, the help activity, a safety web page, an
 * about-us page whose address comes from the promotion API, a logout confirmation, or an
 * environment info dialog. Logout runs as logOutConfirm, then logOut and getShared: a progress
 * dialog is shown, the logout request is sent, and both its success and error callbacks call
 * Helper.logout and dismiss the dialog. The environment indicator has both a triple-tap touch
 * listener and a click handler.
 */
package co.alrorex.comm.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.alrorex.comm.activity.HelpFagActivity;
import co.alrorex.comm.activity.MessageActivity;
import co.alrorex.comm.activity.WebviewActivity;
import co.alrorex.comm.api.bean.Promotion;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.AlrorexApiFactory;
import co.alrorex.comm.reconstruction.api.processor.JSONArrayProcessor;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.EnvEnum;
import co.alrorex.comm.reconstruction.config.EnvManager;
import co.alrorex.comm.util.FastJsonTools;
import co.alrorex.comm.util.Helper;
import co.alrorex.uledai.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreFragment extends BasePageFragment implements View.OnClickListener
{
    private LinearLayout systemInfo, newGuideLines, security, aboutUs, logout, head_center_right;
    private View view;
    /**
     * Created in logOutConfirm and dismissed in the logOut callbacks, so logOut relies on
     * logOutConfirm having created it first.
     */
    private ProgressDialog progressDialog;
    private TextView head_center_title;
    private ImageView env_indicator;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.activity_more_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view)
    {
        head_center_title = (TextView) view.findViewById(R.id.head_center_title);
        head_center_title.setText(R.string.more_character_set);

        head_center_right = (LinearLayout) view.findViewById(R.id.head_center_right);
        head_center_right.setOnClickListener(this);

        logout = (LinearLayout) view.findViewById(R.id.ll_more_log_out);
        logout.setOnClickListener(this);
        systemInfo = (LinearLayout) view.findViewById(R.id.rl_more_systemMessage);
        systemInfo.setOnClickListener(this);
        newGuideLines = (LinearLayout) view.findViewById(R.id.rl_more_new_guidelines);
        newGuideLines.setOnClickListener(this);

        security = (LinearLayout) view.findViewById(R.id.rl_more_security);
        security.setOnClickListener(this);

        aboutUs = (LinearLayout) view.findViewById(R.id.rl_more_about_us);
        aboutUs.setOnClickListener(this);

        env_indicator = (ImageView) view.findViewById(R.id.env_indicator);
        env_indicator.setOnClickListener(this);
        // Three quick taps show the channel name
        env_indicator.setOnTouchListener(new View.OnTouchListener() {
            // Tap state lives in this listener object, so each inflated view counts its own taps.
            int count = 0;
            long clickTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The 600 ms window is measured from the first tap of a series, because
                    // clickTime is only set when a series starts. Taps at 0, 300 and 550 ms give
                    // counts 1, 2 and 3 and show the toast. Taps at 0, 300 and 700 ms restart the
                    // count at 1, with clickTime set to 700.
                    if (System.currentTimeMillis() - clickTime < 600) {
                        count++;
                    } else {
                        count = 1;
                        clickTime = System.currentTimeMillis();
                    }

                    if (count >= 3) {
                        Toast.makeText(getActivity(), EnvManager.getInstance().getChannel(), Toast.LENGTH_SHORT).show();
                        // Resetting both values makes a fourth quick tap start a new series
                        // instead of toasting again.
                        count = 0;
                        clickTime = 0;
                    }
                }
                // Returning false lets the touch continue, so each tap also reaches onClick for
                // env_indicator.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rl_more_systemMessage:
                showSystemMessage();
                break;
            case R.id.rl_more_new_guidelines:
                // The help activity's own launch helper starts it; the slide animation is then
                // applied to the hosting activity.
                HelpFagActivity.launch(view.getContext());
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_more_security:
                Intent safetyIntent = new Intent();
                safetyIntent.putExtra(WebviewActivity.WEBLINK, getString(R.string.url_safety));
                safetyIntent.putExtra(WebviewActivity.WEBTITLE, "安全保障");
                safetyIntent.setClass(getActivity(), WebviewActivity.class);
                startActivity(safetyIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_more_about_us:
                AlrorexApi.getPromotionInfo(new JSONArrayProcessor(getActivity())
                {
                    @Override
                    public void success(JSONArray response) throws Exception
                    {
                        // Only the first about_us entry is used. If it is missing, has no
                        // Promotion or has a null url, nothing opens and the user gets no
                        // feedback.
                        for (int i = 0; i < response.length(); i++)
                        {
                            final JSONObject item = response.getJSONObject(i);
                            if ("about_us".equals(item.getString("resource")))
                            {
                                String values = item.getJSONArray("values").toString();
                                List<Promotion> notifyList = FastJsonTools.getObjectList(values, Promotion.class);
                                if (notifyList != null && !notifyList.isEmpty())
                                {
                                    Promotion dp = notifyList.get(0);
                                    if (dp.getUrl() != null)
                                    {
                                        Intent aboutUsIntent = new Intent();
                                        // "?source=app" is appended as a query string to the first
                                        // Promotion's url.
                                        aboutUsIntent.putExtra(WebviewActivity.WEBLINK, dp.getUrl() + "?source=app");
                                        aboutUsIntent.putExtra(WebviewActivity.WEBTITLE, getResources().getString(R.string.more_fg_about_us));
                                        aboutUsIntent.setClass(getActivity(), WebviewActivity.class);
                                        startActivity(aboutUsIntent);
                                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                }
                                break;
                            }
                        }
                    }

                    @Override
                    public void error(int statusCode, JSONObject errorResponse) throws Exception
                    {
                    }
                });
                break;
            case R.id.ll_more_log_out:
                logOutConfirm();
                break;

            case R.id.env_indicator:
                // The production server address is the reference; the info dialog below appears
                // only when the current server differs from it.
                String prodEnv = EnvEnum.Production.getEnv().getRock2Server();
                StringBuilder buffer = new StringBuilder();
                buffer.append(EnvManager.getInstance().getProduct());
                buffer.append("\n");
                buffer.append(EnvManager.getInstance().getAppVersionName());
                buffer.append("\n");
                buffer.append(EnvManager.getInstance().getRock2Server());
                buffer.append("\n");

                if (!EnvManager.getInstance().getRock2Server().equals(prodEnv)) {
                    // setCancelable(false) means the dialog closes only through its OK button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext())
                            .setTitle(EnvManager.getInstance().getChannel())
                            .setMessage(buffer.toString())
                            .setPositiveButton("OK", null)
                            .setCancelable(false);
                    builder.show();
                }


                break;
        }
    }

    private void showSystemMessage()
    {
        Intent intent = new Intent(getActivity(), MessageActivity.class);
        startActivity(intent);
    }

    public void logOutConfirm()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext())
                .setTitle(R.string.alertDialog_logout_confirm_info)
                .setPositiveButton(R.string.alertDialog_popup_logout, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // The progress dialog is shown before the request, so it stays up until a
                        // logout callback or the closed-API branch dismisses it.
                        progressDialog = Helper.getCommonProgressDialog(view.getContext(), "正在退出");
                        progressDialog.show();
                        logOut();
                        // Runs right after the request is sent, without waiting for its response,
                        // so local preferences are cleared whatever the server answers.
                        getShared();
                    }
                });
        builder.setNegativeButton(R.string.alertDialog_popup_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Cancelling only closes the dialog; no state is changed.
                return;
            }
        }).create().show();

    }

    public void logOut()
    {

        AlrorexApi.logout(new JSONObjectProcessor(getActivity())
        {
            @Override
            public void success(JSONObject response)
            {
                // Success and error both perform the local logout, so a failed server call still
                // signs the user out on the device.
                Helper.logout(getActivity());
                progressDialog.dismiss();
            }

            @Override
            public void error(int statusCode, JSONObject errorResponse) throws Exception
            {
                Helper.logout(getActivity());
                progressDialog.dismiss();
            }
        });
        // When isApiOpen() is false, the local logout and dismissal happen right away rather than
        // in a request callback.
        if(!AlrorexApiFactory.isApiOpen())
        {
            progressDialog.dismiss();
            Helper.logout(getActivity());
        }

    }

    /**
     * This page has no dynamic content to refresh.
     */
    @Override
    public void refreshView()
    {
    }

    private void getShared()
    {
        // Mode 0 is Context.MODE_PRIVATE. The invite code is overwritten with an empty string
        // rather than removed, and commit writes synchronously.
        SharedPreferences preferences = getActivity().getSharedPreferences("inviteCode_settings", 0);
        if (preferences != null)
        {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("code", "");
            edit.commit();
        }
        SharedPreferences sp = getActivity().getSharedPreferences("HomePage", 0);
        if (sp != null)
        {
            // The HomePage preferences are wiped entirely, not key by key.
            sp.edit().clear().commit();
        }
    }

}
