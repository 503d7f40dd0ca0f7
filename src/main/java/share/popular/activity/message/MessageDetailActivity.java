/*
 * Shows one published message with its contact details, then a list of related messages, using two
 * chained background requests to TwentyService. initData reads messageId, shows a loading dialog
 * and starts rnMessageDetail. That runnable stores the reply in messageDetail and posts what 0 to
 * handlerMessage. On what 0 the handler fills the views, inflates one of two contact stubs and
 * starts rnOtherMessage, which appends to otherMessageList and posts what 1. The handler then
 * shows the list, which setListViewHeight expands to full height inside the page's ScrollView. The
 * call and chat buttons act on messageDetail and log each use through LocalService.
 */
package share.popular.activity.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velberia.share_android_2.activitys.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import share.popular.activity.BaseActivity;
import share.popular.adapter.MessageListAdapter;
import share.popular.bean.vo.message.ListMessage;
import share.popular.bean.vo.message.ListMessageVO;
import share.popular.business.ConvertBllM;
import share.popular.business.LocalService;
import share.popular.business.TwentyService;
import share.popular.cache.GlobalVariable;
import share.popular.customcontrol.ButtonM;
import share.popular.customcontrol.TitleBarM;
import share.popular.dialog.LoadingDialog;
import share.popular.tools.CallM;
import share.popular.tools.ListM;
import share.popular.tools.LogM;
import share.popular.tools.ResourceM;
import share.popular.tools.ToastM;
import share.popular.tools.ViewHolder;

public class MessageDetailActivity extends BaseActivity {
	private TitleBarM tbTitle;
	private TextView tvContent;
	private TextView tvOperateTime;

	private ImageView ivCertification;// 认证图标
	private ImageView ivVip;

	private RelativeLayout rlOtherMessage;
	private ListView otherMessageListView = null;

	private ButtonM btnCall;
	private ButtonM btnQQ;

	private LoadingDialog loadingDialog;

	/**
	 * Defaults to 0 when the extra is absent; both requests and every log entry use it.
	 */
	private int messageId = 0;// 获取传过来的messageId

	/**
	 * Written on the worker thread and read on the main thread after message 0; it stays null if
	 * the request throws.
	 */
	private ListMessageVO messageDetail = null;// 单条信息

