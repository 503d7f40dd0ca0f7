/*
 * Shows a pull-to-refresh list of driver valuations that a worker thread loads page by page from
 * TwentyService, with search, refresh and scroll-to-end each going through requestHonest.
 * requestHonest sets pageIndex and starts the loading runnable, which parses the reply into
 * PagingData and posts message 0 to the handler, and the handler builds or refreshes the adapter
 * on the main thread. Like and comment buttons in each row store their item in the shared field
 * vaVo and start rnZan or rnComment, whose replies come back as messages 2 and 1 and update that
 * item's counts. pageIndex, searchContent and vaVo are written on the main thread and read later
 * by the worker threads.
 */
package share.popular.activity.honest;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velberia.control.util.StringManage;
import com.velberia.share_android_2.activitys.R;

import java.util.ArrayList;
import java.util.List;

import share.popular.activity.login.LoginActivity;
import share.popular.bean.common.PagingData;
import share.popular.bean.vo.honest.ValuationVO;
import share.popular.business.ConvertBllM;
import share.popular.business.TwentyService;
import share.popular.cache.GlobalVariable;
import share.popular.cache.UserCache;
import share.popular.customcontrol.ButtonM;
import share.popular.dialog.LoadingDialog;
import share.popular.tools.CommonAdapter;
import share.popular.tools.KeyBoardM;
import share.popular.tools.ListM;
import share.popular.tools.LogM;
import share.popular.tools.SharePreferencesM;
import share.popular.tools.ToastM;
import share.popular.tools.ViewHolder;

/**
 * 透明司机
 */
@SuppressLint("ValidFragment")
public class HonestDriverFragment extends Fragment {
	/**
	 * Every view in this class is looked up through the host activity, not through the fragment's
	 * own view.
	 */
	private FragmentActivity mActivity;
	private EditText etSearch;
	private ButtonM btnSearch;
	private PullToRefreshListView plvHonest = null;
	/**
	 * The 1-based page the worker thread asks for. For example, if loading page 3 fails it drops
	 * back to 2, so the next request asks for 3 again.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * The adapter wraps this same list instance, and the field is never reassigned, so pages must
	 * be merged into it in place.
	 */
	private List<ValuationVO> honestList = new ArrayList<ValuationVO>();
	/**
	 * The server's total item count, which stops next-page requests. With a total of 23 and a page
	 * size of 10, pages give 10, 10 and 3 items; after the third page, size 23 equals 23 and no
	 * more pages are requested. It starts at 0, so a next-page request before any load, with an
	 * empty list, also reports no more data.
	 */
	private int honestCount = 0;
	private CommonAdapter<ValuationVO> honestAdapter = null;
	private LoadingDialog loadingDialog;//进度条

	private EditText etComment;
	private ButtonM btnCommentSure;
	private RelativeLayout rlComment;
	/**
	 * Sent unchanged as the first argument of getHonestList.
	 */
	private int type = 1;
	/**
	 * Kept between requests, so refresh and next-page calls stay within the last search until
	 * search is tapped again.
	 */
	private String searchContent = "";
	/**
	 * The item the last like or comment tap acts on. A worker thread reads it, and handler cases 1
	 * and 2 find its row by indexOf. A second tap before the reply arrives replaces it.
	 */
	ValuationVO vaVo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The view is inflated without a parent.
		return inflater.inflate(R.layout.fragment_honest_driver, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Called here because the views are found through the activity, which must already hold
		// the inflated layout.
		mActivity = HonestDriverFragment.this.getActivity();
		initView();
	}

