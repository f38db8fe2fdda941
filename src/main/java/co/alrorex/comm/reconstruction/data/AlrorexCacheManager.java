/*
 * Holds two process-wide in-memory caches and warms them after sign-in: API response strings keyed
 * by the short slot constants, and bitmaps keyed by string. cacheData starts requests chosen by
 * the identity stored in AlrorexUserManager. BaseAlrorexCache objects read and write the apiCache
 * slots through getInstance. clear empties both maps and also clears UserInfoProcessManager.
 */
package co.alrorex.comm.reconstruction.data;

import android.content.Context;
import android.graphics.Bitmap;

import co.alrorex.comm.api.bean.PromotionHomePage;
import co.alrorex.comm.process.UserInfoProcessManager;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONArrayProcessor;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlrorexCacheManager {
	/**
	 * Hashtable synchronizes each call and rejects null keys and values, so setCache with a null
	 * value throws NullPointerException.
	 */
	private Map<Short, String> apiCache;
	private Map<String, Bitmap> pictureCache;

	private static final AlrorexCacheManager manager = new AlrorexCacheManager();

	/**
	 * Slot keys for apiCache; each must stay distinct, or two responses would share one entry.
	 */
	public static final short Installments= 0;
	public static final short Profile= 1;
	public static final short Education = 2;
	public static final short ThumbDocuments = 3;
	public static final short Liaisons = 4;
	public static final short Promotion = 5;
	public static final short BankCard= 6;
	public static final short NS_Unit= 7;
	public static final short NS_Profile= 8;
	public static final short AUTH_INFO= 9;
	

	private AlrorexCacheManager() {
		apiCache = new Hashtable<Short, String>();
		pictureCache = new Hashtable<String, Bitmap>();
	}

	public static AlrorexCacheManager getInstance() {
		return manager;
	}

	public void setCache(short cacheSign, String value) {
		apiCache.put(cacheSign, value);
	}

	public String getCache(short cacheSign) {
		return apiCache.get(cacheSign);
	}
	
	public boolean hasCache(short cacheSign) {
		// In a Hashtable, containsKey already implies a non-null value, so this is true exactly
		// when a string was stored for the slot.
		return apiCache.containsKey(cacheSign) && apiCache.get(cacheSign)!=null;
	}
	
	
	/**
	 * The catch absorbs the NullPointerException that a null key or bitmap raises, leaving the
	 * cache unchanged.
	 */
	public void setPictureCache(String key,Bitmap bitmap){
		try {
			pictureCache.put(key, bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public Bitmap getPictureCache(String key){
		return pictureCache.get(key);
	}
	
	/**
	 * Thumb documents, liaisons and bank cards are requested for every user; any positive identity
	 * also fetches installments and the promotion banner, and student is the default identity when
	 * none was stored.
	 */
	public void cacheData(Context context) {
		// 公共缓存
		AlrorexApi.getThumbDocuments(null);
		AlrorexApi.getLiaisons(null);// 联系人读取缓存
		// The bank-card request is given a cache bound to the BankCard slot, while the other calls
		// here pass null.
		BaseAlrorexCache bankList =new BaseAlrorexCache(BankCard);
		AlrorexApi.getBankCards(null,bankList);

		int identity = AlrorexUserManager.getInstance().getIdentity();
		if (identity > 0) {
			AlrorexApi.getInstallments(null);
			//广告条
			AlrorexApi.getPromotionInfo(new JSONArrayProcessor(context){
				@Override
				public void success(JSONArray jsonArray) throws Exception {
					PromotionHomePage promotion = new PromotionHomePage(jsonArray);
					// The banner is saved locally before its image document is requested.
					promotion.saveToLocal(context);
					AlrorexApi.showDocument(promotion.getValue(PromotionHomePage.PromotionElement.image
							.name()), null);
				}
				
			});
		}
		// Identities other than student and work class fetch no profile data.
		switch (identity) {
		case AlrorexUserManager.IDENTITY_STUDENT:// 在校学生

			AlrorexApi.getProfile(null);
			AlrorexApi.getEducations(null);
			break;
		case AlrorexUserManager.IDENTITY_WORK_CLASS:// 工薪阶层

			AlrorexApi.getNSProfile(null);
			// The credit authorisation state is requested only after unit info succeeds; errors
			// from unit info are ignored.
			AlrorexApi.getNSUnitInfo(new JSONObjectProcessor(null) {
				
				@Override
				public void success(JSONObject json) throws Exception {
					AlrorexApi.getCreditInfoAuthState(null);
				}
				
				@Override
				public void error(int state, JSONObject json) throws Exception {
				}
			});
			break;
		}
	}

	public void clear() {		
		pictureCache.clear();
		apiCache.clear();
		UserInfoProcessManager.getInstance().clear();
		
	}
	

}