	/**
	 * rnOtherMessage appends to this list, and the adapter is built over this same list object.
	 */
	private List<ListMessage> otherMessageList = new ArrayList<ListMessage>();// 同类型其它信息
	/**
	 * Built only once, on the first what 1 message that arrives with a non-empty list.
	 */
	private MessageListAdapter otherMessageAdapter = null;// 同类型其它信息适配器
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_message_detail);
		this.init();
		this.initData();
	}

	@Override
	protected void init() {
		tbTitle = (TitleBarM) findViewById(R.id.tbm_Title);
		tbTitle.setLeftText("返回");
		tbTitle.setLeftBackImage(R.drawable.btn_back);
		tbTitle.setLeftBackImageSeleted(R.drawable.btn_back_pressed);
		tbTitle.setTitleText("信息详情");

		tbTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvContent = (TextView) findViewById(R.id.tv_content);
		tvOperateTime = (TextView) findViewById(R.id.tv_operate_time);
		ivCertification = (ImageView) findViewById(R.id.iv_certification);
		ivVip = (ImageView) findViewById(R.id.iv_vip);
		rlOtherMessage = (RelativeLayout) findViewById(R.id.rl_other_message);

		btnCall = (ButtonM) findViewById(R.id.btnm_call);
		btnCall.setBackColor(getResources().getColor(R.color.mainColor));
		btnCall.setTextColori(getResources().getColor(android.R.color.white));
		btnCall.setTextColorSelected(getResources().getColor(
				R.color.textSelected));
		// 拨打电话
		btnCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without a detail (its request failed) there is no number to call.
				if (messageDetail == null)
					return;
				CallM.callToNumberInDialog(MessageDetailActivity.this,
						messageDetail.getContactTel());
				// Logs the tap with an event key, a label, the region and the current messageId.
				LocalService.CreateLocalService().saveLogTrack(
						MessageDetailActivity.this,
						"message_detail_call",
						"拨打电话", GlobalVariable.Region,
						messageId);
			}
		});

		btnQQ = (ButtonM) findViewById(R.id.btnm_QQ);
		btnQQ.setBackColor(getResources().getColor(R.color.content));
		btnQQ.setTextColori(getResources().getColor(R.color.textSelected));
		btnQQ.setTextColorSelected(getResources().getColor(
				R.color.textSelected));
		// QQ交谈
		btnQQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// Builds a chat-app URI from the contact number; if no app can handle it,
					// startActivity throws and the catch shows a failure toast, so the log entry
					// is written only after a successful launch.
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin="
									+ messageDetail.getContactQQ())));
					LocalService.CreateLocalService().saveLogTrack(
							MessageDetailActivity.this,
							"message_detail_qq",
							"QQ交谈",
							GlobalVariable.Region,
							messageId);
				} catch (Exception e) {
					LogM.writeE("GetMessageDetail", e);
					ToastM.showShort(MessageDetailActivity.this, "QQ启动失败");
				}
			}
		});
	}

	@Override
	protected void initData() {
		// Read before the thread starts, because both runnables depend on it.
		messageId = getIntent().getIntExtra("messageId", 0);
		// 加载中dialog
		loadingDialog = new LoadingDialog(MessageDetailActivity.this);
		loadingDialog.showDialog();
		new Thread(rnMessageDetail).start();
	}

	/**
	 * 获取信息详情
	 */
	Runnable rnMessageDetail = new Runnable() {

		@Override
		public void run() {
			// what 0 marks the detail reply; the message is sent in finally so the handler always
			// runs and dismisses the dialog, even when the request fails.
			Message msg = new Message();
			try {
				msg.what = 0;
				messageDetail = TwentyService.CreateTwentyService()
						.getMessageDetail(messageId);
			} catch (Exception e) {
				LogM.writeE("GetMessageDetail", e);
			} finally {
				handlerMessage.sendMessage(msg);
			}
		}
	};

	/**
	 * 获取同类型其它信息
	 */
	Runnable rnOtherMessage = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				msg.what = 1;
				// The paged reply, requested with arguments 1 and 10, is converted to a
				// ListMessage array and every element is appended to the shared list.
				otherMessageList.addAll(Arrays
						.asList(((ListMessage[]) ConvertBllM
								.toPagingData(
										TwentyService.CreateTwentyService()
												.getOtherMessage(messageId, 1,
														10), ListMessage.class)
								.getObjects())));
			} catch (Exception e) {
				LogM.writeE("GetMessageDetail", e);
			} finally {
				// Sent even on failure, in which case the handler sees the list unchanged.
				handlerMessage.sendMessage(msg);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handlerMessage = new Handler() {

		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					// When the detail is null nothing is filled in, and the related-message
					// request is never started.
					if (messageDetail != null) {
						tvContent.setText(messageDetail.getContent());
						tvOperateTime.setText(messageDetail.getOperateTime());
						// Each badge becomes visible only for a value of exactly 1; any other
						// value keeps the layout's default visibility.
						if (messageDetail.getCertification() == 1) {
							ivCertification.setVisibility(View.VISIBLE);
						}

						if (messageDetail.getVip() == 1) {
							ivVip.setVisibility(View.VISIBLE);
						}

						// Source 1 inflates the short stub, which shows the nickname only; any
						// other value inflates the full user stub with company, address and grade.
						if (messageDetail.getPubSource() == 1) {
							ViewStub stub = (ViewStub) findViewById(R.id.vs_qq_info);
							stub.inflate();

							TextView tvContactQQ = (TextView) findViewById(R.id.tv_contact_qq);
							tvContactQQ.setText("昵称："
									+ messageDetail.getContact());
						} else {
							ViewStub stub = (ViewStub) findViewById(R.id.vs_user_info);
							stub.inflate();

							TextView tvContact = (TextView) findViewById(R.id.tv_contact);
							TextView tvCompany = (TextView) findViewById(R.id.tv_company);
							TextView tvAddress = (TextView) findViewById(R.id.tv_address);
							ImageView ivGradeScore = (ImageView) findViewById(R.id.iv_grade_score);
							// User type 0 is labelled company user, 1 is labelled vehicle-owner
							// user, and any other value is labelled affiliated fleet.
							if (messageDetail.getUserType() == 0) {
								tvContact.setText("昵称："
										+ messageDetail.getContact()
										+ "(公司用户)");
							} else if (messageDetail.getUserType() == 1) {
								tvContact.setText("昵称："
										+ messageDetail.getContact()
										+ "(车主用户)");
							} else {
								tvContact.setText("昵称："
										+ messageDetail.getContact()
										+ "(挂靠车队)");
							}

							tvCompany.setText("公司：" + messageDetail.getCompany());
							tvAddress.setText("地址："
									+ messageDetail.getCompanyAddress());
							// The drawable name is the grade file name with ".gif" removed, e.g.
							// "g3.gif" becomes "g3", and it is looked up among R.drawable.
							ivGradeScore.setBackgroundResource(ResourceM.getReSourceId(
									messageDetail.getGradeGif().replace(".gif",
											""), R.drawable.class));
						}

						// Started only here, so related messages are fetched only after a detail
						// has been shown.
						new Thread(rnOtherMessage).start();
					}
					break;
				case 1:
					// A null or empty list leaves the related-message section hidden.
					if (!ListM.isNullOrNoData(otherMessageList)) {
						rlOtherMessage.setVisibility(View.VISIBLE);
						otherMessageListView = (ListView) findViewById(R.id.lv_other_message);

						// This guard ensures the adapter, the height and the click listener are
						// each set only once.
						if (otherMessageAdapter == null) {
							otherMessageAdapter = new MessageListAdapter(
									MessageDetailActivity.this,
									R.layout.item_message, otherMessageList);
							otherMessageListView
									.setAdapter(otherMessageAdapter);
							
							//设置listView高度
							MessageDetailActivity.this.setListViewHeight();

							otherMessageListView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> arg0, View v,
												int arg2, long arg3) {
											// The code expects each row's tag to hold a ViewHolder
											// whose own tag holds that row's ListMessage.
											ViewHolder vh = (ViewHolder) v
													.getTag();

											final ListMessage messageModel = (ListMessage) vh
													.getTag();

											// Opens another detail screen for the chosen message
											// on top of this one.
											Intent itMessageDetail = new Intent(
													MessageDetailActivity.this,
													MessageDetailActivity.class);
											itMessageDetail
													.putExtra(
															"messageId",
															messageModel
																	.getMessageId());

											LocalService
													.CreateLocalService()
													.saveLogTrack(
															MessageDetailActivity.this,
															"message_detail",
															"信息详情",
															GlobalVariable.Region,
															messageModel
																	.getMessageId());
											MessageDetailActivity.this
													.startActivity(itMessageDetail);
										}
									});

							ScrollView slContent = (ScrollView) findViewById(R.id.sl_content);
							// Resets the ScrollView to its top after the list has been added and
							// resized.
							slContent.scrollTo(0, 0);
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				LogM.writeE("GetMessageDetail", e);
			} finally {
				// The dialog is dismissed after both the what 0 and the what 1 message.
				loadingDialog.disMissDialog();
			}
		}
	};
	
	/**
	 * 重新计算ListView的高度，解决ScrollView和ListView两个View都有滚动的时候，
	 * listview显示不全的问题
	 * 
	 */
	private void setListViewHeight() {

		// 获取ListView对应的Adapter
		ListAdapter listAdapter = otherMessageListView.getAdapter();
		// Nothing is resized when the ListView has no adapter.
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, otherMessageListView);
				// Each row is measured at the exact screen width with a zero height spec
				// (unspecified mode), so it reports its natural height.
				listItem.measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels,View.MeasureSpec.EXACTLY), 0); // 计算子项View 的宽高，
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = otherMessageListView.getLayoutParams();
			// The height is the sum of the rows plus one divider between each pair; three 120px
			// rows with 2px dividers give 360 + 2×2 = 364.
			params.height = totalHeight+ (otherMessageListView.getDividerHeight() * (listAdapter.getCount()-1)); // listView
																	// .getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)(params);
            // Sets 10-pixel margins on every side, applied together with the new height.
            mlp.setMargins(10, 10, 10, 10);
			otherMessageListView.setLayoutParams(params);
			
		}
	}
}
