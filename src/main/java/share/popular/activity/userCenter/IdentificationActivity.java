/*
 * Lets the user view and submit two identity images, an ID photo and a life photo, each either
 * taken with the camera into a fixed temp file or picked from the gallery. When the cached user's
 * paper flag is positive, onCreate fetches the stored papers on a worker thread. Results reach the
 * UI through the handler as message codes 0 to 3: code 0 shows locally cached images or starts
 * download threads, and codes 2 and 3 show the downloaded files. Upload Base64-encodes both chosen
 * images and sends them on a worker thread, then message 1 copies the images into the images
 * folder under the names the server returns. An empty picked-path field means the camera temp file
 * is the source.
 */
package share.popular.activity.userCenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberia.share_android_2.activitys.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import share.popular.activity.BaseActivity;
import share.popular.bean.user.UserPaper;
import share.popular.business.TwentyService;
import share.popular.cache.Config;
import share.popular.cache.UserCache;
import share.popular.customcontrol.ButtonM;
import share.popular.customcontrol.TitleBarM;
import share.popular.dialog.LoadingDialog;
import share.popular.tools.FileM;
import share.popular.tools.ImageM;
import share.popular.tools.ListM;
import share.popular.tools.LogM;
import share.popular.tools.ToastM;

public class IdentificationActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivIdentifyPhoto;
	private ImageView ivLifePhoto;
	private ButtonM btnUploadPhoto;
	private TextView tvInfo;
	private TitleBarM tbTitle;

	private LoadingDialog loadingDialog;

	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them, so the four
	 * values must stay distinct.
	 */
	private static final int TAKE_IDENTITY_PHOTO_ID = 110; // 相机拍照
	private static final int PICK_IDENTITY_PHOTO_ID = 111; // 相册取图

	private static final int TAKE_LIFE_PHOTO_ID = 112; // 相机接受拍照
	private static final int PICK_LIFE_PHOTO_ID = 113; // 相册获取图片

	/**
	 * Camera output target for the ID photo; it is reused, so each new shot overwrites the last,
	 * and the file staying on disk is what lets upload fall back to it.
	 */
	private static final String takeIdentityFilePath = Config.SDCARD_PATH
			+ "images/takeIndetityPhotoTemp.jpg";

	private static final String takeLifeFilePath = Config.SDCARD_PATH
			+ "images/takeLifeFilePhotoTemp.jpg";

	/**
	 * Empty string means no gallery pick, so upload and message 1 use the camera temp file
	 * instead; a successful camera shot sets it back to empty.
	 */
	private String identityPhotoPath = "";// 从相册选择的图片地址
	private String lifePhotoPath = "";

	/**
	 * Base64 payloads built in onClick and read by rnUploadPhoto on the worker thread; a null
	 * encoding aborts the upload before the thread starts.
	 */
	private String identityPhoto = null;
	private String lifePhoto = null;

	/**
	 * Filled by rnGetPaper; handler cases 0, 2 and 3 and both download runnables take file names
	 * only from element 0.
	 */
	private List<UserPaper> paperList = null; // 用户证件
	/**
	 * Result of uploadPaperPhoto; null after a failure, which makes message 1 skip the local
	 * copies and the success toast.
	 */
	private UserPaper paperModel = null; // 用户证件实体

	/**
	 * Resolves the images folder and the name against it to canonical paths and accepts the name
	 * only if the result lies strictly inside that folder: "a.jpg" passes, "../x.jpg" resolves to
	 * the parent and fails. Null or an IOException yields false.
	 */
	private static boolean isInImagesFolder(String name) {
		if (name == null) {
			return false;
		}
		try {
			File base = new File(Config.SDCARD_PATH + "images/")
					.getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			// The separator is appended so that a sibling folder such as "images2" does not match
			// the "images" prefix, and the folder itself does not count as inside.
			return target.getPath().startsWith(
					base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identification);

		// init must run first, because initData touches the views it looks up.
		init();
		initData();
	}

	@Override
	protected void init() {
		tbTitle = (TitleBarM) findViewById(R.id.tbm_Title);
		tbTitle.setLeftText("我的");
		tbTitle.setLeftBackImage(R.drawable.btn_back);
		tbTitle.setLeftBackImageSeleted(R.drawable.btn_back_pressed);
		tbTitle.setTitleText("我的证件");
		tbTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
			public void onClick(View v) {
				finish();
			};
		});

		ivIdentifyPhoto = (ImageView) findViewById(R.id.iv_identity_photo);
		ivIdentifyPhoto.setOnClickListener(this);

		ivLifePhoto = (ImageView) findViewById(R.id.iv_life_photo);
		ivLifePhoto.setOnClickListener(this);

		btnUploadPhoto = (ButtonM) findViewById(R.id.btnm_upload_photo);
		btnUploadPhoto.setFillet(true);
		btnUploadPhoto.setTextSize(18);
		btnUploadPhoto.setTextColori(Color.WHITE);
		btnUploadPhoto.setBackColor(Color.rgb(0, 156, 255));
		btnUploadPhoto.setBackColorSelected(Color.rgb(0, 140, 229));
		btnUploadPhoto.setOnClickListener(this);

		tvInfo = (TextView) findViewById(R.id.tv_info);
	}

	@Override
	protected void initData() {
		// Any positive flag triggers the fetch; 2 also disables both images and the button, with
		// text saying the papers passed review, and handler case 0 treats 3 as rejected.
		if (UserCache.userModel.getPaperActflag() > 0) {
			// 获取用户证件
			loadingDialog = new LoadingDialog(this);
			loadingDialog.showDialog();

			// rnGetPaper posts message 0 and dismisses this dialog when it finishes.
			Thread th = new Thread(rnGetPaper);
			th.start();

			if (UserCache.userModel.getPaperActflag() == 2) {
				ivIdentifyPhoto.setEnabled(false);
				ivLifePhoto.setEnabled(false);
				btnUploadPhoto.setEnabled(false);

				tvInfo.setText("您的证件已通过审核!");
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_identity_photo:// 点击身份证照
			showListDialog(1);
			break;
		case R.id.iv_life_photo:// 点击生活照
			showListDialog(2);
			break;

		case R.id.btnm_upload_photo:// 上传照片
			try {
				// Reuses the dialog initData created, if there is one.
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(this);
				}
				loadingDialog.showDialog();

				// Picks the source for each photo: the gallery path if set, else the camera temp
				// file, else a toast. Each break leaves the switch early, after dismissing the
				// dialog, so no upload starts.
				if (identityPhotoPath.equals("")) {// 没有选择身份证照片
					if (FileM.IsExists(takeIdentityFilePath)) {
						identityPhoto = ImageM
								.img2Base64(takeIdentityFilePath);
					} else {
						ToastM.showShort(this, "请选择证件照后再上传");

						loadingDialog.disMissDialog();
						break;
					}
				} else {
					identityPhoto = ImageM.img2Base64(identityPhotoPath);
				}

				if (lifePhotoPath.equals("")) {// 没有选择生活照片
					if (FileM.IsExists(takeLifeFilePath)) {
						lifePhoto = ImageM.img2Base64(takeLifeFilePath);
					} else {
						ToastM.showShort(this, "请选择生活照后再上传");

						loadingDialog.disMissDialog();
						break;
					}
				} else {
					lifePhoto = ImageM.img2Base64(lifePhotoPath);
				}

				// Either encoding being null stops the upload here.
				if (identityPhoto == null || lifePhoto == null) {
					ToastM.showShort(this, "图片解析失败，请重新选择图片");

					loadingDialog.disMissDialog();
					break;
				}

				// rnUploadPhoto dismisses the dialog and posts message 1 once the request ends.
				Thread th = new Thread(rnUploadPhoto);
				th.start();

			} catch (Exception ex) {
				LogM.writeE("UploadPhoto", ex);
				ToastM.showShort(this, "图片解析失败，请重新选择图片");

				loadingDialog.disMissDialog();
			}
			break;
		}
	}

	/**
	 * 弹框选择:从相册选择或者重新拍一张
	 * 
	 * @param type 1 为证件照，其他为生活照
	 */
	private void showListDialog(final int type) {
		// type 1 selects the ID-photo request codes and temp file, and any other value selects the
		// life-photo ones; which is the tapped item index, 0 for camera and 1 for gallery.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择上传方式");

		final String[] wayArray = { "拍照", "从相册中选择" };
		builder.setItems(wayArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (type == 1) {// 上传身份证

					if (which == 0) {// 拍照
						try {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// EXTRA_OUTPUT makes the camera write the full image to the temp path,
							// which is why onActivityResult reads that file rather than the
							// returned intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
									.fromFile(new File(takeIdentityFilePath)));

							startActivityForResult(intent, TAKE_IDENTITY_PHOTO_ID);
						} catch (Exception ex) {
							ToastM.showShort(IdentificationActivity.this,
									"启动相机失败");
						}

					} else if (which == 1) {// 选择照片
						Intent intent;
						// From KITKAT on, ACTION_PICK on the MediaStore images URI is used, so the
						// returned URI can be queried for its DATA column.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						} else {// 低于KITKAT，直接使用Intent.ACTION_GET_CONTENT;
							intent = new Intent(Intent.ACTION_GET_CONTENT);
						}

						intent.setType("image/*");
						startActivityForResult(intent, PICK_IDENTITY_PHOTO_ID);
					}
				} else if (type == 2) {// 上传生活照

					if (which == 0) {// 拍照
						try {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(takeLifeFilePath)));

							startActivityForResult(intent, TAKE_LIFE_PHOTO_ID);
						} catch (Exception ex) {
							ToastM.showShort(IdentificationActivity.this,
									"启动相机失败");
						}

					} else if (which == 1) {// 选择照片
						Intent intent;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						} else {// 低于KITKAT，直接使用Intent.ACTION_GET_CONTENT;
							intent = new Intent(Intent.ACTION_GET_CONTENT);
						}

						intent.setType("image/*");
						startActivityForResult(intent, PICK_LIFE_PHOTO_ID);
					}
				}

			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Camera results show the temp file and clear the picked path, so upload uses the shot.
	 * Gallery results query the DATA column of the returned URI for a file path and store it as
	 * the picked path. Any exception along the way is only logged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			if (requestCode == TAKE_IDENTITY_PHOTO_ID) {// 身份证照点击拍照
				// Only a shot the camera reports as taken counts; after a cancel an older temp
				// file is not shown and the picked photo stays the source.
				if (resultCode == RESULT_OK && FileM.IsExists(takeIdentityFilePath)) {

					ivIdentifyPhoto.setImageBitmap(ImageM
							.getSmallBitmap(takeIdentityFilePath));
					identityPhotoPath = "";
				}

			} else if (requestCode == PICK_IDENTITY_PHOTO_ID) {// 身份证照点击选择照片
				Uri originalUri = data.getData(); // 获得图片的uri

				String[] proj = { MediaStore.Images.Media.DATA };

				Cursor cursor = managedQuery(originalUri, proj, null, null,
						null);

				// 获取图片路径所在列的索引
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

				cursor.moveToFirst();// 将光标移动到开头 ,这个很重要，不然会出错
				// The path is stored before the existence check, so a path whose file is missing
				// still counts as picked and upload will try to encode it.
				identityPhotoPath = cursor.getString(column_index);

				if (FileM.IsExists(identityPhotoPath)) {

					ivIdentifyPhoto.setImageBitmap(ImageM
							.getSmallBitmap(identityPhotoPath));
				}

			} else if (requestCode == TAKE_LIFE_PHOTO_ID) {// 生活照点击拍照
				if (resultCode == RESULT_OK && FileM.IsExists(takeLifeFilePath)) {

					ivLifePhoto
							.setImageBitmap(ImageM.getSmallBitmap(takeLifeFilePath));
					lifePhotoPath = "";
				}
			} else if (requestCode == PICK_LIFE_PHOTO_ID) {// 生活照点击选择照片
				Uri originalUri = data.getData(); // 获得图片的uri

				String[] proj = { MediaStore.Images.Media.DATA };

				Cursor cursor = managedQuery(originalUri, proj, null, null,
						null);

				// 获取图片路径所在列的索引
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

				cursor.moveToFirst();// 将光标移动到开头 ,这个很重要，不然会出错
				lifePhotoPath = cursor.getString(column_index);

				if (FileM.IsExists(lifePhotoPath)) {

					ivLifePhoto.setImageBitmap(ImageM
							.getSmallBitmap(lifePhotoPath));
				}
			}
		} catch (Exception e) {
			LogM.writeE("ChoosePhoto", e);
		}
	}

	/**
	 * finally posts message 0 and dismisses the dialog whether the fetch succeeded or threw, so
	 * the dialog closes and the handler runs either way.
	 */
	Runnable rnGetPaper = new Runnable() {

		@Override
		public void run() {

			try {
				paperList = TwentyService.CreateTwentyService().getUserPaper();
			} catch (Exception ex) {
				LogM.writeE("GetPaper", ex);
			} finally {
				handler.sendEmptyMessage(0);

				loadingDialog.disMissDialog();
			}
		}
	};

	/**
	 * Reads the Base64 fields that onClick set before starting this thread.
	 */
	Runnable rnUploadPhoto = new Runnable() {

		@Override
		public void run() {
			try {
				paperModel = TwentyService.CreateTwentyService()
						.uploadPaperPhoto(identityPhoto, lifePhoto);
			} catch (Exception ex) {
				LogM.writeE("UploadPhoto", ex);
				// A failed upload leaves no earlier upload's paper for the handler to report.
				paperModel = null;
			} finally {
				loadingDialog.disMissDialog();

				handler.sendEmptyMessage(1);
			}
		}
	};

	/**
	 * Downloads the stored ID photo into the images folder only when its name passes
	 * isInImagesFolder. finally still posts message 2 after the early return, and case 2 then
	 * shows the file if it now exists.
	 */
	Runnable rnDownloadPaperPhoto = new Runnable() {

		@Override
		public void run() {
			try {
				String name = paperList.get(0).getPaperName();
				if (!isInImagesFolder(name)) {
					return;
				}
				Bitmap bitmap = ImageM
						.getHttpBitmap("http://www.photo-host.example/upload/user_upload/"
								+ name);
				ImageM.saveLocalImage(bitmap, Config.SDCARD_PATH + "images/",
						name);
			} catch (Exception ex) {
				LogM.writeE("DownloadPaperPhoto", ex);
			} finally {
				handler.sendEmptyMessage(2);
			}
		}
	};

	/**
	 * Same flow for the life photo, posting message 3.
	 */
	Runnable rnDownloadLiferPhoto = new Runnable() {

		@Override
		public void run() {
			try {
				String name = paperList.get(0).getLifePaperName();
				if (!isInImagesFolder(name)) {
					return;
				}
				Bitmap bitmap = ImageM
						.getHttpBitmap("http://www.photo-host.example/upload/user_upload/"
								+ name);
				ImageM.saveLocalImage(bitmap, Config.SDCARD_PATH + "images/",
						name);
			} catch (Exception ex) {
				LogM.writeE("DownloadPaperPhoto", ex);
			} finally {
				handler.sendEmptyMessage(3);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String paperName = "";
			String lifeName = "";

			switch (msg.what) {
			case 0:
				// A null or empty list skips the rejection text and both images.
				if (!ListM.isNullOrNoData(paperList)) {

					if (UserCache.userModel.getPaperActflag() == 3) {// 审核未通过
						// Every paper with a non-empty remark overwrites the text, so the last one
						// in the list is shown.
						for (UserPaper up : paperList) {
							if (!up.getAuditRemark().equals("")) {
								tvInfo.setText("您的证件审核未通过：" + up.getAuditRemark());
							}
						}
					}

					paperName = Config.SDCARD_PATH + "images/"
							+ paperList.get(0).getPaperName();

					lifeName = Config.SDCARD_PATH + "images/"
							+ paperList.get(0).getLifePaperName();

					// The local cache is keyed by the server-side file name: the image is shown
					// from disk if present, otherwise downloaded and then shown by case 2 or 3.
					if (!paperList.get(0).getPaperName().equals("")) {

						if (FileM.IsExists(paperName)) {

							ivIdentifyPhoto.setImageBitmap(ImageM
									.getSmallBitmap(paperName));
						} else {
							Thread th = new Thread(rnDownloadPaperPhoto);
							th.start();
						}
					}

					if (!paperList.get(0).getLifePaperName().equals("")) {

						if (FileM.IsExists(lifeName)) {

							ivLifePhoto.setImageBitmap(ImageM
									.getSmallBitmap(lifeName));
						} else {
							Thread th = new Thread(rnDownloadLiferPhoto);
							th.start();
						}
					}
				}
				break;

			case 1:
				if (paperModel != null) {

					// Copies each uploaded image into the images folder under its returned name,
					// so case 0 finds it locally on a later visit instead of downloading it. The
					// source choice mirrors onClick.
					if (identityPhotoPath.equals("")) {// 没有选择身份证照片
						if (!FileM.IsExists(takeIdentityFilePath)) {
							// This break exits the whole switch, so the life photo is not copied
							// and the success toast is skipped.
							break;
						}

						if (!paperModel.getPaperName().equals("")
								&& isInImagesFolder(paperModel.getPaperName())) {

							ImageM.saveLocalImage(ImageM
									.getSmallBitmap(takeIdentityFilePath),
									Config.SDCARD_PATH + "images/",
									paperModel.getPaperName());
						}

					} else {

						if (!paperModel.getPaperName().equals("")
								&& isInImagesFolder(paperModel.getPaperName())) {
							ImageM.saveLocalImage(
									ImageM.getSmallBitmap(identityPhotoPath),
									Config.SDCARD_PATH + "images/",
									paperModel.getPaperName());
						}
					}

					if (lifePhotoPath.equals("")) {// 没有选择生活照片
						if (!FileM.IsExists(takeLifeFilePath)) {
							break;
						}

						if (!paperModel.getLifePaperName().equals("")
								&& isInImagesFolder(paperModel.getLifePaperName())) {
							ImageM.saveLocalImage(
									ImageM.getSmallBitmap(takeLifeFilePath),
									Config.SDCARD_PATH + "images/",
									paperModel.getLifePaperName());
						}

					} else {

						if (!paperModel.getLifePaperName().equals("")
								&& isInImagesFolder(paperModel.getLifePaperName())) {
							ImageM.saveLocalImage(
									ImageM.getSmallBitmap(lifePhotoPath),
									Config.SDCARD_PATH + "images/",
									paperModel.getLifePaperName());
						}
					}

					// Reached only when neither photo caused an early break.
					ToastM.showShort(IdentificationActivity.this, "上传成功！");
				}
				break;

			case 2:
				// The path is rebuilt because the locals are reset to empty on every message.
				paperName = Config.SDCARD_PATH + "images/"
						+ paperList.get(0).getPaperName();
				if (FileM.IsExists(paperName)) {

					ivIdentifyPhoto.setImageBitmap(ImageM
							.getSmallBitmap(paperName));
				}
				break;
			case 3:
				lifeName = Config.SDCARD_PATH + "images/"
						+ paperList.get(0).getLifePaperName();
				if (FileM.IsExists(lifeName)) {

					ivLifePhoto.setImageBitmap(ImageM.getSmallBitmap(lifeName));
				}
				break;
			}
		}
	};
}
