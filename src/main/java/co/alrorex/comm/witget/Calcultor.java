/*
 * Loan calculator dialog: an amount bar and a tenor bar, or a radio group for short tenor lists,
 * select one entry from a list of Installments. The matching installment is shown and written to
 * static AppApplication fields (amount, tenor, amountdue), which the apply call later reads.
 * createcalcultorDialog must run before setdata, because setdata moves the bars it creates.
 */
package co.alrorex.comm.witget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.activity.WebviewActivity;
import co.alrorex.comm.api.ApplyLoanImpi;
import co.alrorex.comm.api.bean.InstallmentDetails;
import co.alrorex.comm.api.bean.Installments;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.AlrorexApiFactory;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.util.DateUtil;
import co.alrorex.comm.util.Helper;
import co.alrorex.uledai.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计算器
 */
public class Calcultor implements View.OnClickListener {
	/** 默认值 */
	private static int Default_Amount = 2000;
	/**
	 * Tenor codes pair a number with a one-letter unit, as in "6M". Both defaults are static, so
	 * once setdata switches them to 8000 and "9M" for a work-class identity, every later instance
	 * keeps those values.
	 */
	private static String Default_Date = "6M";

	private SeekBar sb_cal_amount;
	private SeekBar sb_cal_time_limit;
	private TextView tv_cal_apply_amount;
	private TextView tv_cal_time_limit;
	private TextView tv_cal_paymenttype;
	private TextView tv_cal_reimbursement_amount;
	private TextView tv_cal_error;
	private TextView tv_cal_notice;
	private RadioGroup tenorRaidoGroup;
	private Button btn_cal_immediately;

	private Context context;
	private String notifyUrl;
	/**
	 * Must be set by the caller before the apply button is pressed, since startApplyLoan reports
	 * the server's answer to it.
	 */
	public ApplyLoanImpi applyLoan;

	private ArrayList<Installments> list;
	private int amount = 300;
	/**
	 * Index of the chosen amount in the sorted list; the tenor listener reads it to know whose
	 * tenors to use.
	 */
	private int amountprogress = 0;

	/**
	 * Set by the tenor listener: the tenor's number times 30 when the unit is M, otherwise the
	 * bare number.
	 */
	private int timeint;

