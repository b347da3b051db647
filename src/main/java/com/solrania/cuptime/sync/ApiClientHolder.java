/*
 * Lazily builds one shared SnsApiClient; the getter is synchronized so concurrent first calls get
 * the same one.
 */
package com.solrania.cuptime.sync;

public class ApiClientHolder {
	private static SnsApiClient instance;

	public synchronized static SnsApiClient getInstance() {
		if (instance == null) {
			instance = new SnsApiClient();
		}
		return instance;
	}
}
