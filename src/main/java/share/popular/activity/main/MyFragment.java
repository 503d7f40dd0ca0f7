/*
 * Builds the "My" tab: a title bar with a sign-in button, then either a visitor login button or
 * the logged-in user's profile panel, and a grid of function menus taken from a cached menu list.
 * The "isVistor" shared preference (default true) picks the visitor or user layout at setup, gates
 * several menu items on click, and is checked again when the tab is shown. Sign-in and avatar
 * download run on background threads, and each one always posts a message to the handler so that
 * view changes happen on the handler's thread. A login started for result that returns code 1, or
 * a login detected when the tab reappears, runs updateView to swap the visitor button for the
 * profile panel.
 */
package share.popular.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velberia.share_android_2.activitys.R;

import java.util.ArrayList;
import java.util.List;

import share.popular.activity.login.LoginActivity;
import share.popular.activity.userCenter.IdentificationActivity;
import share.popular.activity.userCenter.MyTelfareActivity;
import share.popular.activity.userCenter.PublishRecordActivity;
import share.popular.activity.userCenter.TwoDimensionCodeActivity;
import share.popular.activity.userCenter.UserInfoActivity;
import share.popular.activity.userCenter.feedBack.FeedBackActivity;
import share.popular.bean.base.Menu;
import share.popular.bean.base.ProRegion;
import share.popular.business.LocalService;
import share.popular.business.TwentyService;
import share.popular.cache.BaseCache;
import share.popular.cache.Config;
import share.popular.cache.GlobalVariable;
import share.popular.cache.UserCache;
import share.popular.customcontrol.ButtonM;
import share.popular.customcontrol.TitleBarM;
import share.popular.dataBaseSqlite.base.MenuImpl;
import share.popular.tools.CallM;
import share.popular.tools.CommonAdapter;
import share.popular.tools.FieldInfo;
import share.popular.tools.FileM;
import share.popular.tools.ImageM;
import share.popular.tools.ListM;
import share.popular.tools.LogM;
import share.popular.tools.RegexM;
import share.popular.tools.ResourceM;
import share.popular.tools.SharePreferencesM;
import share.popular.tools.ToastM;
import share.popular.tools.ViewHolder;

public class MyFragment extends Fragment {
	/**
	 * Cached in onActivityCreated and used by every listener and by the handler; views are looked
	 * up through the activity, so they must already be attached.
	 */
	private FragmentActivity mActivity;
	private TitleBarM tbTitle;
	private ButtonM btnmVisitor;
	private RelativeLayout rlUserInfo;// 用户信息面板
	private ImageView ivHeadPhoto;// 个人头像
	private TextView tvName;// 姓名（昵称）
	private TextView tvLoginId;// 用户ID
	private TextView tvGold;// 网币

	private GridView gvContent;
	/**
	 * The adapter is built over this one list instance, so initView refills it in place rather
	 * than replacing it.
	 */
	private List<Menu> menuList = new ArrayList<Menu>();
	private CommonAdapter<Menu> gridAdapter;