	public AlertDialog createcalcultorDialog(Context context) {
		this.context = context;

		View mView = LayoutInflater.from(context).inflate(
				R.layout.dialog_calculator, null);

		tenorRaidoGroup = (RadioGroup) mView
				.findViewById(R.id.radio_group_tenor_select);

		// 获取控件的引用
		tv_cal_apply_amount = (TextView) mView
				.findViewById(R.id.tv_cal_apply_amount);
		tv_cal_paymenttype = (TextView) mView
				.findViewById(R.id.tv_cal_paymenttype);
		tv_cal_error = (TextView) mView.findViewById(R.id.tv_cal_error);

		sb_cal_amount = (SeekBar) mView.findViewById(R.id.sb_cal_amount);
		tv_cal_time_limit = (TextView) mView
				.findViewById(R.id.tv_cal_time_limit);
		sb_cal_time_limit = (SeekBar) mView
				.findViewById(R.id.sb_cal_time_limit);

		sb_cal_amount.setEnabled(false);
		sb_cal_time_limit.setEnabled(false);

		if (list != null) {
			sb_cal_amount.setMax(list.size());
		}

		// 金额
		sb_cal_amount
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (list != null) {
							// Progress is used directly as an index into the list sorted ascending
							// by amount, so progress 0 is the smallest amount.
							amount = list.get(progress).getAmount();

							AppApplication.amount = amount + "";

							// Below 1000 the payment-type label is reset to the first wording; at
							// or above it, the label keeps whatever was last set.
							if (amount < 1000) {
								tv_cal_paymenttype
										.setText(R.string.calculator_Reimbursement_amount);
							}

							tv_cal_apply_amount.setText("\uffe5" + amount);

							// Shrinking the tenor bar's maximum to this amount's last tenor index
							// clamps its progress, so the lookup below stays in range.
							sb_cal_time_limit.setMax(list.get(progress)
									.getiDetails().length - 1);

							initTenorSelectRaido(list.get(progress)
									.getiDetails());

							amountprogress = progress;

							double installment = list.get(amountprogress)
									.getiDetails()[sb_cal_time_limit
									.getProgress()].getInstallment();

							double sourse = installment;

							String fomatsourse = Helper.doubleFormat(sourse);

							AppApplication.amountdue = fomatsourse;

							AppApplication.tenor = list.get(amountprogress)
									.getiDetails()[sb_cal_time_limit
									.getProgress()].getTenor();
							tv_cal_reimbursement_amount.setText("\uffe5"
									+ fomatsourse);
						}

					}
				});

		// 期限
		sb_cal_time_limit
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (list != null) {

							// The last character is the unit: "6M" splits into "6" and "M" and
							// gives timeint 6 * 30 = 180.
							String tenor = list.get(amountprogress)
									.getiDetails()[progress].getTenor();
							int tenorlen = tenor.length();
							String timeString = tenor.substring(tenorlen - 1);
							String time = tenor.substring(0, tenorlen - 1);
							timeint = Integer.parseInt(time);

							if (timeString.equals("M")) {
								timeint = timeint * 30;
							}

							// For example, "6M" gives 180 and the second wording, while "1M" gives
							// 30 and the first.
							if (timeint >= 60) {
								tv_cal_paymenttype
										.setText(R.string.calculator_Reimbursement_amount2);
							} else {
								tv_cal_paymenttype
										.setText(R.string.calculator_Reimbursement_amount);
							}

							double installment = list.get(amountprogress)
									.getiDetails()[progress].getInstallment();

							double sourse = installment;

							String fomatsourse = Helper.doubleFormat(sourse);

							tv_cal_reimbursement_amount
									.setText("\uffe5" + fomatsourse);

							AppApplication.amountdue = fomatsourse;

							AppApplication.tenor = tenor;

							tv_cal_time_limit.setText(DateUtil.getTenorT(tenor));
						}

					}
				});

		// Each button's tag holds the tenor code set by initTenorSelectRaido, so checking a button
		// selects that tenor through the same path as the default.
		tenorRaidoGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton)group.findViewById(checkedId);
				setTenorSelectRaidoValue(radioButton.getTag().toString());
			}
		});

		tv_cal_reimbursement_amount = (TextView) mView
				.findViewById(R.id.tv_cal_reimbursement_amount);
		tv_cal_notice = (TextView) mView.findViewById(R.id.tv_cal_notice);
		tv_cal_notice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// 设置监听
		tv_cal_notice.setOnClickListener(this);

		btn_cal_immediately = (Button) mView
				.findViewById(R.id.btn_cal_immediately);
		btn_cal_immediately.setOnClickListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(mView);
		return builder.create();
	}

	/**
	 * Sorts the list in place and selects the default. The first entry whose amount equals
	 * Default_Amount gets its bar position, tenor range and radio state set. If no entry matches,
	 * the bars keep their positions. The default installment is then fetched from the server
	 * rather than read from the list.
	 */
	public void setdata(ArrayList<Installments> list) {
		if(AlrorexUserManager.getInstance().getIdentity() == AlrorexUserManager.IDENTITY_WORK_CLASS) {
			Default_Amount = 8000;
			Default_Date = "9M";
		}
		this.list = list;
		Comparator<Installments> comp = new Comparator<Installments>() {

			@Override
			public int compare(Installments lhs, Installments rhs) {
				int temp = 0;
				if(lhs.getAmount() < rhs.getAmount()) {
					temp = -1;
				} else if(lhs.getAmount() == rhs.getAmount()) {
					temp = 0;
				} else if(lhs.getAmount() > rhs.getAmount()) {
					temp = 1;
				}
				return temp;
			}
		};

		Collections.sort(list, comp);

		sb_cal_amount.setMax(list.size() - 1);

		/* 设置默认初始值 */
		for (int i = 0; i < list.size(); i++) {
			Installments installments = list.get(i);
			if (installments.getAmount() == Default_Amount) {
				// Setting the progress fires the amount listener, which rebinds the tenor bar and
				// radios for this entry.
				sb_cal_amount.setProgress(i);
				int tenorLength = installments.getiDetails().length - 1;
				sb_cal_time_limit
						.setMax(installments.getiDetails().length - 1);
				sb_cal_time_limit.setProgress(installments
						.getIndexByDate(Default_Date));
				initTenorSelectRaido(installments.getiDetails());
				setTenorSelectRaidoValue(Default_Date);
				// tenorLength is the last index, so one to five tenors (last index 0 to 4) show as
				// radio buttons and six or more use the seek bar instead.
				tenorRaidoGroup.setVisibility(tenorLength < 5 ? View.VISIBLE : View.GONE);
				sb_cal_time_limit.setVisibility(tenorLength < 5 ? View.GONE : View.VISIBLE);
				AppApplication.amount = String.valueOf(Default_Amount);
				AppApplication.tenor = Default_Date;
				break;
			}
		}

		// After the sort, index 0 is the smallest amount; if no amount is positive, both bars stay
		// disabled and no server query is made.
		if(list!=null&&!list.isEmpty()&&list.get(0).getAmount()>0){
			sb_cal_amount.setEnabled(true);
			sb_cal_time_limit.setEnabled(true);
			calculationResults(String.valueOf(Default_Amount),Default_Date);
		}else{
			sb_cal_amount.setEnabled(false);
			sb_cal_time_limit.setEnabled(false);
		}
	}

	/**
	 * Button i gets tenor i as its tag, with a label from DateUtil.getTenorQ. Spare buttons are
	 * hidden, unchecked and tagged with an empty string, so no tenor code matches them. Tenors
	 * beyond the button count get no button.
	 */
	private void initTenorSelectRaido(InstallmentDetails[] iDetails) {
		for (int i = 0; i < tenorRaidoGroup.getChildCount(); i++) {
			RadioButton button = (RadioButton) tenorRaidoGroup.getChildAt(i);
			if(i < iDetails.length) {
				button.setTag(iDetails[i].getTenor());
				button.setText(DateUtil.getTenorQ(iDetails[i].getTenor()));
				button.setVisibility(View.VISIBLE);
			} else {
				button.setTag("");
				button.setChecked(false);
				button.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks and whitens the button whose tag equals the code, and greys the rest. It then moves
	 * the tenor bar to that tenor's index for the current amount, which fires the tenor listener.
	 */
	private void setTenorSelectRaidoValue(String t) {
		for(int i = 0; i < tenorRaidoGroup.getChildCount(); i++) {
			RadioButton button = (RadioButton) tenorRaidoGroup.getChildAt(i);
			if(t.equals(button.getTag())) {
				button.setTextColor(Color.WHITE);
				button.setChecked(true);
				tv_cal_time_limit.setText(DateUtil.getTenorT(t));

				sb_cal_time_limit.setProgress(list.get(sb_cal_amount.getProgress()).getIndexByDate(button.getTag().toString()));
			} else {
				button.setTextColor(Color.GRAY);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cal_notice:
			Intent intent_notice = new Intent(context, WebviewActivity.class);
			intent_notice.putExtra(WebviewActivity.WEBLINK, notifyUrl);
			intent_notice.putExtra(WebviewActivity.WEBTITLE,
					tv_cal_notice.getText());
			context.startActivity(intent_notice);

			break;

		case R.id.btn_cal_immediately:
			// Without an open API session, the user is sent to log in instead of applying.
			if (!AlrorexApiFactory.isApiOpen()) {
				Helper.showLoginDialog(v.getContext());
			} else {
				startApplyLoan();
			}

			break;
		default:
			break;
		}
	}

	// 申请贷款api
	private void startApplyLoan() {
		// Asks the server whether the amount stored in AppApplication may be applied for; both
		// outcomes go to applyLoan along with the button.
		AlrorexApi.checkApplicationAllowed(AppApplication.amount, new JSONObjectProcessor(
				context, btn_cal_immediately) {

			@Override
			public void success(JSONObject result) throws Exception {
				applyLoan.allowedLoan(btn_cal_immediately);
			}

			@Override
			public void error(int errorCode, JSONObject result) throws Exception {
				applyLoan.notAllowedLoan(errorCode, btn_cal_immediately);

				// Only a 406 error shows its message, through the base class's showMessageDialog
				// called directly rather than the override below.
				if (errorCode == 406) {
					super.showMessageDialog(getErrorMessage(result));
				}
			}

			@Override
			public void showMessageDialog(String message) {
				// Messages shown through this processor appear inline in the error label, which
				// clear() hides again.
				tv_cal_error.setVisibility(View.VISIBLE);
				tv_cal_error.setText(message);
			}
		});
	}

	/**
	 * Looks up the installment array keyed by the amount string (e.g. "2000"), and each entry
	 * whose tenor equals the requested code updates amountdue and the displayed price. A missing
	 * key or field lands in the JSONException catch with nothing updated, and server errors are
	 * ignored.
	 */
	public void calculationResults(final String amount, final String tenors) {
		AlrorexApi.getInstallments(new JSONObjectProcessor(context) {

			@Override
			public void success(JSONObject result) {
				try {
					JSONArray jsonArray = result.getJSONArray(amount);
					for(int i = 0; i < jsonArray.length(); i++) {
						JSONObject detailsLength = jsonArray.getJSONObject(i);
						String tenor = detailsLength.getString("tenor");

						if(tenor!=null && tenor.equals(tenors)){
							double installment = detailsLength.getDouble("installment");
							AppApplication.amountdue = Helper.doubleFormat(installment);
							tv_cal_reimbursement_amount.setText("\uffe5" + AppApplication.amountdue);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void error(int errorCode, JSONObject result) throws Exception {

			}
		});
	}

	public void clear() {
		tv_cal_error.setVisibility(View.INVISIBLE);
		tv_cal_error.setText("");
	}
}
