/*
 * Same photo-source screen as the identity chooser, but for the life photo. The shared layout's
 * album, camera and back buttons all go to one ChooseLifePhotoWayListener. Its codes 114 and 115
 * match lifeCameraCode and lifePickCode in UserInforAuditActivity, which reads them from the
 * result code to open the camera or the gallery.
 */
package com.velberia.share_android_2.activitys.userinforaudit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.velberia.share_android_2.activitys.R;

/**
 * 
 * @Description: 选择照片来源的界面，权且定为照片来源。<br>
 *               包括照相机、相册和返回按钮<br>
 * 
 */
public class ChooseLifePhotoWayActivity extends Activity {
	Button albumButton;
	Button cameraButton;
	Button backButton;

	/**
	 * These must stay distinct from the identity chooser's 110 and 111, because
	 * UserInforAuditActivity tells the two photos apart only by these values.
	 */
	public int takePhotoRequestCode = 114;
	public int pickPhotoRequestCode = 115;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.anim_in_up_alpha,
				R.anim.anim_out_down_alpha);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosephotoway);
		albumButton = (Button) findViewById(R.id.bt_from_album);
		cameraButton = (Button) findViewById(R.id.bt_from_camera);
		backButton = (Button) findViewById(R.id.bt_back);
		ChooseLifePhotoWayListener listener = new ChooseLifePhotoWayListener(
				this);
		albumButton.setOnClickListener(listener);
		cameraButton.setOnClickListener(listener);
		backButton.setOnClickListener(listener);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