	/**
	 * Local avatar file, SD card path + "images/" + the head photo name; the handler checks the
	 * same path after a download.
	 */
	private String headPhotoPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_my, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		tbTitle = (TitleBarM) mActivity.findViewById(R.id.tbm_my_title);
		tbTitle.setTitleText("我的");
		tbTitle.setLeftVisible(false);
		tbTitle.setRightVisible(true);
		tbTitle.setRightText("签到");
		// A cached sign value of 1 shows the signed label and disables the button, so tapping it
		// cannot start another request.
		if (UserCache.goldInfo != null && UserCache.goldInfo.getSign() == 1) {
			tbTitle.setRightText("已签到");
			tbTitle.setRightEnabled(false);
		}
		tbTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {

			@Override
			public void onClick(View v) {
				// The network call runs off the main thread; its result comes back as handler
				// message what 1.
				new Thread(rnSendsign).start();
			}
		});
		// Built before the visitor check, so it reads UserCache.userModel even for visitors.
		headPhotoPath = Config.SDCARD_PATH + "images/"
				+ UserCache.userModel.getHeadPhoto();
		// A missing preference counts as visitor because the default is true.
		if ((Boolean) SharePreferencesM.get(mActivity, "isVistor", true)) {
			// Visitors get no sign-in button.
			tbTitle.setRightVisible(false);
			btnmVisitor = (ButtonM) mActivity.findViewById(R.id.btnm_visitor);
			btnmVisitor.setVisibility(View.VISIBLE);
			btnmVisitor.setBackColor(Color.WHITE);
			btnmVisitor.setBackColorSelected(getResources().getColor(
					R.color.textSelected));
			btnmVisitor.setTextSize(20f);
			btnmVisitor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mActivity, LoginActivity.class);
					// Extra value 2 and request code 0 match every other visitor redirect on this
					// screen; only result code 1 is acted on in onActivityResult.
					intent.putExtra("visitorLoginSuccess", 2);
					startActivityForResult(intent, 0);
				}
			});
		} else {
			rlUserInfo = (RelativeLayout) mActivity
					.findViewById(R.id.rl_user_info);
			rlUserInfo.setVisibility(View.VISIBLE);
			rlUserInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(mActivity, UserInfoActivity.class));
				}
			});
			ivHeadPhoto = (ImageView) mActivity
					.findViewById(R.id.iv_head_photo);
			// Uses the cached file when present; otherwise the download thread saves it and
			// handler message 0 loads it.
			if (FileM.IsExists(headPhotoPath)) {
				ivHeadPhoto.setImageBitmap(ImageM.getLocalBitmap(headPhotoPath));
			} else {
				// 下载头像
				new Thread(rnDownHeadPhoto).start();
			}
			tvName = (TextView) mActivity.findViewById(R.id.tv_name);
			tvName.setText(UserCache.userModel.getName());
			tvLoginId = (TextView) mActivity.findViewById(R.id.tv_login_id);
			tvLoginId.setText(UserCache.userModel.getLoginId());
			tvGold = (TextView) mActivity.findViewById(R.id.tv_gold);
			tvGold.setText("我的网币" + UserCache.userModel.getGold());
		}
		gvContent = (GridView) mActivity.findViewById(R.id.gv_content);
		initView();
	}

	public void initView() {
		// Cleared first so repeated calls do not duplicate entries.
		menuList.clear();
		// Loaded from the database only once per process, for the current region and version code,
		// then shared through BaseCache.
		if (BaseCache.funcMenuList == null) {
			BaseCache.funcMenuList = new MenuImpl(mActivity)
					.serachMenuListByRegionId(GlobalVariable.Region,
							GlobalVariable.VersionCode);
		}
		// Keeps only menus whose parentId is 5.
		menuList.addAll(ListM.findAll(BaseCache.funcMenuList, new FieldInfo(
				"parentId", 5), 0));
		// The adapter is created on the first call only; later calls just refresh the same list.
		if (gridAdapter == null) {
			gridAdapter = new CommonAdapter<Menu>(mActivity,
					R.layout.item_grid_my, menuList) {
				@Override
				public void convert(ViewHolder holder, Menu t) {

					// The icon is the drawable resource whose name is given by the menu's url
					// field.
					holder.setImage(
							R.id.iv_icon,
							ResourceM.getReSourceId(t.getUrl(), R.drawable.class));
					holder.setText(R.id.tv_title, t.getName());
				}
			};
			gvContent.setAdapter(gridAdapter);
		} else {
			gridAdapter.notifyDataSetChanged();
		}
		gvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Dispatches on menu id; an id without a case does nothing here but may still be
				// tracked below.
				switch (menuList.get(position).getId()) {
				case 502:// 发布记录
					// Items 502, 506, 508 and 513 send visitors to login for result; 509 and 510
					// open for everyone.
					if ((Boolean) SharePreferencesM.get(mActivity, "isVistor",
							true)) {// 游客身份
						Intent intent = new Intent(mActivity,
								LoginActivity.class);
						intent.putExtra("visitorLoginSuccess", 2);
						startActivityForResult(intent, 0);
					} else {
						Intent intent = new Intent(mActivity,
								PublishRecordActivity.class);
						startActivity(intent);
					}
					break;
				case 506:// 意见反馈
					if ((Boolean) SharePreferencesM.get(mActivity, "isVistor",
							true)) {// 游客身份
						Intent intent = new Intent(mActivity,
								LoginActivity.class);
						intent.putExtra("visitorLoginSuccess", 2);
						startActivityForResult(intent, 0);
					} else {
						Intent intent = new Intent(mActivity,
								FeedBackActivity.class);
						startActivity(intent);
					}
					break;
				case 508:// 用户认证
					if ((Boolean) SharePreferencesM.get(mActivity, "isVistor",
							true)) {// 游客身份
						Intent intent = new Intent(mActivity,
								LoginActivity.class);
						intent.putExtra("visitorLoginSuccess", 2);
						startActivityForResult(intent, 0);
					} else {
						Intent intent = new Intent(mActivity,
								IdentificationActivity.class);
						startActivity(intent);
					}
					break;
				case 509:// 我的二维码
					Intent intent = new Intent(mActivity,
							TwoDimensionCodeActivity.class);
					startActivity(intent);
					break;
				case 510:// 分享给好友
					try {
						// SENDTO with a bare "smsto:" opens the SMS composer with no recipient; if
						// no app can handle it, the exception is caught, a toast is shown and the
						// error is logged.
						Intent smsIntent = new Intent(
								Intent.ACTION_SENDTO,
								Uri.parse("smsto:"));
						smsIntent.putExtra("sms_body", getResources()
								.getString(R.string.action_share_sms));
						startActivity(smsIntent);
					} catch (Exception e) {
						ToastM.showShort(mActivity, "打开短信界面失败");
						LogM.writeE("ShareFriend", e);
					}
					break;
				case 511:// 拨打客服电话
					// Finds the current region's entry; an empty telephone falls back to a fixed
					// number, otherwise RegexM extracts the number from the stored text.
					ProRegion regionModel = (ProRegion) ListM.find(
							BaseCache.proRegionList, new FieldInfo("id",
									GlobalVariable.Region));
					if (regionModel.getTelephone().equals("")) {
						CallM.callToNumberInDialog(mActivity, "0755-00000000");
					} else {
						CallM.callToNumberInDialog(mActivity,
								RegexM.findTelephone(regionModel.getTelephone()));
					}
					break;
				case 512:// 注销
					// A visitor logging out closes the app; a user is reset to the stored visitor
					// credentials and sent to login with extra 0, and this activity finishes.
					if ((Boolean) SharePreferencesM.get(mActivity, "isVistor",
							true)) {// 游客身份
						mActivity.finish();
						System.exit(0);
					} else {
						SharePreferencesM.put(mActivity, "isVistor", true);
						SharePreferencesM.put(mActivity, "loginId", "visitor");
						SharePreferencesM.put(mActivity, "password",
								"db71a118f7241fed4ceaf499045db3e4");
						Intent loginIntent = new Intent(mActivity,
								LoginActivity.class);
						loginIntent.putExtra("visitorLoginSuccess", 0);
						startActivity(loginIntent);
						mActivity.finish();
					}
					break;
				case 513:// 我的福利
					if ((Boolean) SharePreferencesM.get(mActivity, "isVistor",
							true)) {// 游客身份
						Intent loginIntent = new Intent(mActivity,
								LoginActivity.class);
						loginIntent.putExtra("visitorLoginSuccess", 2);
						startActivityForResult(loginIntent, 0);
					} else {
						Intent myWelfareIntent = new Intent(mActivity,
								MyTelfareActivity.class);
						startActivity(myWelfareIntent);
					}
					break;
				default:
					break;
				}
				// Read after the switch, so choosing logout (512) as a user has already set the
				// flag to true, and no track is saved for that click.
				if (!(Boolean) SharePreferencesM.get(mActivity, "isVistor",
						true)) {
					// 保存浏览记录
					LocalService.CreateLocalService().saveLogTrack(mActivity,
							"menu_" + menuList.get(position).getId(),
							menuList.get(position).getName(), GlobalVariable.Region);
				}
			}
		});
	}

	/**
	 * Posts what 1 with arg1 as the amount added; arg1 starts at 0, so any exception reaches the
	 * handler as a failed sign-in.
	 */
	Runnable rnSendsign = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = 0;
			try {
				msg.arg1 = TwentyService.CreateTwentyService().addGold(1);
			} catch (Exception e) {
				LogM.writeE("Sendsign", e);
			} finally {
				// In finally so the handler always hears back, even when addGold throws.
				handler.sendMessage(msg);
			}
		}
	};
	/**
	 * Downloads the avatar and saves it under the images folder; message 0 is sent in finally,
	 * even if the download fails.
	 */
	Runnable rnDownHeadPhoto = new Runnable() {

		@Override
		public void run() {
			try {
				Bitmap bitmap = ImageM.getHttpBitmap("http://www.app-host.example/upload/headPhoto/"
						+ UserCache.userModel.getHeadPhoto());
				ImageM.saveLocalImage(bitmap, Config.SDCARD_PATH + "images/",
						UserCache.userModel.getHeadPhoto());
			} catch (Exception e) {
				LogM.writeE("DownHeadPhoto", e);
			} finally {
				handler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * The anonymous Handler uses the looper of the thread that constructs the fragment, and that
	 * is where both runnables' messages are handled.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Checks the file again because message 0 also arrives after a failed download; in
				// that case the image stays as it was.
				if (FileM.IsExists(headPhotoPath)) {
					ivHeadPhoto.setImageBitmap(ImageM
							.getLocalBitmap(headPhotoPath));
				}
				break;
			case 1:
				// Example: arg1 5 with gold 100 stores 105, shows it, and locks the button; arg1 0
				// or below shows the failure toast instead.
				if (msg.arg1 > 0) {
					UserCache.userModel.setGold(UserCache.userModel.getGold()
							+ msg.arg1);
					tvGold.setText("我的网币" + UserCache.userModel.getGold());
					tbTitle.setRightText("已签到");
					tbTitle.setRightEnabled(false);
				} else {
					ToastM.showShort(mActivity, "网络连接异常，签到失败！");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 refreshes; any other result leaves the visitor layout in place.
		if (resultCode == 1) {
			updateView();
		}
	}

	/**
	 * Switches from the visitor layout to the user layout using the current UserCache data;
	 * btnmVisitor must be set, which only happens when setup took the visitor branch.
	 */
	private void updateView() {
		tbTitle.setRightVisible(true);
		// The sign button is shown again now that the user is logged in, and locked if today's
		// sign is already recorded.
		if (UserCache.goldInfo != null && UserCache.goldInfo.getSign() == 1) {
			tbTitle.setRightText("已签到");
			tbTitle.setRightEnabled(false);
		}
		btnmVisitor.setVisibility(View.GONE);
		rlUserInfo = (RelativeLayout) mActivity.findViewById(R.id.rl_user_info);
		rlUserInfo.setVisibility(View.VISIBLE);
		rlUserInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mActivity, UserInfoActivity.class));
			}
		});
		ivHeadPhoto = (ImageView) mActivity.findViewById(R.id.iv_head_photo);
		// Recomputed because the logged-in user may have a different head photo than the one read
		// at setup.
		headPhotoPath = Config.SDCARD_PATH + "images/"
				+ UserCache.userModel.getHeadPhoto();
		if (FileM.IsExists(headPhotoPath)) {
			ivHeadPhoto.setImageBitmap(ImageM.getLocalBitmap(headPhotoPath));
		} else {
			// 下载头像
			new Thread(rnDownHeadPhoto).start();
		}
		tvName = (TextView) mActivity.findViewById(R.id.tv_name);
		tvName.setText(UserCache.userModel.getName());
		tvLoginId = (TextView) mActivity.findViewById(R.id.tv_login_id);
		tvLoginId.setText(UserCache.userModel.getLoginId());
		tvGold = (TextView) mActivity.findViewById(R.id.tv_gold);
		tvGold.setText("我的网币" + UserCache.userModel.getGold());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Refreshes when the tab is shown again, the visitor button is still visible, and the
		// preference now says logged in, for example after logging in from another screen; the
		// null check keeps updateView off a fragment that never took the visitor branch.
		super.onHiddenChanged(hidden);
		// 当页面由隐藏到显示时，切换用户进行相应的显示改变
		if (!hidden && btnmVisitor != null
				&& btnmVisitor.getVisibility() == View.VISIBLE
				&& !(Boolean) SharePreferencesM.get(mActivity, "isVistor", true)) {
			updateView();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
