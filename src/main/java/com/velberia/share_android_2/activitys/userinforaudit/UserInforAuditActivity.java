/*
 * Collects an identity photo and a life photo and offers to upload them. Tapping a photo opens its
 * source chooser. A result code of 110/111 or 114/115 then starts the camera or the gallery. A
 * successful capture or pick opens the matching handler activity with a "dealID" and an upload
 * path, and its result puts the shared static bitmap on screen. The static bitmaps and picked
 * paths are the state shared with the handler activities. onBackPressed recycles them and deletes
 * the four files, and onResume rebuilds a missing bitmap from its upload file.
 */
package com.velberia.share_android_2.activitys.userinforaudit;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberia.share_android_2.core.utils.ImageUtils;
import com.velberia.share_android_2.core.services.audit.AccountAuditService;
import com.velberia.share_android_2.core.tasks.upload.PhotoUploadTask;
import com.velberia.share_android_2.activitys.R;
import com.velberia.share_android_2.backstage.handlers.audit.AuditHandler;
import com.velberia.share_android_2.backstage.customs.dialogs.ConfirmDialog;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.threads.audit.AuditLoadCallback;
import com.velberia.share_android_2.backstage.threads.audit.AuditLoadTask;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 
 * @Description: 照片上传认证的界面。包括向服务器提交身份证照片和生活照。<br>
 * 
 */
