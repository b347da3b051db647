/*
 * Called by LoginMessageHandler once QQ user and login info are saved.
 */
package com.solrania.cuptime.sync;

public interface DataReadyListener {
	public void onDataReady();
	
}
