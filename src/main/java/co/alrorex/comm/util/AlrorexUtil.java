/*
 * Static helpers for the user-information screens: they read the stored mobile number, check for
 * unset values, trim time strings, turn region, degree and position codes into names through the
 * local database, validate form fields, and open the next activity by user identity or process
 * state. Every check method follows one contract: it returns its input when valid, otherwise null,
 * and it shows or hides the given error view to match. Navigation methods pick between student and
 * non-student screens using the identity held by AlrorexUserManager.
 */
package co.alrorex.comm.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.activity.BaseActivity;
import co.alrorex.comm.activity.NSPersonalHomeActivity;
import co.alrorex.comm.activity.NSSubmitApplicationActivity;
import co.alrorex.comm.activity.PersonalAddPhotoActivity;
import co.alrorex.comm.activity.PersonalHomeActivity;
import co.alrorex.comm.activity.SubmitApplicationActivity;
import co.alrorex.comm.api.bean.City;
import co.alrorex.comm.api.bean.Degrees;
import co.alrorex.comm.api.bean.District;
import co.alrorex.comm.api.bean.Position;
import co.alrorex.comm.api.bean.Province;
import co.alrorex.comm.db.Database;
import co.alrorex.comm.db.impl.DatabaseImpl;
import co.alrorex.comm.process.BaseProcessActivity;
import co.alrorex.comm.process.IAfterUserInfoInputChecker;
import co.alrorex.comm.process.UserInfoProcessManager;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.uledai.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlrorexUtil {
	
	public static String getMobile() {
		// Reads the "userinfo" preferences file privately; gives null when the "X-User-Mobile" key
		// has never been written.
		String mobile = AppApplication.getApplication().getSharedPreferences("userinfo",
				Context.MODE_PRIVATE).getString("X-User-Mobile", null);

		return mobile;
	}

	public static boolean isAllInitialized(Object... ojb){
		// An empty argument list has nothing to reject, so the result is true.
		for (Object object : ojb) {
			if(object==null){
				return false;
			}
		}
		return true;
	}
	
	public static boolean isInitialized(int id){
		// Zero is taken as the unset value, so a real id of 0 counts as uninitialized.
		return id!=0;
	}
	
	public static boolean isInitialized(Object id){
		return id!=null;
	}
	
	/**
	 * Keeps only the text before the first "T", so "xTy" becomes "x". A null input becomes "", and
	 * a string starting with "T" is returned whole because index 0 is not above 0.
	 */
	public static String cutTailForTime(String time){
		if(time==null)
			time="";
		else{
			int index=time.indexOf("T");
			if(index>0){
				time= time.substring(0, index);
			}
		}
		return time;
	}

	
	public static String getAddressViaCode(String province,String city,String district,Context context){
		// Opens a new DatabaseImpl on each call. All three codes must resolve, or the result is
		// "", never a partial address.
		Database db= new DatabaseImpl(context);
		Province p= db.getProvince(province);
		City c=db.getCity(city);
		District d= db.getDistrict(district);
		if(p==null || c==null || d==null)
			return "";
		else
			return p.getName()+"、"+c.getName()+"、"+d.getName();
	}

	public static String getDegreeNameViaCode(String code, Context context) {
		Database db = new DatabaseImpl(context);
		Degrees degree = db.getDegrees(code);
		if (degree != null) {
			return degree.getName();
		} else
			return "";
	}
	
	public static String getPositionViaCode(String code, Context context) {
		Database db = new DatabaseImpl(context);
		Position position = db.getPosition(code);
		if (position != null) {
			return position.getName();
		} else
			return "";
	}
	
	/**
	 * A null text hides the view with GONE, so it takes no layout space; a null view makes the
	 * call do nothing.
	 */
	public static void updateErrorView(TextView errorView, String txt) {
		if(errorView != null) {
			if(txt != null) {
			   errorView.setText(txt);
			   errorView.setVisibility(View.VISIBLE);
			}
			else {
			   errorView.setVisibility(View.GONE);
			}
		}
	}
	
	public static String checkPersonName(String name, Context context, TextView errorView) {
		String error = null;
		// Helper.checkchina runs first, so the length limits only apply after it passes. The
		// accepted range is 2 to 24 characters inclusive.
		if (!Helper.checkchina(context,name)) {
			error = context.getString(R.string.application_process_errousername);
		} else if(name.length() < 2) {
			error = context.getString(R.string.contact_intodata);
		} else if(name.length() > 24) {
			error = context.getString(R.string.contact_outdata);
		} 
		updateErrorView(errorView, error);
		// Null means invalid; callers keep the returned name only when it is non-null.
		return error != null ? null : name;
	}
	
	public static String checkContactName(String name, Context context, TextView errorView) {
		String error = null;
		// Same checks as checkPersonName; only the message for the first failure differs.
		if (!Helper.checkchina(context,name)) {
			error = context.getString(R.string.contact_name_error_chinese);
		} else if(name.length() < 2) {
			error = context.getString(R.string.contact_intodata);
		} else if(name.length() > 24) {
			error = context.getString(R.string.contact_outdata);
		} 
		updateErrorView(errorView, error);
		return error != null ? null : name;
	}
	
	public static String checkCnid(String cnid, Context context, TextView errorView) {
		String error = null;
		// An empty id gets its own prompt, and the pattern below is then skipped because error is
		// already set.
		if(cnid.length() == 0) {
			error = context.getString(R.string.prompt_id);
		}
		
		// Accepts 15 digits, 18 digits, or 17 digits followed by X or x. For example, 17 digits
		// plus "x" passes, while 16 digits fails.
		Pattern pattern = Pattern.compile("(^[0-9]{15}$)|(^[0-9]{18}$)|(^[0-9]{17}([0-9]|X|x)$)");
		Matcher matcher = pattern.matcher(cnid);
		if (error == null && !matcher.matches()) {
			error = context.getString(R.string.application_process_errouseridcard);
		}
		
		updateErrorView(errorView, error);
		return error != null ? null : cnid;
	}
	
	public static String checkSchoolName(String name, Context context, TextView errorView) {
		String error = null;
		if(name.length() < 2) {
			error = context.getString(R.string.ns_graduation_school_error);
		}
		
		updateErrorView(errorView, error);
		return error != null ? null : name;
	}
	
	public static String checkMarriage(String name, Context context, TextView errorView) {
		String error = null;
		if(name.length() <= 0) {
			error = context.getString(R.string.marriage_text_error);
		}
		
		updateErrorView(errorView, error);
		return error != null ? null : name;
	}
	
	public static String checkAddress(String address, Context context, TextView errorView) {
		String error = null;
		// Fewer than 5 characters fails, so a 4-character address is rejected.
		if(address.length() < 5) {
			error = context.getString(R.string.contact_dress);
		}
		
		updateErrorView(errorView, error);
		return error != null ? null : address;
	}
	
	public static String checkQQ(String qq, Context context, TextView errorView) {
		String error = null;
		if(qq.length()<1) {
			error = context.getResources().getString(R.string.contact_qq);
		}
		
		updateErrorView(errorView, error);
		return error != null ? null : qq;
	}
	
	public static String checkUnitName(String unit, Context context, TextView errorView) {
		String error = null;
		if(unit.length()<2){
			error = context.getString(R.string.contact_intodata);
		} else if(unit.length() > 24) {
			error = context.getString(R.string.contact_outdata);
		}
		
		updateErrorView(errorView, error);
		return error != null ? null : unit;
	}

	public static String checkUnitTel(String tel, Context context, TextView errorView) {
		String error = null;
		// Only digits and the characters + - * # may appear, in any order. Together with the
		// length check below, "12#" fails for being shorter than 4 characters, and "12ab" fails
		// the pattern.
		Pattern pattern = Pattern.compile("([0-9]|\\+|\\-|\\*|#)*");
		Matcher matcher = pattern.matcher(tel);
		if ((tel.length()<4) || (!matcher.matches())) {
			error = context.getString(R.string.ns_unit_tel_wrong);
		}
		
		updateErrorView(errorView, error);
		return error != null ? null : tel;
	}
	
	public static String checkMobile(String tel, Context context, TextView errorView) {
		String error = null;
		// The same rule as the sign-in number: a '1', then a digit from 3 to 9, then nine more
		// digits, 11 digits in all.
		if (!Helper.checktel(context, tel)) {
			error = context.getString(R.string.application_process_iphone);
		}
		
		updateErrorView(errorView, error);
		return error != null ? null : tel;
	}
	
	public static String checkMoney(String money, Context context, TextView errorView) {
		String error = null;
		try {
			// Any text Double.parseDouble accepts passes, including exponent forms such as "1e3"
			// and text with surrounding spaces. The parsed value is thrown away.
			Double.parseDouble(money);
		} catch (Exception e) {
			error = context.getString(R.string.ns_money_error);
		}
		
		updateErrorView(errorView, error);
		return error != null ? null : money;
	}
	
	@SuppressLint("SimpleDateFormat") 
	public static String checkDate(String date, Context context, TextView errorView) {
		String error = null;
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String current = sdf.format(d);
		// Compares strings, not dates. This matches date order only when the input is also
		// zero-padded yyyy-MM-dd; any later date compares greater than today's string and is
		// rejected.
		if (date.compareTo(current) > 0) {
			error = context.getString(R.string.ns_unit_time_wrong);
		}
		
		updateErrorView(errorView, error);
		return error != null ? null : date;
	}
	
	/**
	 * 进入订单首页
	 * @param bundle：需要传递的Bundle
	 */
	public static void pushSubmitApplicationActivity(Activity sourceActivity, Bundle bundle) {
		// 进入申请单首页
		Intent intent;
		// Students go to SubmitApplicationActivity; every other identity goes to
		// NSSubmitApplicationActivity.
		if (AlrorexUserManager.getInstance().getIdentity() == AlrorexUserManager.IDENTITY_STUDENT) {
			intent = new Intent(sourceActivity, SubmitApplicationActivity.class);  
		} else {
			intent = new Intent(sourceActivity, NSSubmitApplicationActivity.class);  
		}
		if (bundle != null) {
			// The whole bundle travels as one nested extra under BaseActivity.PARAMS, so the
			// target must read it from that key.
			intent.putExtra(BaseActivity.PARAMS, bundle);  
		}
		sourceActivity.startActivity(intent);
		// Android applies overridePendingTransition to the start just requested, so this call must
		// come right after startActivity.
		sourceActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public static void pushPersonalHomeActivity(Activity sourceActivity, Bundle bundle) {
		Intent intent;
		if (AlrorexUserManager.getInstance().getIdentity() == AlrorexUserManager.IDENTITY_STUDENT) {
			intent = new Intent(sourceActivity, PersonalHomeActivity.class);  
		} else {
			intent = new Intent(sourceActivity, NSPersonalHomeActivity.class);  
		}
		if (bundle != null) {
			intent.putExtra(BaseActivity.PARAMS, bundle);  
		}
		sourceActivity.startActivity(intent);
		sourceActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * 根据状态跳转到具体的页面
	 * @param bundle
	 */
	public static void pushProcessActivity(final Activity sourceActivity, final Bundle bundle) {
		final UserInfoProcessManager manager = UserInfoProcessManager.getInstance();
		// Beans are initialized before refreshStatus runs, and navigation waits for the afterCheck
		// callback. The jump may therefore happen after this method has returned.
		manager.initBeans(sourceActivity);
		manager.refreshStatus(sourceActivity, new IAfterUserInfoInputChecker() {
			@Override
			public void afterCheck() {
				if (manager.isCompleteProcess()) { //已经完成了，直接跳转到综合提交页面
					// When the process is complete, this branch flags process mode and does not
					// forward the bundle.
					Intent intent = new Intent(sourceActivity, PersonalAddPhotoActivity.class);  
					intent.putExtra("isProcessMode", true);
					sourceActivity.startActivity(intent);
				} else {
					// An incomplete process resumes at the index the manager reports, with the
					// caller's bundle passed on.
					BaseProcessActivity.gotoPage(sourceActivity, manager.getInitProcessIndex(), bundle, false); //跳转到某一个Activity
				}
				sourceActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	/**
	 * 获取在校时间（年）
	 * @strEnrolledDate 入学日期
	 * @strGraduatedDate 毕业日期
	 * @return 在校时间
	 */
	public static String getDateInSchool(String strEnrolledDate, String strGraduatedDate){
		StringBuilder builder = new StringBuilder();
		if (strEnrolledDate != null && !strEnrolledDate.isEmpty()){
			builder.append(AlrorexUtil.getYear(strEnrolledDate));
		}
		// The dash appears only when both dates are non-empty. E and G give "E-G", and a single
		// date gives its year alone. If getYear cannot parse a value it returns "", which can
		// leave a bare dash.
		if (strEnrolledDate != null && strGraduatedDate != null && !strEnrolledDate.isEmpty()
				&& !strGraduatedDate.isEmpty()) {
			builder.append("-");
		}
		if (strGraduatedDate != null && !strGraduatedDate.isEmpty()){
			builder.append(AlrorexUtil.getYear(strGraduatedDate));
		}
		return builder.toString();
	}
	/**
	 * 获取时间串里的year部分
	 * @strDate 时间字符串
	 * @return 提取的year
	 */
	public static String getYear(String strDate){
	      String year = "";
	      try {
				// SimpleDateFormat is lenient by default, and parse(String) needs only a matching
				// prefix, so trailing text such as a time part is ignored.
				DateFormat formate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				//2.作用是将一个字符串解析成一个日期类型的数据
				Date date = formate.parse(strDate);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				//3. 提取年份
				year = String.valueOf(calendar.get(Calendar.YEAR));
	      } catch (ParseException e) 
	      {
	            // On a parse failure the stack trace is printed and the method returns "".
	            e.printStackTrace();
	      }		
		return year;
	}
}
