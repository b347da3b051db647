/*
 * Edits the user profile. onPostCreate fills the fields from static UserSession values, and the
 * field buttons open picker popups that report back through onPicked, where the type string
 * selects the field to update. The save button copies every field back into UserSession and then
 * runs UserInfoUploadTask. Changing the avatar takes two steps. First, a camera or gallery result
 * comes back with request code 0, read from tempHeadImagePath, or request code 1, read from the
 * returned Uri, and either is handed to the system crop activity. Then the crop result, request 3,
 * is saved, decoded and shown.
 */
package com.solrania.cuptime.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.cuptime.BaseActivity;
import com.solrania.cuptime.R;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.task.UserInfoUploadTask;
import com.solrania.cuptime.util.BitmapUtils;
import com.solrania.cuptime.view.PickerListener;
import com.solrania.cuptime.view.PickerPopupWindow;

import java.io.File;
import java.io.IOException;

public class SetUserSettings extends BaseActivity implements OnClickListener,
		PickerListener {
	private RelativeLayout backLayout;
	private PickerPopupWindow picker;
	private TextView birthdayText, heightText, weightText, sceneText,
			physicalText, accountText;
	private Button birthdayButton, heightButton, weightButton, sceneButton,
			physicalButton;
	private Button maleButton, femaleButton;
	private Button editButton;
	/**
	 * True means the nickname field is locked and the next edit tap unlocks it; initViews starts
	 * it at true.
	 */
	private boolean editing;
	private EditText nicknameEdit;
	private ImageView avatarView;
	private Button pickPhotoButton;
	/**
	 * Captured from UserSession.sex when the activity is constructed; it changes only through the
	 * gender buttons and is written back on save.
	 */
	private String gender = UserSession.sex;
	private Bitmap avatar;
	/**
	 * Set on save to whether a cropped avatar was decoded in this session; it is public, so the
	 * upload task given this activity can read it.
	 */
	public boolean avatarChanged = false;
	private Button saveButton;

	/**
	 * 实例化 控件对象
	 */
	private void initViews() {
		editing = true;
		accountText = (TextView) findViewById(R.id.set_user_account);
		nicknameEdit = (EditText) findViewById(R.id.set_user_nickname);
		birthdayText = (TextView) findViewById(R.id.set_user_birthday);
		heightText = (TextView) findViewById(R.id.set_user_height);
		weightText = (TextView) findViewById(R.id.set_user_weight);
		sceneText = (TextView) findViewById(R.id.set_user_scene);
		physicalText = (TextView) findViewById(R.id.set_user_physical);

		birthdayButton = (Button) findViewById(R.id.set_user_birthday_button);
		heightButton = (Button) findViewById(R.id.set_user_height_button);
		weightButton = (Button) findViewById(R.id.set_user_weight_button);
		sceneButton = (Button) findViewById(R.id.set_user_scene_button);
		physicalButton = (Button) findViewById(R.id.set_user_physical_button);
		maleButton = (Button) findViewById(R.id.male_button);
		femaleButton = (Button) findViewById(R.id.female_button);

		maleButton.setOnClickListener(this);
		femaleButton.setOnClickListener(this);

		birthdayButton.setOnClickListener(this);
		heightButton.setOnClickListener(this);
		weightButton.setOnClickListener(this);
		sceneButton.setOnClickListener(this);
		physicalButton.setOnClickListener(this);

		editButton = (Button) findViewById(R.id.loginregiest_edit);
		pickPhotoButton = (Button) findViewById(R.id.loginregiest_userphoto);
		avatarView = (ImageView) findViewById(R.id.user_photo);

		editButton.setOnClickListener(this);
		pickPhotoButton.setOnClickListener(this);

		backLayout = (RelativeLayout) this.findViewById(R.id.user_back);
		backLayout.setOnClickListener(this);
		saveButton = (Button) this.findViewById(R.id.user_button);
		saveButton.setOnClickListener(this);
	}

	/**
	 * 显示头像设置 dialog
	 */
	public void showAvatarDialog() {
		final Dialog dlg = new Dialog(this, R.style.dlgStyle);
		LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.layout_change_useravatar, null);

		Button ivBtnYes = (Button) layout.findViewById(R.id.useravatar_camera);
		Button ivBtnNo = (Button) layout.findViewById(R.id.useravatar_photo);
		ivBtnYes.setOnClickListener(new AvatarCameraClickListener(this, dlg));
		ivBtnNo.setOnClickListener(new AvatarGalleryClickListener(this, dlg));
		dlg.setContentView(layout);
		dlg.show();
	}

	/**
	 * 打开系统裁剪功能
	 * 
	 * @param uri
	 */
	public void cropImage(Uri uri) {
		// Requests a square 150 by 150 crop returned inline as data; the result arrives in
		// onActivityResult with request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 设置出生日期
	 * 
	 * @param time
	 */
	public void setBirthday(String time) {
		birthdayText.setText(time);
	}

	@Override
	public void onPicked(String type, String value) {
		// Independent checks rather than else-if; the type strings must match those passed to the
		// pickers, including "phisical".
		if (type.equals("date")) {
			setBirthday(value);
		}

		if (type.equals("cm")) {
			setHeight(value);
		}
		if (type.equals("kg")) {
			setWeight(value);
		}
		if (type.equals("scene")) {
			setScene(value);
		}
		if (type.equals("phisical")) {
			setPhysical(value);
		}
	}
	
	/**
	 * 设置身高
	 * 
	 * @param time
	 */
	public void setHeight(String time) {
		heightText.setText(time);
	}

	/**
	 * 设置体重
	 * 
	 * @param time
	 */
	public void setWeight(String time) {
		weightText.setText(time);
	}

	/**
	 * 设置场景
	 * 
	 * @param time
	 */
	public void setScene(String time) {
		sceneText.setText(time);
	}

	/**
	 * 设置体质
	 * 
	 * @param time
	 */
	public void setPhysical(String time) {
		physicalText.setText(time);
	}

	/**
	 * 处理拍照、相册和裁剪图片的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A cancelled step at any stage ends the flow and leaves the current avatar as it is.
			if (resultCode == RESULT_CANCELED)
				return;
			// The captured image is read from tempHeadImagePath, and it is cropped only when
			// external storage is mounted.
			if (requestCode == 0) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					cropImage(Uri.fromFile(new File(
							UserSession.tempHeadImagePath)));
				}
			} else if (requestCode == 1) {
				if (data != null) {
					cropImage(data.getData());
				}
			} else if (requestCode == 3) {
				if (data != null) {
					// Writes the returned bitmap with saveJpeg, then decodes a sampled bitmap from
					// tempHeadImagePath. If decoding gives null, avatar becomes null and the view
					// is left unchanged, so a later save reports no avatar change.
					Bitmap bmap = data.getParcelableExtra("data");
					BitmapUtils.saveJpeg(bmap);

					avatar = BitmapUtils
							.decodeSampledBitmap(UserSession.tempHeadImagePath);
					if (avatar != null) {
						// Shows the bitmap from createRoundedBitmap at 120 by 120, then saves the
						// decoded avatar again with saveJpeg.
						avatarView.setImageBitmap(BitmapUtils
								.createRoundedBitmap(
										120,
										120, avatar,
										10.0F));
						BitmapUtils.saveJpeg(avatar);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_back: // 后退按钮
			finish();
			break;
			
		case R.id.user_button:
			// Text is copied exactly as displayed, including the prompt strings that onPostCreate
			// shows when scene or physical was empty.
			UserSession.userName = nicknameEdit.getText().toString();
			UserSession.sex = gender;
			UserSession.birthday = birthdayText.getText().toString();
			UserSession.height = heightText.getText().toString();
			UserSession.weight = weightText.getText().toString();
			UserSession.location = sceneText.getText().toString();
			UserSession.physical = physicalText.getText().toString();
			// Set to true only when a crop in this activity produced a decodable bitmap.
			if(avatar != null){
				avatarChanged = true;
			}else{
				avatarChanged = false;
			}
			// UserSession is fully updated before the task is created, and the task receives this
			// activity.
			UserInfoUploadTask task = new UserInfoUploadTask(this);
			task.execute();
			break;

		case R.id.loginregiest_edit: // 昵称
			// When editing is true, the tap unlocks the field, moves the cursor to the end and
			// toggles the soft keyboard; otherwise it locks the field again. The flag flips on
			// each tap.
			if (editing) {
				nicknameEdit.setEnabled(true);
				CharSequence text = nicknameEdit.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
				InputMethodManager inputManager = (InputMethodManager) nicknameEdit
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        		inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				editing = false;
			} else {
				nicknameEdit.setEnabled(false);
				editing = true;
			}
			break;

		case R.id.loginregiest_userphoto: // 头像
			showAvatarDialog();
			break;

		case R.id.male_button: // 性别 男
			// Gender codes are "0" for male and "1" for female, matching the check in
			// onPostCreate.
			gender = "0";
			maleButton.setBackgroundResource(R.drawable.male_bg_pre);
			femaleButton.setBackgroundResource(R.drawable.female_bg_def);
			break;

		case R.id.female_button: // 性别 女
			gender = "1";
			maleButton.setBackgroundResource(R.drawable.male_bg_def);
			femaleButton.setBackgroundResource(R.drawable.female_bg_pre);
			break;

		case R.id.set_user_birthday_button: // 出生日期
			// Each tap builds a new popup anchored to femaleButton; it is shown first, then
			// initialised with the current field text and given this activity as listener.
			picker = new PickerPopupWindow(getApplicationContext(), femaleButton);
			picker.setLayoutId(R.layout.picker_birthday_dialog);
			picker.show();
			picker.initDatePicker(birthdayText.getText().toString().trim());
			picker.setSelectionListener(this);
			// Opening the birthday picker also locks the nickname field and resets editing, so the
			// next edit tap unlocks it again.
			nicknameEdit.setEnabled(false);
			editing = true;
			break;

		case R.id.set_user_height_button: // 身高
			picker = new PickerPopupWindow(getApplicationContext(), femaleButton);
			picker.setLayoutId(R.layout.picker_cmkg_dialog);
			picker.show();
			picker.initHeightPicker("cm", heightText.getText().toString().trim());
			picker.setSelectionListener(this);
			break;

		case R.id.set_user_weight_button: // 体重
			picker = new PickerPopupWindow(getApplicationContext(), femaleButton);
			picker.setLayoutId(R.layout.picker_cmkg_dialog);
			picker.show();
			picker.initHeightPicker("kg", weightText.getText().toString().trim());
			picker.setSelectionListener(this);
			break;

		case R.id.set_user_scene_button: // 常到场景
			picker = new PickerPopupWindow(getApplicationContext(), femaleButton);
			picker.setLayoutId(R.layout.picker_scene_dialog);
			picker.show();
			picker.initScenePicker("scene", sceneText.getText().toString().trim());
			picker.setSelectionListener(this);
			break;

		case R.id.set_user_physical_button: // 体质
			picker = new PickerPopupWindow(getApplicationContext(), femaleButton);
			// Uses the same layout and initScenePicker as scene; only the type string "phisical"
			// tells onPicked which field to fill.
			picker.setLayoutId(R.layout.picker_scene_dialog);
			picker.show();
			picker.initScenePicker("phisical", physicalText.getText().toString().trim());
			picker.setSelectionListener(this);
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_usersetting);
		this.initViews();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Fields are filled here, after onCreate has bound every view in initViews.
		super.onPostCreate(savedInstanceState);

		avatarView.setImageBitmap(BitmapUtils.createRoundedBitmap(
				120, 120,
				BitmapFactory.decodeFile(UserSession.headImagePath),
				10.0F));
		nicknameEdit.setText(UserSession.userName);
		accountText.setText(UserSession.account);
		// Any sex value other than "0" shows female as selected.
		if(UserSession.sex.equals("0")){
			maleButton.setBackgroundResource(R.drawable.male_bg_pre);
			femaleButton.setBackgroundResource(R.drawable.female_bg_def);
		}else{
			maleButton.setBackgroundResource(R.drawable.male_bg_def);
			femaleButton.setBackgroundResource(R.drawable.female_bg_pre);
		}
		// A birthday containing "null" is shown blank.
		if (UserSession.birthday.contains("null"))
			birthdayText.setText("");
		else
			birthdayText.setText(UserSession.birthday);
		heightText.setText(UserSession.height);
		weightText.setText(UserSession.weight);
		// A null or empty scene or physical value shows the prompt string in place of a value.
		if (UserSession.location == null || UserSession.location.equals("")) {
			sceneText.setText(this.getResources().getString(
					R.string.mydatainfo_scene));
		} else {
			sceneText.setText(UserSession.location);
		}
		if (UserSession.physical == null || UserSession.physical.equals("")) {
			physicalText.setText(this.getResources().getString(
					R.string.mydatainfo_physical));
		} else {
			physicalText.setText(UserSession.physical);
		}
	}
}
