/*
 * Binder that gives local clients the CupService it was built with.
 */
package com.solrania.cuptime.bluetooth;

import android.os.Binder;

public class CupBinder extends Binder {
	
	final CupService service;
	
	public CupBinder(CupService service) {
		this.service = service;
	}
	
	public CupService getService() {
		return service;
	}

}
