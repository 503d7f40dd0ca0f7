/*
 * Shows a searchable, paged list of valuation items, with pull-to-refresh, loading of the next
 * page when the last row becomes visible, and praise and comment buttons on each row. Each network
 * call runs on a new background thread through one of three runnables, and its result reaches the
 * main thread through one handler: message 0 rebinds the list, 1 reports a comment and 2 reports a
 * praise. The list fetch reads the shared fields pageIndex, searchContent and type, which
 * requestHonest and the search button set before the thread starts. Praise and comment both act on
 * the shared field vaVo, which the button handlers set just before their thread starts. Row taps,
 * praise and comment check the stored visitor flag first and send visitors to the login screen
 * instead.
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
public class HonestCompanyFragment extends Fragment {

	/**
	 * Cached in onActivityCreated; every view lookup and toast goes through it, so nothing here
	 * may run before that callback.
	 */
	private FragmentActivity mActivity;

	private EditText etSearch;
	private ButtonM btnSearch;
	private PullToRefreshListView plvHonest = null;
	/**
	 * One-based page number sent with each list request; reset to 1 for a fresh load and raised by
	 * one for each next page.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Rows shown by the adapter; the same list instance is handed to the adapter, so it is changed
	 * in place and never replaced.
	 */
	private List<ValuationVO> honestList = new ArrayList<ValuationVO>();
	/**
	 * Total row count reported by the server, used to decide whether another page exists.
	 */
	private int honestCount = 0;
	private CommonAdapter<ValuationVO> honestAdapter = null;

	/**
	 * Sent unchanged as the first argument of every list request.
	 */
	private int type = 3;
	/**
	 * Only the search button sets this, so refresh and next-page requests reuse the last searched
	 * text.
	 */
	private String searchContent = "";
	private LoadingDialog loadingDialog;

	private RelativeLayout rlComment;
	private EditText etComment;
	private ButtonM btnCommentSure;
	/**
	 * Item targeted by the latest praise or comment tap, shared by rnZan, rnComment and handler
	 * cases 1 and 2.
	 */
	ValuationVO vaVo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_honest_company, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		initView();
	}

	private void initView()
	{
		// Views are found through the activity, which works because the fragment layout is already
		// attached when onActivityCreated runs. A recreated view looks up its comment panel again on
		// the first comment tap.
		rlComment = null;
		etSearch = (EditText) mActivity.findViewById(R.id.et_search_company);
		
		btnSearch = (ButtonM) mActivity.findViewById(R.id.btnm_search_company);		
		btnSearch.setFillet(true);
		btnSearch.setTextSize(18);
		btnSearch.setTextColori(Color.WHITE);
		btnSearch.setBackColor(Color.rgb(0, 156, 255));
		btnSearch.setBackColorSelected(Color.rgb(0, 140, 229));
		
		btnSearch.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v)
			{
				// The comment panel is created lazily on the first comment tap, so it may still be
				// null here.
				if(rlComment!=null){
					KeyBoardM.closeKeybord(etComment, mActivity);
					rlComment.setVisibility(View.GONE);
				}
				
				searchContent = etSearch.getText().toString().trim();
				requestHonest(false);
			}
		});
		
		plvHonest = (PullToRefreshListView) mActivity.findViewById(R.id.lv_honest_company);
		// The adapter outlives a recreated view, so it is put back on the new list view; on the
		// very first creation it is still null and the handler builds it.
		if (honestAdapter != null) {
			plvHonest.setAdapter(honestAdapter);
		}
		
		plvHonest.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				String label = DateUtils.formatDateTime(
						mActivity.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull always reloads from page 1 with the current search text.
				requestHonest(false);
			}
		});
		
		plvHonest.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible()
			{
				// Fires each time the end of the list is reached; requestHonest itself stops when
				// every row is already loaded.
				requestHonest(true);
			}
		});
		
		plvHonest.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{	
				// The flag defaults to true, so a missing preference is treated as a visitor and
				// sent to login.
				if ((Boolean)SharePreferencesM.get(mActivity, "isVistor",true)) {
					ToastM.showShort(mActivity,"请先登录");
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivity, HonestDetailActivity.class);
					Bundle bundle = new Bundle();
					// Positions are offset by one leading row of the pull-to-refresh list, so
					// tapping the first data row (position 1) sends honestList index 0.
					bundle.putSerializable("valuation",honestList.get(position - 1));
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
				if(rlComment!=null){
					KeyBoardM.closeKeybord(etComment, mActivity);
					rlComment.setVisibility(View.GONE);	
				}				
			}
		});
		
		// Starts the first load as soon as the views are wired.
		requestHonest(false);
	}
	
	/**
	 * Sets pageIndex and starts the shared runnable; a fresh load resets to page 1, a next page
	 * first checks that more rows exist.
	 */
	public void requestHonest(boolean isNextPage)
	{
		if (!isNextPage) {
			pageIndex = 1;
		} else {
			// With 25 total and 20 loaded, pageIndex goes from 2 to 3; with 20 of 20, or 0 of 0
			// before any success, the toast shows and nothing is requested.
			if (honestList != null && honestList.size() == honestCount) {
				ToastM.showShort(mActivity, "没有更多数据");
				return;
			}

			pageIndex++;
		}

		// One dialog is reused across requests.
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(mActivity);

		loadingDialog.showDialog();
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Fetches the page named by pageIndex, then hands the rows to the main thread; every path ends
	 * by posting message 0 and closing the dialog.
	 */
	Runnable runnable = new Runnable(){
		@Override
		public void run()
		{
			try {
				String honestJsonString = TwentyService.CreateTwentyService()
						.getHonestList(type, searchContent,
								GlobalVariable.Region, pageIndex, pageSize);

				PagingData pagingData = ConvertBllM.toPagingData(
						honestJsonString, ValuationVO.class, true);

				// A non-empty error text marks a failed fetch; the toast shows it and the current
				// list stays as it is.
				if (!pagingData.getError().equals("")) {
					ToastM.showShort(mActivity, pagingData.getError());
					// A failed next page is asked for again on the next scroll.
					if (pageIndex > 1) {
						pageIndex--;
					}
				} else {
					// Stored on each success so the next-page check compares against the latest
					// total.
					honestCount = pagingData.getTotal();

					// Page 1 replaces the list and later pages append. The clear happens only
					// after the new data arrives, so old rows stay visible while loading. The list
					// is changed on the main thread, where the list view reads it, and its adapter
					// is told at once.
					ListM.postPage(handler, honestList, (ValuationVO[]) pagingData.getObjects(), pageIndex == 1, honestAdapter);
				}
			} catch (Exception e) {
				// On an exception the page number is also rolled back, for example from 3 to 2, so
				// the next scroll asks for page 3 again.
				LogM.writeE("GetHonest", e);
				if (pageIndex > 1) {
					pageIndex--;
				}
			} finally {
				// 发送消息 重新绑定
				handler.sendEmptyMessage(0);
				// Message 0 is sent even after a failure, so the handler always ends the
				// pull-to-refresh indicator.
				loadingDialog.disMissDialog();
			}
		}
	};
	
	/**
	 * Sends the comment panel's text for vaVo; the server result goes in arg1 of message 1.
	 */
	Runnable rnComment = new Runnable()
	{
		@Override
		public void run()
		{
			if (vaVo != null) {
				// arg1 stays 0 unless the server saved the comment.
				Message msg = handler.obtainMessage(1);
				try {
					msg.arg1 = TwentyService.CreateTwentyService().honestComment(UserCache.userModel.getLoginId(), vaVo.getId(),
									vaVo.getType(), etComment.getText().toString(),
									GlobalVariable.Region);
				} catch (Exception e) {
					LogM.writeE("HonestComment",e);
				} finally {
					handler.sendMessage(msg);
				}
			}
		}
	};

	/**
	 * Sends a praise for vaVo; the server result goes in arg1 of message 2.
	 */
	Runnable rnZan = new Runnable()
	{
		@Override
		public void run()
		{
			if (vaVo != null) {
				// arg1 stays 0 unless the server saved the like.
				Message msg = handler.obtainMessage(2);
				try {
					msg.arg1 = TwentyService.CreateTwentyService().honestZan(vaVo.getId());
				} catch (Exception e) {
					LogM.writeE("HonestZan",e);
				} finally {
					handler.sendMessage(msg);
				}
			}
		}
	};

	/**
	 * Runs on the main thread; each case updates views or honestList, and the finally block ends
	 * the refresh indicator for every message type.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					// The adapter is built on the first rebind and kept for the fragment's
					// lifetime; later rebinds only notify it.
					if (honestAdapter == null) {
						honestAdapter = new CommonAdapter<ValuationVO>(
								mActivity, R.layout.item_honest, honestList) {
							@Override
							public void convert(ViewHolder holder,
									ValuationVO item) {
								holder.setText(R.id.tv_title, item.getName())
										.setText(R.id.tv_content,
												item.getContent())
										.setText(R.id.tv_time, item.getTime());

								ButtonM btnPraise = (ButtonM) holder
										.getView(R.id.btnm_praise);

								// A support state of 1 shows the praised label with the count, any
								// other state the plain label with the count.
								if (item.getSupportState() == 1) {
									btnPraise.setText("已赞"
											+ item.getSupportNum());
								} else {
									btnPraise
											.setText("赞" + item.getSupportNum());
								}

								btnPraise.setTextColori(getResources()
										.getColor(R.color.text));
								btnPraise.setTextColorSelected(getResources()
										.getColor(R.color.textSelected));
								// Each button carries its row's item in its tag, so the shared
								// click logic knows which item was tapped even when row views are
								// reused.
								btnPraise.setTag(item);
								btnPraise
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {

												if ((Boolean) SharePreferencesM
														.get(mActivity,
																"isVistor", true)) {
													ToastM.showShort(mActivity,
															"请先登录");
													Intent intent = new Intent(
															mActivity,
															LoginActivity.class);
													startActivity(intent);
												} else {
													vaVo = (ValuationVO) view
															.getTag();

													// Already praised items start no request, so
													// repeated taps cannot count twice.
													if (vaVo.getSupportState() != 1) {
														Thread thread = new Thread(
																rnZan);
														thread.start();
													}
												}
											}
										});

								ButtonM btnComment = (ButtonM) holder
										.getView(R.id.btnm_comment);
								btnComment
										.setText("评论" + item.getCommentNum());
								btnComment.setTextColori(getResources()
										.getColor(R.color.text));
								btnComment.setTextColorSelected(getResources()
										.getColor(R.color.textSelected));
								btnComment.setTag(item);
								btnComment
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												
												if ((Boolean) SharePreferencesM
														.get(mActivity,
																"isVistor", true)) {
													ToastM.showShort(mActivity,
															"请先登录");
													Intent intent = new Intent(
															mActivity,
															LoginActivity.class);
													startActivity(intent);
												} else {
													
													// The panel and its confirm button are looked up and
													// styled once; later taps reuse them and only change
													// the tag.
													if (rlComment == null) {
														rlComment = (RelativeLayout) mActivity
																.findViewById(R.id.rl_comment_company);
														etComment = (EditText) mActivity
																.findViewById(R.id.et_comment_company);
														btnCommentSure = (ButtonM) mActivity
																.findViewById(R.id.btnm_comment_company);
														btnCommentSure
																.setFillet(true);
														btnCommentSure
																.setTextSize(18);
														btnCommentSure
																.setTextColori(Color.WHITE);
														btnCommentSure
																.setBackColor(Color
																		.rgb(0,
																				156,
																				255));
														btnCommentSure
																.setBackColorSelected(Color
																		.rgb(0,
																				140,
																				229));

														btnCommentSure
																.setOnClickListener(new View.OnClickListener() {
																	@Override
																	public void onClick(
																			View v) {
																		// Empty text is rejected before any thread starts;
																		// text of spaces only is still sent.
																		if (etComment
																				.getText()
																				.toString()
																				.equals("")) {
																			ToastM.showShort(
																					mActivity,
																					"请输入评论内容!");
																		} else {
																			// Reads the item put in the tag by the latest
																			// comment tap, so one listener serves every row.
																			vaVo = (ValuationVO) v.getTag();

																			Thread thread = new Thread(
																					rnComment);
																			thread.start();
																		}
																	}
																});
													}

													// the comment target is the item whose button was tapped
													btnCommentSure
															.setTag(view
																	.getTag());
													// Focus and the keyboard go to the shared comment
													// field, which keeps any text typed earlier.
													etComment.requestFocus();
													rlComment
															.setVisibility(View.VISIBLE);
													KeyBoardM.openKeybord(
															etComment,mActivity);
												}
											}
										});
							}
						};
						plvHonest.setAdapter(honestAdapter);
					}

					// Runs on every rebind, new adapter or not, so rows added by the fetch appear.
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
					// The count is raised locally by one, for example from 4 to 5, instead of
					// reloading the page.
					honestList.get(honestList.indexOf(vaVo)).setCommentNum(vaVo.getCommentNum() + 1);
					honestAdapter.notifyDataSetChanged();
					break;
				case 2:
					// Any open comment panel is closed on a praise result, whether it succeeded or
					// not.
					if(rlComment!=null){
						KeyBoardM.closeKeybord(etComment, mActivity);
						rlComment.setVisibility(View.GONE);
					}					
					if (msg.arg1 != 1) {
						ToastM.showShort(mActivity, "服务器连接异常,请检查您的网络...");
						break;
					}
					
					// The praise count and state are updated locally after the server saved the
					// praise, without reloading the list.
					int index = honestList.indexOf(vaVo);
					honestList.get(index).setSupportNum(vaVo.getSupportNum() + 1);
					honestList.get(index).setSupportState(1);
					honestAdapter.notifyDataSetChanged();
					break;
				}
			} catch (Exception e) {
				LogM.writeE("GetHonest", e);
			} finally {
				// Called for every message, including comment and praise results, and after
				// exceptions.
				plvHonest.onRefreshComplete();
			}
		}
	};
}
