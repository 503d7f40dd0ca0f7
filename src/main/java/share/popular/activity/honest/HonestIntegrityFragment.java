/*
 * Shows a paged, pull-to-refresh list of ValuationVO reviews loaded from TwentyService, with
 * search, like and comment actions. The network calls run on new threads through the runnable,
 * rnComment and rnZan fields, and each posts its result to the handler by message code: 0 rebinds
 * the list, 1 finishes a comment and 2 finishes a like. The UI thread and those threads share the
 * fields pageIndex, searchContent, honestList and vaVo, so the page or chosen item must be set
 * before a thread starts. Visitors (the isVistor preference, true by default) are sent to
 * LoginActivity instead of opening details, liking or commenting.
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

@SuppressLint("ValidFragment")
public class HonestIntegrityFragment extends Fragment {
	/**
	 * Host activity, set in onActivityCreated. Every view here, including the list, the search box
	 * and the comment panel, is looked up through its findViewById rather than through the
	 * fragment's own root view.
	 */
	private FragmentActivity mActivity;
	private EditText etSearch;
	private ButtonM btnSearch;
	private PullToRefreshListView plvHonest = null;
	/**
	 * 1-based page number sent with each list request. It is reset to 1 for a fresh load, raised
	 * by one for each next page and lowered again when that page fails.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	// 视图展示的集合
	private List<ValuationVO> honestList = new ArrayList<ValuationVO>();
	// 点评返回总数
	private int honestCount = 0;
	// 点评adapter
	private CommonAdapter<ValuationVO> honestAdapter = null;
	// 进度条
	private LoadingDialog loadingDialog;
	/**
	 * Fixed list type passed as the first argument of getHonestList.
	 */
	private int type = 4;
	private String searchContent = "";
	/**
	 * Item chosen by the latest like or comment tap. rnZan and rnComment read it on their threads,
	 * and the handler finds it in honestList with indexOf when the result arrives.
	 */
	ValuationVO vaVo;
	private RelativeLayout rlComment;
	private EditText etComment;
	private ButtonM btnCommentSure;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_honest_integrity, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// initView resolves its views through mActivity.findViewById, so it runs here, once the
		// activity and its view hierarchy exist.
		initView();
	}

	private void initView() {
		// A recreated view looks up its comment panel again on the first comment tap.
		rlComment = null;
		etSearch = (EditText) mActivity.findViewById(R.id.et_search_integrity);
		btnSearch = (ButtonM) mActivity.findViewById(R.id.btnm_search_integrity);
		btnSearch.setFillet(true);
		btnSearch.setTextSize(18f);
		btnSearch.setTextColori(Color.WHITE);
		btnSearch.setBackColor(Color.rgb(0, 156, 255));
		btnSearch.setBackColorSelected(Color.rgb(0, 140, 229));
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (rlComment != null) {
					KeyBoardM.closeKeybord(etComment, mActivity);
					rlComment.setVisibility(View.GONE);
				}
				// The trimmed text is kept in a field because the background runnable reads it
				// when it builds the request. Passing false restarts at page 1.
				searchContent = etSearch.getText().toString().trim();
				requestHonest(false);
			}
		});
		plvHonest = (PullToRefreshListView) mActivity
				.findViewById(R.id.lv_honest_integrity);
		// On a recreated view the existing adapter, with the rows already loaded, is bound again.
		// On first creation the adapter stays null until message 0 builds it.
		if (honestAdapter != null) {
			plvHonest.setAdapter(honestAdapter);
		}
		plvHonest
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								mActivity.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Reloads page 1 with the last searched text, not with whatever is typed
						// in the box now.
						requestHonest(false);
					}
				});
		plvHonest
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Reaching the end asks for the next page. requestHonest refuses once
						// every row is loaded.
						requestHonest(true);
					}
				});
		plvHonest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A missing preference counts as a visitor, because the default is true.
				Boolean isVistor = (Boolean) SharePreferencesM.get(
						mActivity, "isVistor", true);
				if (isVistor) {
					ToastM.showShort(mActivity, "请先登录");
					Intent intent = new Intent(mActivity,
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivity,
							HonestDetailActivity.class);
					Bundle bundle = new Bundle();
					// The list position is shifted by one, so position 1 maps to honestList index
					// 0.
					bundle.putSerializable("valuation",
							honestList.get(arg2 - 1));
					intent.putExtras(bundle);
					startActivity(intent);
				}
				if (rlComment != null) {
					KeyBoardM.closeKeybord(etComment, mActivity);
					rlComment.setVisibility(View.GONE);
				}
			}
		}); 
		// First load: page 1 with an empty search.
		requestHonest(false);
	}

	// 获取点评列表
	public void requestHonest(boolean isNextPage) {
		if (!isNextPage) {
			pageIndex = 1;
		} else {
			// Example: with a total of 23 and pageSize 10, pages 1 to 3 fill 23 rows, so a fourth
			// scroll only shows the toast. An empty list with a total of 0 stops the same way.
			if (honestList != null && honestList.size() == honestCount) {
				ToastM.showShort(mActivity, "没有更多数据");
				return;
			}
			pageIndex++;
		}
		// One dialog is created lazily and reused for every request.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(mActivity);
		}
		loadingDialog.showDialog();
		// The runnable reads pageIndex and searchContent as they are when it runs.
		Thread thread = new Thread(runnable);
		thread.start();

	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				String honestJsonString = TwentyService.CreateTwentyService()
						.getHonestList(type,searchContent, GlobalVariable.Region, pageIndex,
								pageSize);
				PagingData pd = ConvertBllM.toPagingData(honestJsonString, ValuationVO.class, true);
				if (!StringManage.isEmpty(pd.getError())) {
					ToastM.showShort(mActivity, pd.getError());
					// A failed next page is asked for again on the next scroll.
					if (pageIndex > 1)
						pageIndex--;
					return;
				}
				// The total is kept for the next-page check in requestHonest.
				honestCount = pd.getTotal();
				// Page 1 replaces the list, as after a search or pull-down. Later pages are
				// appended to it, on the main thread, where the list view reads the list.
				ListM.postPage(handler, honestList, (ValuationVO[]) pd.getObjects(), pageIndex == 1, honestAdapter);
			} catch (Exception e) {
				LogM.writeE("GetHonest", e);
				if (pageIndex > 1)
					pageIndex--;
			} finally {
				// Message 0 is sent on success, error and exception alike, so the adapter is
				// refreshed and the pull indicator is stopped every time.
				handler.sendEmptyMessage(0);
				loadingDialog.disMissDialog();
			}

		}
	};
	
	Runnable rnComment = new Runnable() {
		@Override
		public void run() {
			if (vaVo != null) {
				// arg1 stays 0 unless the server saved the comment.
				Message msg = handler.obtainMessage(1);
				try {
					// The comment text is read from etComment on this thread, together with the
					// logged-in user's id and the item's id and type.
					msg.arg1 = TwentyService.CreateTwentyService()
							.honestComment(UserCache.userModel.getLoginId(),vaVo.getId(),vaVo.getType(),etComment.getText().toString(),GlobalVariable.Region);
				} catch (Exception e) {
					LogM.writeE("HonestComment", e);
					return;
				}finally{
					// The finally block posts message 1 whenever vaVo is set, whether or not the
					// call threw. Only when arg1 is 1 does the handler clear the panel and raise that
					// item's comment count.
					handler.sendMessage(msg);
				}
			}
		}
	};
	
	Runnable rnZan = new Runnable() {
		@Override
		public void run() {
			if (vaVo != null) {
				// arg1 stays 0 unless the server saved the like.
				Message msg = handler.obtainMessage(2);
				try {
					msg.arg1 = TwentyService.CreateTwentyService()
							.honestZan(vaVo.getId());
				} catch (Exception e) {
					LogM.writeE("HonestZan", e);
					return;
				}finally{
					handler.sendMessage(msg);
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					if (honestAdapter == null) {
						// Built lazily over honestList itself, so rows change only when that list
						// changes and notifyDataSetChanged is called.
						honestAdapter = new CommonAdapter<ValuationVO>(mActivity,
								R.layout.item_honest, honestList) {

							@Override
							public void convert(ViewHolder holder, final ValuationVO t) {
								holder.setText(R.id.tv_title, t.getName())
										.setText(R.id.tv_content, t.getContent()).setText(R.id.tv_time, t.getTime());
								
								// 点赞
								ButtonM btnPraise = (ButtonM) holder.getView(R.id.btnm_praise);
								// Example: a supportNum of 4 shows "已赞4" once liked and "赞4"
								// otherwise.
								if (t.getSupportState()==1) {
									btnPraise.setText("已赞"+t.getSupportNum());
								}else {
									btnPraise.setText("赞"+t.getSupportNum());
								}
								btnPraise.setTextColori(HonestIntegrityFragment.this.getResources().getColor(R.color.text));
								btnPraise.setTextColorSelected(HonestIntegrityFragment.this.getResources().getColor(R.color.textSelected));
								// The tag carries this row's item, so the click handler acts on
								// the right item even after the row view is reused.
								btnPraise.setTag(t);
								btnPraise.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										Boolean isVistor = (Boolean) SharePreferencesM.get(
												mActivity, "isVistor", true);
										if (isVistor) {
											ToastM.showShort(mActivity, "请先登录");
											Intent intent = new Intent(mActivity,
													LoginActivity.class);
											startActivity(intent);
										}else {
											vaVo = (ValuationVO)arg0.getTag();
											// An item already liked starts no request.
											if (vaVo.getSupportState() != 1) {
												new Thread(rnZan).start();
											}
										}
									}
								});
								// 评论
								ButtonM btnComment = (ButtonM) holder.getView(R.id.btnm_comment);
								btnComment.setText("评论"+t.getCommentNum());
								btnComment.setTextColori(HonestIntegrityFragment.this.getResources().getColor(R.color.text));
								btnComment.setTextColorSelected(HonestIntegrityFragment.this.getResources().getColor(R.color.textSelected));
								btnComment.setTag(t);
								btnComment.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										Boolean isVistor = (Boolean) SharePreferencesM.get(
												mActivity, "isVistor", true);
										if (isVistor) {
											ToastM.showShort(mActivity, "请先登录");
											Intent intent = new Intent(mActivity,
													LoginActivity.class);
											startActivity(intent);
										}else {
											// The panel and its submit listener are set up only
											// once. Later taps only retarget the submit button.
											if (rlComment == null) {
												rlComment = (RelativeLayout) mActivity.findViewById(R.id.rl_comment_integrity);
												etComment = (EditText) mActivity.findViewById(R.id.et_comment_integrity);
												btnCommentSure = (ButtonM) mActivity.findViewById(R.id.btnm_comment_integrity);
												btnCommentSure.setFillet(true);
												btnCommentSure.setTextSize(18f);
												btnCommentSure.setTextColori(Color.WHITE);
												btnCommentSure.setBackColor(Color.rgb(0, 156, 255));
												btnCommentSure.setBackColorSelected(Color.rgb(0, 140, 229));
												btnCommentSure.setOnClickListener(new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														// Only an exactly empty text is refused. Text made
														// only of spaces is sent.
														if (etComment.getText().toString().equals("")) {
															ToastM.showShort(mActivity, "请输入评论内容!");
														}else {
															// The tag was set to the tapped row's item when the
															// panel was opened.
															vaVo = (ValuationVO)v.getTag();
															new Thread(rnComment).start();
														}
													}
												});
											}
											// 提交按钮指向当前点击的点评
											btnCommentSure.setTag(arg0.getTag());
											// Focusing the field before showing the panel lets the
											// keyboard open on it.
											etComment.requestFocus();
											rlComment.setVisibility(View.VISIBLE);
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
					KeyBoardM.closeKeybord(etComment, mActivity);
					etComment.setText("");
					rlComment.setVisibility(View.GONE);
					// Example: commentNum 2 becomes 3, and the button then reads "评论3".
					honestList.get(honestList.indexOf(vaVo)).setCommentNum(vaVo.getCommentNum()+1);
					
					honestAdapter.notifyDataSetChanged();
					break;
				case 2:
					// A like result closes any open comment panel, whether or not the like
					// succeeded.
					if (rlComment != null) {
						KeyBoardM.closeKeybord(etComment, mActivity);
						rlComment.setVisibility(View.GONE);
					}
					if (msg.arg1 != 1) {
						ToastM.showShort(mActivity, "服务器连接异常,请检查您的网络...");
						break;
					}
					// Example: on success a supportNum of 4 becomes 5 with state 1, so the button
					// changes from "赞4" to "已赞5".
					int index = honestList.indexOf(vaVo);
					honestList.get(index).setSupportNum(vaVo.getSupportNum()+1);
					honestList.get(index).setSupportState(1);
					
					honestAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				LogM.writeE("GetHonest", e);
			} finally {
				// Runs after every message, including comment and like results, not only after
				// list loads.
				plvHonest.onRefreshComplete();
			}

		}
	};
}
