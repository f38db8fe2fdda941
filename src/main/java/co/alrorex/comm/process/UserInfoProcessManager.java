/*
 * Single shared holder of the ordered steps in the user-info flow, which judges each step's
 * completeness from server data. initBeans builds the step list once, choosing its steps by the
 * user's identity. refreshStatus chains API requests, and each success marks the bean at a fixed
 * position before starting the next request. After the last request it calls the optional
 * callback. Static checkers decide completeness: every declared field of a profile class must be
 * filled, contacts must meet count and relationship rules, and a credit authorization must have
 * succeeded. getInitProcessIndex and isCompleteProcess read the flags, and clear empties the list
 * so the next initBeans call rebuilds it.
 */
package co.alrorex.comm.process;

import android.content.Context;

import co.alrorex.comm.activity.ApplyContactActivity;
import co.alrorex.comm.activity.ApplyEducationInfoActivity;
import co.alrorex.comm.activity.ApplyPersonalInfoActivity;
import co.alrorex.comm.activity.CreditInfoActivity;
import co.alrorex.comm.activity.NSApplayPersonInfoActivity;
import co.alrorex.comm.activity.NSApplyUnitInfoActivity;
import co.alrorex.comm.api.bean.EducationInfo;
import co.alrorex.comm.api.bean.NSUnit;
import co.alrorex.comm.api.bean.NSUserProfile;
import co.alrorex.comm.api.bean.UserProfile;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONArrayProcessor;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.uledai.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoProcessManager {

	/**
	 * Created eagerly, so every caller, including the activities and the progress view, shares one
	 * list of beans.
	 */
	private final static UserInfoProcessManager instance = new UserInfoProcessManager();

	/**
	 * A bean's position in this list is its step index, the same number carried as PROCESS_VALUE.
	 */
	private List<UserInfoProcessBean> beans = new ArrayList<UserInfoProcessBean>();

	/**
	 * Stored only through the setter; refreshStatus uses its own parameter rather than this field.
	 */
	IAfterUserInfoInputChecker afterChecker;

	private UserInfoProcessManager() {
	}

	public final static UserInfoProcessManager getInstance() {
		return instance;
	}

	/**
	 * Repeated calls add nothing while the list is filled, so the identity seen on the first call
	 * fixes the steps until clear() runs.
	 */
	public void initBeans(Context context) {
		if (beans.isEmpty())
			// identity 1 is the student flow
			if (AlrorexUserManager.getInstance().getIdentity() == AlrorexUserManager.IDENTITY_STUDENT) {
				beans.add(new UserInfoProcessBean(context.getString(R.string.application_process_personal_info), ApplyPersonalInfoActivity.class, false));
				beans.add(new UserInfoProcessBean(context.getString(R.string.application_process_details_educational_information), ApplyEducationInfoActivity.class, false));
				beans.add(new UserInfoProcessBean(context.getString(R.string.credit_contact), ApplyContactActivity.class, false));
			} else {
				beans.add(new UserInfoProcessBean(context.getString(R.string.application_process_personal_info), NSApplayPersonInfoActivity.class, false));
				beans.add(new UserInfoProcessBean(context.getString(R.string.ns_unit_info), NSApplyUnitInfoActivity.class, false));
				beans.add(new UserInfoProcessBean(context.getString(R.string.credit_info_title), CreditInfoActivity.class, false));
				beans.add(new UserInfoProcessBean(context.getString(R.string.credit_contact), ApplyContactActivity.class, false));
			}
	}

	public void refreshStatus(Context context, IAfterUserInfoInputChecker afterChecker) {
		// Each response sets its own step by position, so a check started while another is
		// still answering leaves the other's steps alone. The positions follow the bean order in
		// initBeans.
		if (AlrorexUserManager.getInstance().getIdentity() == AlrorexUserManager.IDENTITY_STUDENT)
			refreshStudentStatus(context, afterChecker);
		else
			refreshNSStatus(context, afterChecker);
	}

	/**
	 * Only success is overridden, so each later request, and the final callback, runs only after
	 * the earlier one succeeds. initBeans must already have filled the three student positions,
	 * since beans.get is indexed directly.
	 */
	private void refreshStudentStatus(final Context context, final IAfterUserInfoInputChecker afterChecker) {

		AlrorexApi.getProfile(new JSONObjectProcessor(context) {
			@Override
			public void success(JSONObject json) throws Exception {
				beans.get(0).setComplete(isJsonInputOk(json, UserProfile.class));
				
				AlrorexApi.getEducations(new JSONArrayProcessor(context) {

					@Override
					public void success(JSONArray array) throws Exception {
						beans.get(1).setComplete(checkEducation(array));
						
						AlrorexApi.getLiaisons(new JSONArrayProcessor(context) {

							@Override
							public void success(JSONArray array) throws Exception {
								beans.get(2).setComplete(checkLiaisons(array));
								
								if (afterChecker != null)
									afterChecker.afterCheck();
							}
						});
					}
				});
			}
		});

	}

	/**
	 * Same chain for the four non-student steps: profile, unit, credit authorization, then
	 * contacts, matching positions 0 to 3 set up in initBeans.
	 */
	private void refreshNSStatus(final Context context, final IAfterUserInfoInputChecker afterChecker) {
		AlrorexApi.getNSProfile(new JSONObjectProcessor(context) {
			@Override
			public void success(JSONObject json) throws Exception {
				beans.get(0).setComplete(isJsonInputOk(json, NSUserProfile.class));
				
				AlrorexApi.getNSUnitInfo(new JSONObjectProcessor(context) {
					@Override
					public void success(JSONObject json) throws Exception {
						beans.get(1).setComplete(isJsonInputOk(json, NSUnit.class));
						
						AlrorexApi.getCreditInfoAuthState(new JSONObjectProcessor(context) {

							@Override
							public void success(JSONObject json) throws Exception {
								beans.get(2).setComplete(checkAuthInfo(json));
								
								AlrorexApi.getLiaisons(new JSONArrayProcessor(context) {

									@Override
									public void success(JSONArray array) throws Exception {
										beans.get(3).setComplete(checkLiaisons(array));
										
										if (afterChecker != null)
											afterChecker.afterCheck();
									}
								});
							}
						});

					}
				});
			}
		});

	}

	/**
	 * Only the first education record is checked; a null or empty array, or any exception, counts
	 * as incomplete.
	 */
	public final static boolean checkEducation(JSONArray array) {
		try {
			return array != null && array.length() > 0 && isJsonInputOk(array.getJSONObject(0), EducationInfo.class);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * For example, three contacts where one with all six fields filled has relationship "sibling"
	 * gives qinCount 1 and length 3, so the result is true. Two contacts with no family
	 * relationship give false. A null array throws inside the try and returns false.
	 */
	public final static boolean checkLiaisons(JSONArray array) {
		try {
			int qinCount = 0;
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				if (isJsonInputOk(json, "id", "name", "relationship", "company", "position", "mobile")) {
					String relationship = json.getString("relationship");
					if (relationship.equals("parents") || relationship.equals("spouse") || relationship.equals("sibling"))
						qinCount++;
				}
			}
			// The length counts every entry, including incomplete ones, but only complete entries
			// count toward the family total.
			return array.length() < 2 || qinCount <= 0 ? false : true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The step counts as complete if any entry under "auth" has a status equal to the success
	 * constant's ordinal and needAuth set to true. A missing "auth" object, or any parse error,
	 * gives false.
	 */
	public final static boolean checkAuthInfo(JSONObject json) throws Exception {
		try {
			JSONObject auth = json.getJSONObject("auth");
			JSONArray authNames = auth.names();
			for (int i = 0; i < authNames.length(); i++) {
				String authName = authNames.getString(i);
				JSONObject authItem = auth.getJSONObject(authName);
				if (authItem.getInt("authStatus") == CreditInfoActivity.AuthStatusDefine.authStatusSuccess.ordinal() && authItem.getBoolean("needAuth"))
					return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Uses the field names declared directly on the class, not inherited ones, as the required
	 * JSON keys.
	 */
	public final static boolean isJsonInputOk(JSONObject json, Class<?> beanClass) {
		Field[] fields = beanClass.getDeclaredFields();
		String[] names = new String[fields.length];
		for (int i = 0; i < names.length; i++)
			names[i] = fields[i].getName();
		return isJsonInputOk(json, names);
	}

	/**
	 * isNull is true for both an absent key and a JSON null, so either fails the check, as does an
	 * empty string. An empty names list passes.
	 */
	public final static boolean isJsonInputOk(JSONObject json, String... names) {
		if (json == null)
			return false;
		try {
			for (String name : names) {
				if (json.isNull(name))
					return false;
				if(json.getString(name).isEmpty())
					return false;
			}
		} catch (JSONException e) {
			return false;
		}
		return true;
	}

	public List<UserInfoProcessBean> getBeans() {
		return beans;
	}

	/**
	 * Returns the first step not yet complete, or 0 when all are complete or the list is empty.
	 */
	public int getInitProcessIndex() {
		for (int i = 0; i < beans.size(); i++)
			if (!beans.get(i).isComplete())
				return i;
		return 0;
	}

	/**
	 * An empty list counts as complete.
	 */
	public boolean isCompleteProcess() {
		for (UserInfoProcessBean bean : beans)
			if (!bean.isComplete())
				return false;
		return true;
	}

	public IAfterUserInfoInputChecker getAfterChecker() {
		return afterChecker;
	}

	public void setAfterChecker(IAfterUserInfoInputChecker afterChecker) {
		this.afterChecker = afterChecker;
	}
	
	public void clear(){
		getBeans().clear();
		afterChecker =null;
	}

}
