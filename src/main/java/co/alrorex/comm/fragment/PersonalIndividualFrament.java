package co.alrorex.comm.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import co.alrorex.comm.activity.BindBankCardActivity;
import co.alrorex.comm.activity.BonusCardsActivity;
import co.alrorex.comm.activity.ExchangeCodeActivity;
import co.alrorex.comm.activity.MyLoanlistSearchActivity;
import co.alrorex.comm.activity.SecurityActivity;
import co.alrorex.comm.api.ApplyLoanImpi;
import co.alrorex.comm.api.bean.InstallmentDetails;
import co.alrorex.comm.api.bean.Installments;
import co.alrorex.comm.api.bean.LoanApplication;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.AlrorexApiFactory;
import co.alrorex.comm.reconstruction.api.processor.JSONArrayProcessor;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.UMEventDefine;
import co.alrorex.comm.util.AlrorexUtil;
import co.alrorex.comm.util.FastJsonTools;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.witget.Calcultor;
import co.alrorex.uledai.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心（我的）：账户余额和信用额度，以及我的借款、银行卡、优惠券、兑换码、个人资料、安全设置、
 * 借款计算器的入口。未登录（随便看看）时只显示登录提示。
 */
public class PersonalIndividualFrament extends BasePageFragment implements View.OnClickListener {

	private View view;
	private ViewFlipper vf_personal_layout;
	private TextView tv_personal_mobile;
	private TextView tv_personal_balance;
	private TextView tv_personal_credit_line;
	private Calcultor calcultor;
	private AlertDialog calcultorDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fg_personal_individual_center, null);
		vf_personal_layout = (ViewFlipper) view.findViewById(R.id.vf_personal_layout);
		tv_personal_mobile = (TextView) view.findViewById(R.id.tv_personal_mobile);
		tv_personal_balance = (TextView) view.findViewById(R.id.tv_personal_balance);
		tv_personal_credit_line = (TextView) view.findViewById(R.id.tv_personal_credit_line);

		view.findViewById(R.id.ll_personal_loans).setOnClickListener(this);
		view.findViewById(R.id.ll_personal_bank_cards).setOnClickListener(this);
		view.findViewById(R.id.ll_personal_coupons).setOnClickListener(this);
		view.findViewById(R.id.ll_personal_exchange_code).setOnClickListener(this);
		view.findViewById(R.id.ll_personal_info).setOnClickListener(this);
		view.findViewById(R.id.ll_personal_security).setOnClickListener(this);
		view.findViewById(R.id.ll_personal_calculator).setOnClickListener(this);
		view.findViewById(R.id.btn_personal_login).setOnClickListener(this);
		return view;
	}

	@Override
	void refreshView() {
		// 随便看看时不请求数据，只提示登录
		if (!AlrorexApiFactory.isApiOpen()) {
			vf_personal_layout.setDisplayedChild(1);
			return;
		}
		vf_personal_layout.setDisplayedChild(0);
		tv_personal_mobile.setText(AlrorexUtil.getMobile());
		AlrorexApi.getBalance(new JSONObjectProcessor(getActivity()) {
			@Override
			public void success(JSONObject json) throws Exception {
				tv_personal_balance.setText(Helper.doubleFormat(json.optDouble("balance", 0)));
			}
		});
		AlrorexApi.getCreditLine(new JSONObjectProcessor(getActivity()) {
			@Override
			public void success(JSONObject json) throws Exception {
				tv_personal_credit_line.setText(Helper.doubleFormat(json.optDouble("credit_line", 0)));
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_personal_calculator) {
			MobclickAgent.onEvent(getActivity(), UMEventDefine.profile_btn_calcultor.name());
			showCalcultor();
			return;
		}
		if (!AlrorexApiFactory.isApiOpen()) {
			Helper.showLoginDialog(getActivity());
			return;
		}
		switch (v.getId()) {
			case R.id.ll_personal_loans:
				showMyLoans();
				break;
			case R.id.ll_personal_bank_cards:
				BindBankCardActivity.launch(getActivity(), BindBankCardActivity.BANK_CARD_MANAGE);
				break;
			case R.id.ll_personal_coupons:
				startPage(new Intent(getActivity(), BonusCardsActivity.class));
				break;
			case R.id.ll_personal_exchange_code:
				startPage(new Intent(getActivity(), ExchangeCodeActivity.class));
				break;
			case R.id.ll_personal_info:
				AlrorexUtil.pushPersonalHomeActivity(getActivity(), null);
				break;
			case R.id.ll_personal_security:
				SecurityActivity.launch(getActivity());
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
		}
	}

	private void startPage(Intent intent) {
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 我的借款：取借款申请列表后交给借款列表页面（同首页弹窗的做法）。
	 */
	private void showMyLoans() {
		AlrorexApi.getLoanApplications(new JSONArrayProcessor(getActivity()) {
			@Override
			public void success(JSONArray json) throws Exception {
				Intent intent = new Intent(getActivity(), MyLoanlistSearchActivity.class);
				ArrayList<?> loans = (ArrayList<?>) FastJsonTools.getObjectList(json.toString(), LoanApplication.class);
				if (loans != null) {
					intent.putExtra(MyLoanlistSearchActivity.EXTRA_LOANS, loans);
				}
				startPage(intent);
			}

			@Override
			public void error(int state, JSONObject json) throws Exception {
			}
		});
	}

	/**
	 * 借款计算器：弹出计算器后取分期数据；可借时进入申请单，资料不全（406）时进入资料填写。
	 */
	private void showCalcultor() {
		calcultor = new Calcultor();
		calcultorDialog = calcultor.createcalcultorDialog(getActivity());
		calcultor.applyLoan = new ApplyLoanImpi() {
			@Override
			public void allowedLoan(View v) {
				calcultorDialog.dismiss();
				AlrorexUtil.pushSubmitApplicationActivity(getActivity(), null);
			}

			@Override
			public void notAllowedLoan(int errorCode, View v) {
				if (errorCode == 406) {
					calcultorDialog.dismiss();
					AlrorexUtil.pushProcessActivity(getActivity(), null);
				}
			}
		};
		calcultorDialog.show();
		AlrorexApi.getInstallments(new JSONObjectProcessor(getActivity()) {
			@Override
			public void success(JSONObject json) throws Exception {
				ArrayList<Installments> instlist = new ArrayList<Installments>();
				Iterator<String> iter = json.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					Installments installments = new Installments();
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
			}

			@Override
			public void error(int state, JSONObject json) throws Exception {
			}
		});
	}
}
