/*
 * Starts an image picker for the avatar, with the settings screen waiting for the result, then
 * closes the choice dialog.
 */
package com.solrania.cuptime.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

class AvatarGalleryClickListener implements View.OnClickListener {

	final SetUserSettings userSettings;
	private final Dialog dialog;

	AvatarGalleryClickListener(SetUserSettings sus, Dialog dialog) {
		this.userSettings = sus;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// 从相册选择
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Request code 1 marks a gallery result, unlike the camera's 0.
		userSettings.startActivityForResult(intent, 1);
		dialog.dismiss();
	}

}
