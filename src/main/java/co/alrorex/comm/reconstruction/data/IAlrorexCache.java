package co.alrorex.comm.reconstruction.data;

/**
 * One cache slot: the raw body of a GET, read back before the network is asked again.
 */
public interface IAlrorexCache {

	public void updateCache(String value);

	public String getCache();

}
