/*
 * Timer task that, on each run, posts a message with what set to 1 to the owner's timeoutHandler,
 * so the timeout check runs on that handler's thread and not on the timer thread.
 */
package com.solrania.cuptime.home;

import android.os.Message;

import java.util.TimerTask;

// 检查定时器任务 - 向超时处理器发送检查消息
class CheckTimerTask extends TimerTask {
	
	final HomeFragment owner;
	
	CheckTimerTask(HomeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Message message = new Message();
		message.what = 1;
		owner.timeoutHandler.sendMessage(message);

	}
}
