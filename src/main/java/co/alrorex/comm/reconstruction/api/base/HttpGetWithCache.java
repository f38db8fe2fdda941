/*
 * An Apache HttpGet that also carries the IAlrorexCache given at construction and returns it from
 * getCache.
 */
package co.alrorex.comm.reconstruction.api.base;

import co.alrorex.comm.reconstruction.data.IAlrorexCache;

import org.apache.http.client.methods.HttpGet;

public class HttpGetWithCache extends HttpGet {
	
	IAlrorexCache cache;
	
	public HttpGetWithCache(String uri,IAlrorexCache cache) {
		super(uri);
		this.cache = cache;
	}

	public IAlrorexCache getCache() {
		return cache;
	}

}
