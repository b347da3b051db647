/*
 * Cancel-button handler for LogoutPopup. It only dismisses the popup and leaves the user logged
 * in.
 */
package com.solrania.cuptime.home;

import android.view.View;

class LogoutCancelListener implements View.OnClickListener {
	
	final LogoutPopup owner;
	
	LogoutCancelListener(LogoutPopup owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.dismiss();
	}

}
