package com.solrania.cuptime.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.solrania.cuptime.storage.UserSession;

/** Joins the app to the push service: registers this install and binds the signed-in user to it. */
public class PushManager {

	public PushManager(Context context) {
		JPushInterface.init(context);
		// register and login send this id as ptoken
		UserSession.pushToken = JPushInterface.getRegistrationID(context);
	}

	/** Pushes sent to the user's uid (the push alias) reach this phone. */
	public void bindUser(String uid, Context context) {
		JPushInterface.setAlias(context, uid);
	}
}
