/*
 * Opens the camera when the avatar dialog's camera choice is tapped. The photo is written to the
 * temporary avatar file, the settings screen is started for the result, and the dialog is closed.
 */
package com.solrania.cuptime.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.solrania.cuptime.storage.UserSession;

import java.io.File;

class AvatarCameraClickListener implements View.OnClickListener {

	final SetUserSettings userSettings;
	private final Dialog dialog;

	AvatarCameraClickListener(SetUserSettings sus, Dialog dialog) {
		this.userSettings = sus;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// 拍照, 照片写到临时头像
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(UserSession.tempHeadImagePath)));
		// Request code 0 marks a camera result; the gallery listener uses 1, so the result handler
		// can tell the two apart.
		userSettings.startActivityForResult(intent, 0);
		dialog.dismiss();
	}

}
