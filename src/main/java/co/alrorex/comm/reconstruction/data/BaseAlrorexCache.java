/*
 * Binds one apiCache slot of the shared AlrorexCacheManager to IAlrorexCache, so updateCache and
 * getCache write and read that slot's string.
 */
package co.alrorex.comm.reconstruction.data;

public class BaseAlrorexCache implements IAlrorexCache {
	
	short cacheSign;
	
	public BaseAlrorexCache(short cacheSign) {
		this.cacheSign=cacheSign;
	}

	@Override
	public void updateCache(String value) {
		AlrorexCacheManager.getInstance().setCache(cacheSign, value);
	}

	@Override
	public String getCache() {
		return AlrorexCacheManager.getInstance().getCache(cacheSign);
	}

}