public class UserInforAuditActivity extends AbstractActivity implements
		View.OnClickListener {

	// 数据
	// 选择图库返回的路径
	public static String pickedIdentityPhotoPath = null;
	// 拍照的输出路径
	public static final String takeIdentityPhotoPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/kingsoft/share/takeindetityPhoto.jpg";

	/**
	 * The handler activity writes the processed identity photo here, and onResume reloads it when
	 * identityBitmap is null.
	 */
	public static final String identityUploadPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/kingsoft/share/pickindetityPhoto_upLoad.jpg";

	// 保存经过操作的身份证图
	public static Bitmap identityBitmap;

	// 选择图库返回的路径
	public static String pickedLifePhotoPath = null;
	// 拍照的输出路径
	public static final String takeLifePhotoPath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/kingsoft/share/takelifePhoto.jpg";
	public static final String lifeUploadPath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/kingsoft/share/picklifePhoto_upLoad.jpg";
	/**
	 * Shared with DealLifePhotoActivity, which sets it, and recycled and cleared in onBackPressed.
	 */
	public static Bitmap lifeBitmap;

	// widgets
	public ImageView identityPhotoView;
	public ImageView lifePhotoView;
	public ImageView placeholderView;
	public Button uploadButton;
	public Button backButton;
	public TextView statusView;
	public TextView tipView;

	public AlertDialog dialog;

	// activity请求码
	public int identityCameraCode = 110;
	public int identityPickCode = 111;
	public int identityTakeDealCode = 112;
	public int identityPickDealCode = 113;
	public int lifeCameraCode = 114;
	public int lifePickCode = 115;
	public int lifeTakeDealCode = 116;
	public int lifePickDealCode = 117;

	public AuditLoadTask auditLoadTask;
	public PhotoUploadTask photoUploadTask;
	public AccountAuditService accountAuditService;
	/**
	 * The handler is bound to this activity when the field is set. checkAuditStatus posts a
	 * runnable to it and sends it the status as a message.
	 */
	public AuditHandler auditHandler = new AuditHandler(this);
	public AuditLoadCallback auditLoadCallback;

	/**
	 * Only these five views are looked up. placeholderView, statusView and dialog are never set
	 * here.
	 */
	public void initViews() {
		identityPhotoView = (ImageView) findViewById(R.id.iv_identity_photo);
		lifePhotoView = (ImageView) findViewById(R.id.iv_life_photo);
		uploadButton = (Button) findViewById(R.id.bt_uploadphoto);
		tipView = (TextView) findViewById(R.id.tv_audit_status_tip);
		backButton = (Button) findViewById(R.id.bt_back);

		identityPhotoView.setOnClickListener(this);
		lifePhotoView.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * 查询账号的审核状态，并把结果交给 handler 处理。
	 * 
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * 
	 */
	public void checkAuditStatus() throws IOException,
			ParserConfigurationException, SAXException {
		// The runnable is posted before the query starts. The status code returned by the service
		// then becomes the message's what value. A missing stored login gives empty strings, and
		// the stored password goes through des.decrypt before use.
		auditHandler.post(new AuditStatusRunnable(this));
		if (accountAuditService == null) {
			accountAuditService = new AccountAuditService(this);
		}
		String loginUserId = sharedPrefs.getString("loginUserId", "");
		String loginPassword = sharedPrefs.getString("loginPassword", "");
		String decryptedPassword = des.decrypt(loginPassword);// 解密
		int status = accountAuditService
				.queryAuditStatus(loginUserId, decryptedPassword);
		auditHandler.sendEmptyMessage(status);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// This chain tests resultCode, not requestCode. A result equal to a camera or pick code is
		// taken as the source chosen on a chooser screen. For example, result 111 starts the
		// gallery with request 111. The new activity's RESULT_OK later arrives in the block below.
		if (resultCode == identityCameraCode) {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to this file, so the returned intent is not read.
			// The handler activity loads the photo from the same path.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takeIdentityPhotoPath)));
			startActivityForResult(cameraIntent, identityCameraCode);
		} else if (resultCode == identityPickCode) {
			Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
			pickIntent.setType("image/*");
			startActivityForResult(pickIntent, identityPickCode);
		} else if (resultCode == lifeCameraCode) {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takeLifePhotoPath)));
			startActivityForResult(cameraIntent, lifeCameraCode);
		} else if (resultCode == lifePickCode) {
			Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
			pickIntent.setType("image/*");
			startActivityForResult(pickIntent, lifePickCode);
		}

		// RESULT_OK is -1 and none of the codes above are negative, so at most one of the two
		// chains acts on a call.
		if (resultCode == RESULT_OK) {
			if (requestCode == identityCameraCode) {
				Intent dealIntent = new Intent(this,
						DealIdentityPhotoActivity.class);
				dealIntent.putExtra("dealID", identityTakeDealCode);
				dealIntent.putExtra("savePath", identityUploadPath);
				startActivityForResult(dealIntent, identityTakeDealCode);
			} else if (requestCode == identityPickCode) {
				// The gallery returns a content Uri. Its DATA column is read to get a file path
				// that the handler activity can load.
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };

				// managedQuery ties the cursor to this activity's lifecycle, so it is not closed
				// here.
				Cursor cursor = managedQuery(originalUri, proj, null, null,
						null);
				int columnIndex = cursor == null ? -1 : cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				// With no cursor, no column, an empty result or a null value, this returns without
				// opening the handler screen.
				if (columnIndex == -1 || !cursor.moveToFirst() || cursor.isNull(columnIndex)) {
					return;
				}
				pickedIdentityPhotoPath = cursor.getString(columnIndex);

				Intent dealIntent = new Intent(this,
						DealIdentityPhotoActivity.class);
				dealIntent.putExtra("dealID", identityPickDealCode);
				dealIntent.putExtra("savePath", identityUploadPath);
				startActivityForResult(dealIntent, identityPickDealCode);

			} else if (requestCode == identityTakeDealCode) {
				// The handler loads nothing for an unknown "dealID", so the bitmap may still be
				// null.
				if (identityBitmap != null) {
					identityPhotoView.setImageBitmap(identityBitmap);
				}
			} else if (requestCode == identityPickDealCode) {
				if (identityBitmap != null) {
					identityPhotoView.setImageBitmap(identityBitmap);
				}
			} else if (requestCode == lifeCameraCode) {
				Intent dealIntent = new Intent(this,
						DealLifePhotoActivity.class);
				dealIntent.putExtra("dealID", lifeTakeDealCode);
				dealIntent.putExtra("savePath", lifeUploadPath);
				startActivityForResult(dealIntent, lifeTakeDealCode);
			} else if (requestCode == lifePickCode) {
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };

				Cursor cursor = managedQuery(originalUri, proj, null, null,
						null);
				int columnIndex = cursor == null ? -1 : cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				if (columnIndex == -1 || !cursor.moveToFirst() || cursor.isNull(columnIndex)) {
					return;
				}
				pickedLifePhotoPath = cursor.getString(columnIndex);

				Intent dealIntent = new Intent(this,
						DealLifePhotoActivity.class);
				dealIntent.putExtra("dealID", lifePickDealCode);
				dealIntent.putExtra("savePath", lifeUploadPath);
				startActivityForResult(dealIntent, lifePickDealCode);
			} else if (requestCode == lifeTakeDealCode) {
				if (lifeBitmap != null) {
					lifePhotoView.setImageBitmap(lifeBitmap);
				}
			} else if (requestCode == lifePickDealCode) {
				if (lifeBitmap != null) {
					lifePhotoView.setImageBitmap(lifeBitmap);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {

		// The views are emptied before recycling so they never draw a recycled bitmap.
		identityPhotoView.setImageBitmap(null);
		lifePhotoView.setImageBitmap(null);

		pickedIdentityPhotoPath = null;
		pickedLifePhotoPath = null;

		if (identityBitmap != null) {
			identityBitmap.recycle();
			identityBitmap = null;
		}
		if (lifeBitmap != null) {
			lifeBitmap.recycle();
			lifeBitmap = null;
		}

		// The files are deleted so the next onResume does not rebuild the photos from them.
		// onCreate also restarts the audit load only when both bitmaps are null.
		File identityTakeFile = new File(takeIdentityPhotoPath);
		if (identityTakeFile.exists()) {
			identityTakeFile.delete();
		}
		File identityUploadFile = new File(identityUploadPath);
		if (identityUploadFile.exists()) {
			identityUploadFile.delete();
		}
		File lifeTakeFile = new File(takeLifePhotoPath);
		if (lifeTakeFile.exists()) {
			lifeTakeFile.delete();
		}
		File lifeUploadFile = new File(lifeUploadPath);
		if (lifeUploadFile.exists()) {
			lifeUploadFile.delete();
		}

		// The cleanup runs before the activity finishes, and the transition set afterwards gives
		// the left-to-right exit.
		super.onBackPressed();

		overridePendingTransition(R.anim.anim_in_lefttoright_alpha,
				R.anim.anim_out_lefttoright_alpha);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:// 返回键
			onBackPressed();
			break;
		case R.id.iv_identity_photo:
			Intent intent = new Intent(this, ChooseIdentityPhotoWayActivity.class);
			// The request code only starts the chooser. What follows depends on the result code
			// that the chooser returns.
			startActivityForResult(intent, identityCameraCode);
			overridePendingTransition(R.anim.anim_in_up_alpha,
					R.anim.anim_out_down_alpha);

			// The upload button appears as soon as a photo is tapped, even if nothing is chosen.
			// The upload case below checks both bitmaps.
			uploadButton.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_life_photo:
			Intent intent2 = new Intent(this, ChooseLifePhotoWayActivity.class);
			startActivityForResult(intent2, lifeCameraCode);
			overridePendingTransition(R.anim.anim_in_up_alpha,
					R.anim.anim_out_down_alpha);

			uploadButton.setVisibility(View.VISIBLE);
			break;
		case R.id.bt_uploadphoto:

			ConfirmDialog confirmDialog = new ConfirmDialog(this);
			// The identity photo is checked first, then the life photo. Each missing photo shows
			// its own dialog and ends the case.
			if (identityBitmap == null) {
				confirmDialog.setMessage("请选择身份证照片。");
				confirmDialog.setTitle("提示");
				confirmDialog.setPositiveButton("确定",new IdentityMissingPhotoListener(this));
				confirmDialog.create().show();
				break;
			}
			if (lifeBitmap == null) {
				confirmDialog.setMessage("请选择生活照。");
				confirmDialog.setTitle("提示");
				confirmDialog.setPositiveButton("确定",new LifeMissingPhotoListener(this));
				confirmDialog.create().show();
				break;
			}

			// Both photos are present, so the dialog shows a Wi-Fi hint with a confirm listener
			// and a later listener.
			confirmDialog.setMessage("即将上传证件，建议使用WIFI网络提高上传速度和节省流量。");
			confirmDialog.setTitle("提示");
			confirmDialog.setPositiveButton("确定",new UploadConfirmListener(this));
			confirmDialog.setNegativeButton("下次",new UploadCancelListener(this));
			confirmDialog.create().show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inforaudit);

		initViews();
		// The static bitmaps outlive a recreated activity, so the audit load runs only when
		// neither photo is held. stopped is reset before the task starts.
		if (identityBitmap == null && lifeBitmap == null) {
			stopped = false;
			auditLoadTask = new AuditLoadTask(this);
			auditLoadTask.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A bitmap in memory is preferred. Otherwise an existing upload file is reloaded and the
		// upload button is shown, e.g. after the process was restarted.
		if (identityBitmap != null) {
			identityPhotoView.setImageBitmap(identityBitmap);
		} else {
			File uploadFile = new File(identityUploadPath);
			if (uploadFile.exists()) {
				identityBitmap = ImageUtils.loadBitmap(identityUploadPath);
				identityPhotoView.setImageBitmap(identityBitmap);
				uploadButton.setVisibility(View.VISIBLE);
			}
		}

		// Same recovery for the life photo, from lifeUploadPath.
		if (lifeBitmap != null) {
			lifePhotoView.setImageBitmap(lifeBitmap);
		} else {
			File uploadFile = new File(lifeUploadPath);
			if (uploadFile.exists()) {
				lifeBitmap = ImageUtils.loadBitmap(lifeUploadPath);
				lifePhotoView.setImageBitmap(lifeBitmap);
				uploadButton.setVisibility(View.VISIBLE);
			}
		}

	}
}
