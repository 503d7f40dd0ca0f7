/*
 * Shows the user's phone-fare coupons and lets the user claim one. initData shows a loading dialog
 * and starts rnGetMyTelfare on a worker thread. That runnable fills telfareLogList and always
 * posts message 0, so the handler either shows the empty text or builds the list adapter. A claim
 * button opens a phone-number dialog, which stores the number and the coupon id in fields and then
 * starts rnGetTelfareGrin. Its result comes back as message 1, with the outcome in arg1. onCreate
 * sets the layout before init and initData, because both look up views in it.
 */
package share.popular.activity.userCenter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velberia.share_android_2.activitys.R;

import java.util.List;

import share.popular.activity.BaseActivity;
import share.popular.bean.telephonefare.TelephonefareLog;
import share.popular.bean.vo.telephonefare.TelephonefareLogVO;
import share.popular.business.TwentyService;
import share.popular.cache.UserCache;
import share.popular.customcontrol.ButtonM;
import share.popular.customcontrol.TitleBarM;
import share.popular.dialog.InputDialog;
import share.popular.dialog.LoadingDialog;
import share.popular.tools.ColorM;
import share.popular.tools.CommonAdapter;
import share.popular.tools.ListM;
import share.popular.tools.LogM;
import share.popular.tools.MachineM;
import share.popular.tools.RegexM;
import share.popular.tools.ToastM;
import share.popular.tools.ViewHolder;

/**
 * 我的话费券页面
 */
public class MyTelfareActivity extends BaseActivity {
	private TitleBarM tbTitle;
	private ListView lvMyTelfare;
	private TextView tvTelfareNone;