	private void initView() {
		// A recreated view looks up its comment panel again on the first comment tap.
		rlComment = null;
		etSearch = (EditText) mActivity.findViewById(R.id.et_search_driver);
		btnSearch = (ButtonM) mActivity.findViewById(R.id.btnm_search_driver);
		btnSearch.setFillet(true);
		btnSearch.setTextSize(18.0f);
		btnSearch.setTextColori(Color.WHITE);
		btnSearch.setBackColor(Color.rgb(0, 156, 255));
		btnSearch.setBackColorSelected(Color.rgb(0, 140, 229));
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment panel exists only after the first comment tap, so it is hidden only
				// if it was built.
				if (rlComment != null) {
					//关闭软键盘
					KeyBoardM.closeKeybord(etComment,mActivity);
					//隐藏评论面板
					rlComment.setVisibility(View.GONE);
				}
				// Stored before the request so the worker thread reads the new text, and the false
				// argument restarts at page 1.
				searchContent = etSearch.getText().toString().trim();
				requestHonest(false);
			}
		});

		plvHonest = (PullToRefreshListView) mActivity.findViewById(R.id.lv_honest_driver);
		// The adapter is a field that outlives a recreated view, so it is attached to the new list
		// view here. On first creation it is null, and message 0 builds it.
		if (honestAdapter != null) {
			plvHonest.setAdapter(honestAdapter);
		}
		plvHonest.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The refresh header shows the date and time of this pull.
				String label = DateUtils.formatDateTime(mActivity.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				requestHonest(false);// 请求取得最新数据
			}
		});
		plvHonest.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			public void onLastItemVisible() {
				requestHonest(true);// 请求取得更多数据
			}
		});
		plvHonest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The flag defaults to true, so with no stored value the user is treated as a
				// visitor and sent to login.
				if ((boolean) SharePreferencesM.get(mActivity, "isVistor",true)) {
					ToastM.showShort(mActivity, "请先登录");
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				} else {
					//跳转到查看评论页面
					Intent intent = new Intent(mActivity, HonestDetailActivity.class);
					Bundle bundle = new Bundle();
					// Click positions include the list's header row, so position 1 maps to
					// honestList index 0.
					bundle.putSerializable("valuation", honestList.get(arg2 - 1));
					intent.putExtras(bundle);
					startActivity(intent);
				}
				// The panel closes after any item tap, whether or not the user was sent to login.
				if (rlComment != null) {
					//关闭软键盘
					KeyBoardM.closeKeybord(etComment,mActivity);
					//隐藏评论面板
					rlComment.setVisibility(View.GONE);
				}
			}
		});
		// 请求服务器获取第一页数据
		requestHonest(false);
	}

	/**
	 *  请求列表数据（刷新或加载下一页）
	 */
	public void requestHonest(boolean isNextPage) {
		if (!isNextPage) {
			// 下拉刷新
			pageIndex = 1;
		} else {
			// The list is never null here; this compares the loaded item count with the server
			// total.
			if (honestList != null&& honestList.size() == honestCount) {
				ToastM.showShort(mActivity, "没有更多数据");
				return;
			}
			// 上拉加载
			pageIndex = pageIndex + 1;
		}
		// One dialog is created and reused for every request.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(mActivity);
		}
		loadingDialog.showDialog();
		// The network call runs off the main thread; each call to this method starts a new thread.
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 *  获取透明司机列表（线程）
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// pageIndex and searchContent are read when the thread runs, not when the request
				// was made.
				String honestJsonString = TwentyService.CreateTwentyService().getHonestList(type,searchContent,GlobalVariable.Region, pageIndex, pageSize);// 获取列表Json
				PagingData pd = ConvertBllM.toPagingData(honestJsonString, ValuationVO.class, true);
				if (!StringManage.isEmpty(pd.getError())) {
					ToastM.showShort(mActivity, pd.getError());
					// A failed next page is asked for again on the next scroll.
					if (pageIndex > 1) {
						pageIndex--;
					}
				} else {
					// The total is recorded for the stop check in requestHonest.
					honestCount = pd.getTotal();
					// Page 1 replaces the list, while later pages append. This relies on refresh
					// having reset pageIndex to 1 before the thread starts. The list is changed on
					// the main thread, where the list view reads it.
					ListM.postPage(handler, honestList, (ValuationVO[]) pd.getObjects(), pageIndex == 1, honestAdapter);
				}
			} catch (Exception e) {
				LogM.writeE("GetHonest", e);
				if (pageIndex > 1) {
					pageIndex--;
				}
			} finally {
				// This posts message 0 on every path, including errors and exceptions, so the main
				// thread always ends the refresh indicator. List changes posted above reach the view
				// only through that message.
				handler.sendEmptyMessage(0);
				loadingDialog.disMissDialog();
			}
		}
	};

	/**
	 * Sends the logged-in user's id, the selected item's id and type, and the panel text; the
	 * reply arrives as message 1.
	 */
	Runnable rnComment = new Runnable() {
		@Override
		public void run() {
			// With no selected item nothing is sent, so the handler gets no message.
			if (vaVo != null) {
				// arg1 stays 0 unless the server saved the comment.
				Message msg = handler.obtainMessage(1);
				try {
					msg.arg1 = TwentyService.CreateTwentyService().honestComment(UserCache.userModel.getLoginId(),vaVo.getId(), vaVo.getType(),etComment.getText().toString(), GlobalVariable.Region);// 我要评论
				} catch (Exception e) {
					LogM.writeE("HonestComment", e);
				} finally {
					handler.sendMessage(msg);
				}
			}
		}
	};
	
	/**
	 * Sends a like for the selected item's id; the reply arrives as message 2.
	 */
	Runnable rnZan = new Runnable() {
		@Override
		public void run() {
			if (vaVo != null) {
				// arg1 stays 0 unless the server saved the like.
				Message msg = handler.obtainMessage(2);
				try {
					msg.arg1 = TwentyService.CreateTwentyService().honestZan(vaVo.getId());// 我要点赞
				} catch (Exception e) {
					LogM.writeE("HonestZan", e);
				} finally {
					handler.sendMessage(msg);
				}
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Message codes: 0 means the list was loaded, 1 means a comment was sent, and 2 means a
		// like was sent; for 1 and 2, arg1 is 1 when the server saved it. The finally block ends the
		// refresh indicator for all three codes.
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					// The adapter is built on the first completed load and wraps honestList
					// itself.
					if (honestAdapter == null) {
						honestAdapter = new CommonAdapter<ValuationVO>(mActivity,R.layout.item_honest, honestList) {
							@Override
							public void convert(ViewHolder holder, final ValuationVO t) {
								holder.setText(R.id.tv_title, t.getName()).setText(R.id.tv_content, t.getContent()).setText(R.id.tv_time,t.getTime());
								ButtonM btnPraise=(ButtonM) holder.getView(R.id.btnm_praise);
								// A support state of 1 marks an item the user already liked; for
								// example, state 1 with 5 likes reads "已赞5", and any other state
								// reads "赞5".
								if(t.getSupportState()==1)
								{
									btnPraise.setText("已赞"+t.getSupportNum());
								}
								else
								{
									btnPraise.setText("赞"+t.getSupportNum());
								}
								btnPraise.setTextColori(getResources().getColor(R.color.text));
								btnPraise.setTextColorSelected(getResources().getColor(R.color.textSelected));
								// Rows are recycled, so the tag is reset on each bind, and the
								// click handler reads its item from the tag.
								btnPraise.setTag(t);
								btnPraise.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										if ((boolean) SharePreferencesM.get(mActivity, "isVistor",true)) {
											ToastM.showShort(mActivity, "请先登录");
											Intent intent = new Intent(mActivity,LoginActivity.class);
											startActivity(intent);
										} else {
											vaVo = (ValuationVO)v.getTag();
											// Items already in state 1 send no new like.
											if(vaVo.getSupportState()!=1)
											{
												new Thread(rnZan).start();
											}
										}
									}
								});
								ButtonM btnComment=(ButtonM) holder.getView(R.id.btnm_comment);
								btnComment.setText("评论"+t.getCommentNum());
								btnComment.setTextColori(getResources().getColor(R.color.text));
								btnComment.setTextColorSelected(getResources().getColor(R.color.textSelected));
								btnComment.setTag(t);
								btnComment.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										if ((boolean) SharePreferencesM.get(mActivity, "isVistor",true)) {
											ToastM.showShort(mActivity, "请先登录");
											Intent intent = new Intent(mActivity,LoginActivity.class);
											startActivity(intent);
										} else {
											// The panel and its confirm listener are set up once.
											// The confirm button takes its item from its tag,
											// which is reset on every comment tap.
											if (rlComment == null) {
												rlComment = (RelativeLayout) mActivity.findViewById(R.id.rl_comment_driver);
												etComment = (EditText) mActivity.findViewById(R.id.et_comment_driver);
												btnCommentSure =(ButtonM) mActivity.findViewById(R.id.btnm_comment_driver);
												btnCommentSure.setFillet(true);
												btnCommentSure.setTextSize(18.0f);
												btnCommentSure.setTextColori(Color.WHITE);
												btnCommentSure.setBackColor(Color.rgb(0, 156, 255));
												btnCommentSure.setBackColorSelected(Color.rgb(0, 140, 229));
												btnCommentSure.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// Only exactly empty text is rejected; text of
														// spaces is sent.
														if (etComment.getText().toString().equals("")) {
															ToastM.showShort(mActivity,"请输入评论内容!");
														} 
														else 
														{
															// v is the confirm button here, so its tag is the
															// item of the last comment tap.
															vaVo = (ValuationVO)v.getTag();
															new Thread(rnComment).start();
														}
													}
												});
											}
											btnCommentSure.setTag(v.getTag());
											etComment.requestFocus();
											rlComment.setVisibility(View.VISIBLE);
											//弹出软键盘
											KeyBoardM.openKeybord(etComment, mActivity);
										}
									}
								});
							}
						};
						plvHonest.setAdapter(honestAdapter);
					}
					honestAdapter.notifyDataSetChanged();
					break;
				case 1:
					// A failed comment keeps the panel and its text for another try.
					if (msg.arg1 != 1) {
						ToastM.showShort(mActivity, "服务器连接异常,请检查您的网络...");
						break;
					}
					//关闭软键盘
					KeyBoardM.closeKeybord(etComment,mActivity);
					etComment.setText("");
					//隐藏评论面板
					rlComment.setVisibility(View.GONE);
					// The new count is the item's count plus one, for example 4 becomes 5.
					honestList.get(honestList.indexOf(vaVo)).setCommentNum(vaVo.getCommentNum() + 1);
					honestAdapter.notifyDataSetChanged();
					break;
				case 2:
					// A like reply also closes an open comment panel, whatever the result.
					if (rlComment != null) {
						//关闭软键盘
						KeyBoardM.closeKeybord(etComment,mActivity);
						//隐藏评论面板
						rlComment.setVisibility(View.GONE);
					}
					if (msg.arg1 != 1) {
						ToastM.showShort(mActivity, "服务器连接异常,请检查您的网络...");
						break;
					}
					// Marks the row liked and raises its count by one, for example 7 becomes 7 + 1
					// = 8.
					int index=honestList.indexOf(vaVo);
					honestList.get(index).setSupportNum(vaVo.getSupportNum() + 1);
					honestList.get(index).setSupportState(1);
					honestAdapter.notifyDataSetChanged();
					break;
				}
			} catch (Exception e) {
				LogM.writeE("GetHonest", e);
			} finally {
				// Ends the pull-to-refresh indicator after every message code, including ones that
				// failed or threw.
				plvHonest.onRefreshComplete();
			}
		}
	};
}
