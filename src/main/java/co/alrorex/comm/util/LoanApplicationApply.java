/*
 * Builds a loan application request from the channel, the static AppApplication amount, tenor and
 * device fields, and an optional promotion code. It first asks the server whether that amount and
 * tenor are eligible, then submits the request and opens a success or failure screen. An eligible
 * reply submits at once. An ineligible one shows the first reason in a confirm dialog whose
 * listener submits, and an unreadable reply submits as well. The Activity passed in is the context
 * for the API processors, the dialog and the screen launches.
 */
package co.alrorex.comm.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.activity.ApplyFailedActivity;
import co.alrorex.comm.activity.ApplySuccessActivity;
import co.alrorex.comm.api.bean.LoanApplication;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.EnvManager;
import co.alrorex.comm.witget.util.StringUtil;
import co.alrorex.comm.x.WeDefendReporter;
import co.alrorex.uledai.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoanApplicationApply {
	
	private Activity activity;
	private String promotionCode;
	
	public LoanApplicationApply(Activity context) {
		this.activity = context;
	}
	
	public LoanApplicationApply(Activity context, String promotionCode) {
		this(context);
		this.promotionCode = promotionCode;
	}

	/**
	 * Submits without an authorizations field.
	 */
	public void apply() {
		submitLoanApplication(null);
	}
	
	/**
	 * Same as apply, but adds the authorizations value "1,2" to the request.
	 */
	public void applyFastLoan(){
		String auths = "1,2";
		submitLoanApplication(auths);
	}
	
	/**
	 * Returns this for chaining; the code is read only while the request is built, so it must be
	 * set before apply or applyFastLoan.
	 */
	public LoanApplicationApply setPromotionCode(String promotionCode){
		this.promotionCode = promotionCode;
		return this;
	}

	/**
	 * 
	 * 向服务器提交借款申请
	 */
	public void submitLoanApplication(String auths) {
		JSONObject requestJson = new JSONObject();

		try {
			if (auths != null) {
				requestJson.put("authorizations", auths);
			}
			requestJson.put("origin",EnvManager.getInstance().getChannel());
			requestJson.put("tenor", AppApplication.tenor);
			requestJson.put("amount", AppApplication.amount);
			if (StringUtil.isNotEmpty(promotionCode)) {
				requestJson.put("alrorex_product_code", promotionCode);
			}
			JSONObject device_info = new JSONObject();
			device_info.put("model", AppApplication.device_model);
			device_info.put("os_version", AppApplication.os_version);
			device_info.put("uuid", AppApplication.uuid);

			// A null gps is replaced by "" so that the key stays in device_info, because
			// JSONObject.put with a null value removes the key.
			if (AppApplication.gps == null) {
				device_info.put("gps", "");
			} else {
				device_info.put("gps", AppApplication.gps);
			}

			device_info
					.put("contact_count", Helper.getPhoneContacts(activity));

			device_info.put("ip", AppApplication.ip);
			device_info.put("mac", AppApplication.mac);
			device_info.put("fm", AppApplication.fm);
			device_info.put("source_id", 1);

			requestJson.put("device_info", device_info);
			Log.d("AppApplication", requestJson.toString());

			// The request is built before the check and captured by the callbacks; only amount and
			// tenor are sent for eligibility.
			AlrorexApi.checkApplicationTenor(AppApplication.amount,
					AppApplication.tenor, new JSONObjectProcessor(activity) {

						@Override
						public void success(final JSONObject result)
								throws Exception {
							try {
								// 根据tenor amount判断是否具备申请资格
								boolean eligible = result.getJSONObject("data")
										.getBoolean("eligible");
								if (eligible) {
									applySubmitLoanApplication(requestJson);
								} else {
									String message = result
											.getJSONObject("data")
											.getJSONArray("reasons").getString(0);
									
									//若无法申请过件则提示后继续过件
									Helper.showConfimDialog(activity, message,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													applySubmitLoanApplication(requestJson);
												}
											});
								}

							} catch (Exception e) {
								// Any failure reading the reply, such as a missing data, eligible
								// or reasons field, falls through to submission.
								applySubmitLoanApplication(requestJson);
							}
						}

						// This override does nothing, so after a failed eligibility request no
						// application is submitted and no screen opens.
						@Override
						public void error(int statusCode, JSONObject errorJson)
								throws Exception {
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts the request. On success it maps the reply to LoanApplication, opens the success screen
	 * with a slide-left transition and reports an Apply_SubmitLoan event carrying application_id.
	 * On error it opens the failure screen with the same transition.
	 */
	private void applySubmitLoanApplication(JSONObject requestJson) {

		AlrorexApi.createLoanApplication(requestJson, new JSONObjectProcessor(
				activity) {

			@Override
			public void success(JSONObject json) {
				LoanApplication loanApplication = FastJsonTools.getObject(json.toString(), LoanApplication.class);
				ApplySuccessActivity.launch(activity, loanApplication);				
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				
				//过件成功埋点
				JSONObject eventDetail = new JSONObject();
				try {
					String application_id = json.optString("application_id");
					if(application_id == null)
						application_id="";
					
					eventDetail.put("loanId", application_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				WeDefendReporter.getInstance().doWeDefendReport("Apply_SubmitLoan", eventDetail);
			}

			@Override
			public void error(int statusCode, JSONObject errorJson)
					throws Exception {

				ApplyFailedActivity.launch(activity);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

		});
	}

}