	private LoadingDialog loadingDialog;
	/**
	 * Null until the first fetch returns, and still null if that fetch throws; the handler's empty
	 * check then sees it that way.
	 */
	private List<TelephonefareLogVO> telfareLogList;
	private CommonAdapter<TelephonefareLogVO> telfareAdapter;
	/**
	 * This field and telfareId are set on the main thread by the claim dialog just before
	 * rnGetTelfareGrin starts. That runnable reads both, and the success branch of the handler
	 * matches telfareId to find the claimed row.
	 */
	private String mobileTelephone;
	private int telfareId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_telfare);
		init();
		initData();
	}

	/**
	 * 初始化页面控件
	 */
	@Override
	protected void init() {
		this.tbTitle = (TitleBarM) findViewById(R.id.tbm_Title);
		tbTitle.setTitleText("我的话费券");
		tbTitle.setLeftText("我的");
		tbTitle.setLeftBackImage(R.drawable.btn_back);
		tbTitle.setLeftBackImageSeleted(R.drawable.btn_back_pressed);
		// 标题栏左侧"返回"点击事件
		tbTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 加载后台数据
	 */
	@Override
	protected void initData() {
		// One dialog is kept and reused, so the runnable dismisses the same instance that was
		// shown here.
		if (this.loadingDialog == null) {
			this.loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.showDialog();
		new Thread(rnGetMyTelfare).start();
	}

	/**
	 * 消息处理器
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// rnGetMyTelfare posts message 0 in every outcome, so loading always ends with either
			// the empty text or the list.
			case 0:
				if (ListM.isNullOrNoData(telfareLogList)) {
					tvTelfareNone = (TextView) findViewById(R.id.tv_telfare_none);
					tvTelfareNone.setVisibility(View.VISIBLE);
				} else {
					lvMyTelfare = (ListView) findViewById(R.id.lv_my_telfare);
					lvMyTelfare.setVisibility(View.VISIBLE);
					// One color string is requested per record for the current list size, and each
					// row takes the entry at its position; for example, row 3 uses colorList[3].
					// The array is fixed when this adapter is built.
					final String[] colorList = ColorM
							.getColorList(telfareLogList.size());
					telfareAdapter = new CommonAdapter<TelephonefareLogVO>(
							MyTelfareActivity.this, R.layout.item_telfare,
							telfareLogList) {

						@Override
						public void convert(ViewHolder holder,
								final TelephonefareLogVO t) {
							holder.setText(R.id.tv_money, "¥" + t.getAmount())
									.setText(R.id.tv_type_name, t.getTypeName());
							RelativeLayout rlTelfare = holder.getView(R.id.rl_telfare);
							rlTelfare.setBackgroundColor(Color
									.parseColor(colorList[holder.getPosition()]));
							ButtonM btnGetState = holder
									.getView(R.id.btnm_get_state);
							// Only actflag 1 gets a clickable claim button. Flags 2 and 3 show a
							// disabled button with pending or done text; a reused row is enabled again.
							if (t.getActflag() == 1) {
								btnGetState.setText("立即领取");
								btnGetState.setEnabled(true);
								btnGetState.setTextColori(getResources().getColor(R.color.mainColor));
								btnGetState.setBackColor(Color.WHITE);
								btnGetState.setBackColorSelected(getResources().getColor(R.color.contentSelected));
								btnGetState
										.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												final InputDialog.Builder inputDialog = new InputDialog.Builder(
														MyTelfareActivity.this);
												inputDialog
														.setText(UserCache.userModel
																.getMobileTelephone());
												inputDialog.setTitle("输入充值的手机号");
												inputDialog
														.setInputType(InputType.TYPE_CLASS_PHONE);
												inputDialog.setDialogWidth(MachineM.getWidth(MyTelfareActivity.this));
												inputDialog
														.setOnClickListener(new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// An invalid number only shows a toast. The dialog
																// stays open, because dismiss is reached only on the
																// valid branch.
																if (RegexM
																		.isMobileTelephone(inputDialog
																				.getText()) == false) {
																	ToastM.showShort(
																					MyTelfareActivity.this
																							.getApplicationContext(),
																					"您输入的手机号不合法，请重新输入!");
																} else {
																	mobileTelephone = inputDialog
																			.getText();
																	// The id comes from this row's item t, so the coupon
																	// sent is the one whose button was tapped.
																	telfareId = t
																			.getId();
																	// 领取话费
																	new Thread(
																			rnGetTelfareGrin)
																			.start();
																	dialog.dismiss();
																}
															}
														});
												inputDialog.create().show();
											}
										});
							} else if (t.getActflag() == 2) {
								btnGetState.setBackColor(Color.WHITE);
								btnGetState.setText("待充值");
								btnGetState.setEnabled(false);
							} else if (t.getActflag() == 3) {
								btnGetState.setBackColor(Color.WHITE);
								btnGetState.setText("已充值");
								btnGetState.setEnabled(false);
							}
						}
					};
					lvMyTelfare.setAdapter(telfareAdapter);
				}
				break;
			case 1:
				// arg1 holds the service's return value, and 1 means success. Any other value
				// shows the failure toast, including the default 0 left when the call throws.
				if (msg.arg1 == 1) {
					ToastM.showLong(MyTelfareActivity.this, "话费领取成功!24小时之内即可到账,可在个人中心查看充值进度");
					// The claimed record is marked actflag 2 locally, so on redraw its button
					// becomes the disabled pending state without a new fetch. The loop can use
					// TelephonefareLog because every element is a TelephonefareLogVO.
					for (TelephonefareLog telfareLogModel : telfareLogList) {
						if (telfareId == telfareLogModel.getId()) {
							telfareLogModel.setActflag(2);
						}
					}
					telfareAdapter.notifyDataSetChanged();
				} else {
					ToastM.showLong(MyTelfareActivity.this, "话费领取失败，请稍后重试!");
				}
				break;
			}
		}
	};

	/**
	 * 获取用户话费领取记录
	 */
	Runnable rnGetMyTelfare = new Runnable() {
		public void run() {
			try {
				// This runs off the main thread, so it only stores the result; the views are
				// touched later in the handler.
				telfareLogList = TwentyService.CreateTwentyService()
						.getMyTelfaceLog();
			} catch (Exception e) {
				LogM.writeE("GetMyTelfare", e);
				return;
			} finally {
				// finally runs even after the catch returns, so the dialog closes and message 0 is
				// sent on failure too.
				loadingDialog.disMissDialog();
				handler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * 领取话费
	 */
	Runnable rnGetTelfareGrin = new Runnable() {
		public void run() {
			// what = 1 routes the reply to the claim branch of the handler.
			Message msg = new Message();
			msg.what = 1;
			try {
				msg.arg1 = TwentyService.CreateTwentyService().getTelfaceGain(
						telfareId, mobileTelephone);
			} catch (Exception e) {
				LogM.writeE("GetTelfareGrin", e);
				return;
			} finally {
				// The message is sent from finally even when the call throws; arg1 then stays 0
				// and the user sees the failure toast.
				handler.sendMessage(msg);
			}
		}
	};
}
