/*
 * Lazily created singleton that holds one RequestQueue, built on the first getDataStore call and
 * returned unchanged on every later call.
 */
package info.ralrovan.personalsocialreport.other;

public final class Components {
	private static Components instance = null;
	private RequestQueue dataStore = null;

	public static Components getInstance() {
		if (instance == null) {
			instance = new Components();
		}
		return instance;
	}

	public final RequestQueue getDataStore() {
		if (dataStore == null) {
			dataStore = new RequestQueue();
		}
		return dataStore;
	}
}
