/*
 * Confirm-button handler for LogoutPopup that logs the user out and opens the welcome screen.
 */
package com.solrania.cuptime.home;

import android.content.Intent;
import android.view.View;

import com.solrania.cuptime.activity.CreateWelcome;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.sync.LocalDataStore;

class LogoutConfirmListener implements View.OnClickListener {
	
	final LogoutPopup owner;
	
	LogoutConfirmListener(LogoutPopup owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.dismiss();
		// owner.owner is the SettingsFragment. Stored user and platform info are cleared before
		// the UserSession fields are reset.
		UserSession.clearDefaultUser(owner.owner.getActivity());
		LocalDataStore.clearPlatformInfo(owner.owner.getActivity());
		owner.owner.resetUserInfo();		
		Intent mainIntent = new Intent(owner.owner.getActivity(), CreateWelcome.class);
		owner.owner.getActivity().startActivity(mainIntent);
		// Finishing the host activity keeps the logged-in screen off the back stack.
		owner.owner.getActivity().finish();
		
	}

}
