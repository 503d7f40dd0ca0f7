/*
 * Does for the life photo what the identity handler does for the identity photo. It loads the
 * taken or picked picture into the shared static UserInforAuditActivity.lifeBitmap, saves a JPEG
 * copy to the "savePath" extra, and animates 90° turns until confirm applies the summed angle to
 * the bitmap and the file. "dealID" 117 reads the gallery path, 116 reads the camera output, and
 * other values load nothing. Unlike the identity screen, confirm returns RESULT_OK and back
 * returns RESULT_CANCELED, and both leave through onBackPressed.
 */
package com.velberia.share_android_2.activitys.userinforaudit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.velberia.share_android_2.core.utils.ImageUtils;
import com.velberia.share_android_2.activitys.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * @Description: 处理选择的照片的界面。
 * 
 */
public class DealLifePhotoActivity extends Activity implements View.OnClickListener {

	// 数据
	public int rotation = 0;
	public int dealType;

	/**
	 * Must match lifeTakeDealCode and lifePickDealCode in UserInforAuditActivity, which sends them
	 * as "dealID".
	 */
	public int takeDealCode = 116;
	public int pickDealCode = 117;

	private String savePath = null;

	// widgets
	public Button confirmButton;
	public Button backButton;
	public Button rotateLeftButton;
	public Button rotateRightButton;
	public ImageView photoView;

	/**
	 * Builds a rotated copy through a Matrix over the whole bitmap, and returns null for a null
	 * input. A quarter turn swaps the output's width and height.
	 */
	private Bitmap rotateBitmap(Bitmap origin, int degrees) {
		if (origin == null) {
			return null;
		}
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// 围绕原地进行旋转
		Bitmap newBM = Bitmap
				.createBitmap(origin, 0, 0, width, height, matrix, true);

		return newBM;
	}

	@SuppressWarnings("resource")
	public static boolean saveBitmap(Bitmap bm, String path) {
		boolean isSuccess = false;
		File file = new File(path);
		try {
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			isSuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	public void initViews() {
		confirmButton = (Button) findViewById(R.id.bt_confirm);
		backButton = (Button) findViewById(R.id.bt_back);
		photoView = (ImageView) findViewById(R.id.iv_photoView);
		rotateLeftButton = (Button) findViewById(R.id.bt_rotate_left);
		rotateRightButton = (Button) findViewById(R.id.bt_rotate_right);

		confirmButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		rotateLeftButton.setOnClickListener(this);
		rotateRightButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == confirmButton) {
			// rotation holds the net angle, e.g. right, right, left gives 90. When it nets to 0,
			// the copy written in onCreate is left as it is.
			if (rotation != 0) {

				UserInforAuditActivity.lifeBitmap = rotateBitmap(
						UserInforAuditActivity.lifeBitmap, rotation);
				saveBitmap(UserInforAuditActivity.lifeBitmap, savePath);
				// The shared bitmap is reloaded from the saved file so memory and disk hold the
				// same image.
				UserInforAuditActivity.lifeBitmap = ImageUtils
						.loadBitmap(savePath);
			}

			setResult(RESULT_OK, null);
			this.onBackPressed();

		} else if (v == backButton) {			
			
			// On RESULT_CANCELED the caller skips its update for this request. Its onResume still
			// shows lifeBitmap, which onCreate has already replaced.
			setResult(RESULT_CANCELED, null);
			onBackPressed();
			
		} else if (v == rotateLeftButton) {

			// Turns the view from its current angle to 90° less around its centre. fillAfter keeps
			// the final angle so consecutive taps chain.
			RotateAnimation animation = new RotateAnimation(rotation,
					rotation - 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(500);
			animation.setFillAfter(true);// 该参数表示该动画执行完后停留在最后一帧画面上
			photoView.startAnimation(animation);
			rotation -= 90;
		} else if (v == rotateRightButton) {
			RotateAnimation animation = new RotateAnimation(rotation,
					rotation + 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(500);
			animation.setFillAfter(true);// 该参数表示该动画执行完后停留在最后一帧画面上
			photoView.startAnimation(animation);
			rotation += 90;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dealphoto);

		initViews();

		// 取得并处理数据"savePath"是图片的存储地址。
		dealType = getIntent().getIntExtra("dealID", 0);
		savePath = getIntent().getStringExtra("savePath");
		// The source path is chosen here, and the result is stored in the shared field before
		// onResume displays it.
		if (dealType == pickDealCode) {
			UserInforAuditActivity.lifeBitmap = ImageUtils
					.loadBitmap(UserInforAuditActivity.pickedLifePhotoPath);
			saveBitmap(UserInforAuditActivity.lifeBitmap, savePath);
		} else if (dealType == takeDealCode) {
			UserInforAuditActivity.lifeBitmap = ImageUtils
					.loadBitmap(UserInforAuditActivity.takeLifePhotoPath);
			saveBitmap(UserInforAuditActivity.lifeBitmap, savePath);
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Displays the shared bitmap as left by onCreate or by confirm.
		photoView.setImageBitmap(UserInforAuditActivity.lifeBitmap);
	}

}
