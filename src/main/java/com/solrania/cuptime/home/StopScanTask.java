/*
 * Timer task that calls setScanning(true) on the owner's bleService when it fires.
 */
package com.solrania.cuptime.home;

import java.util.TimerTask;

// 扫描定时任务
class StopScanTask extends TimerTask {
	
	final HomeFragment owner;
	
	StopScanTask(HomeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.app.bleService.setScanning(true);
	}
}
