/*
 * Shows a paged, pull-to-refresh list of ValuationVO entries fetched through TwentyService, with a
 * search box and a like button and a comment panel for each row. Setup runs from
 * onActivityCreated, which finds views through the host activity and makes the first page-1
 * request. Every server call runs on a new Thread, and its result returns to the main thread
 * through the single handler: message 0 for a list page, 1 for a comment and 2 for a like. Row
 * actions share the vaVo field to tell the worker thread and the handler which entry is meant. The
 * fields pageIndex, honestCount and searchContent carry paging and query state between requests.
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
 * @functional 诚信车队
 */
@SuppressLint("ValidFragment")
public class HonestMotorCadeFragment extends Fragment {

    /**
     * Host activity, set in onActivityCreated and used for view lookups, toasts, preferences and
     * intents, so none of the code below may run before that callback.
     */
    private FragmentActivity mActivity;
    private PullToRefreshListView plvHonest = null;

    /**
     * 1-based page number sent with each list request; it is reset to 1 for a refresh or search,
     * raised by one for the next page and lowered again when that page fails.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * The one list the adapter shows. The shown code never replaces it and only changes its
     * contents, so the adapter built over it stays valid across refreshes.
     */
    private List<ValuationVO> honestList = new ArrayList<ValuationVO>();
    /**
     * Total entry count reported by the server for the current query. It is 0 until the first page
     * arrives, so an empty list counts as fully loaded and a scroll-to-end request stops with the
     * no-more-data toast.
     */
    private int honestCount = 0;

    private CommonAdapter<ValuationVO> honestAdapter = null;

    /**
     * Passed unchanged as the first argument of every list request.
     */
    private int type = 2;
    /**
     * Query text used by every list request, including pull-to-refresh and next-page loads. Only
     * the search button copies it from the box, so text typed but not searched has no effect.
     */
    private String searchContent = "";
    private EditText etSearch;
    private ButtonM btnSearch;
    private RelativeLayout rlComment;
    private EditText etComment;
    private ButtonM btnCommentSure;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; views are found later through the activity rather than
        // through this returned view.
        return inflater.inflate(R.layout.fragment_honest_motorcade, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // initView looks its views up through the activity, so it runs here, after this fragment's
        // view exists, rather than in onCreateView.
        initView();
    }

    /**
     * @functional 初始化
     */
    private void initView() {
        // A recreated view looks up its comment panel again on the first comment tap.
        rlComment = null;
        etSearch = (EditText) mActivity.findViewById(R.id.et_search_motorcade);
        btnSearch = (ButtonM) mActivity.findViewById(R.id.btnm_search_motorcade);
        btnSearch.setFillet(true);
        btnSearch.setTextSize(18);
        btnSearch.setTextColori(Color.WHITE);
        btnSearch.setBackColor(Color.rgb(0, 156, 255));
        btnSearch.setBackColorSelected(Color.rgb(0, 140, 229));
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before searching, a comment panel left open from a row is closed along with its
                // keyboard; rlComment is null until the first comment tap.
                if (rlComment != null) {
                    KeyBoardM.closeKeybord(etComment, mActivity);
                    rlComment.setVisibility(View.GONE);
                }
                // The text is trimmed, so a box holding only spaces searches with an empty query.
                searchContent = etSearch.getText().toString()
                        .trim();
                requestHonest(false);
            }
        });

        plvHonest = (PullToRefreshListView) mActivity.findViewById(R.id.lv_honest_motorcade);
        // When the view is rebuilt while this fragment keeps its adapter, the new list view gets
        // the existing adapter back; on first creation the adapter is null and message 0 builds
        // it.
        if (honestAdapter != null) {
            plvHonest.setAdapter(honestAdapter);
        }
        // 设置可以刷新的监听
        plvHonest.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            // Pulling down reloads page 1 with the stored searchContent and stamps the header with
            // the time of the pull.
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 更新刷新时间标识
                String label = DateUtils.formatDateTime(mActivity.getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 请求服务器
                requestHonest(false);
            }
        });

        // 上拉到底部的监听
        plvHonest.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            // Reaching the last row asks for the following page; requestHonest itself refuses once
            // every entry is loaded.
            @Override
            public void onLastItemVisible() {
                // 请求服务器
                requestHonest(true);
            }
        });
        
        plvHonest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // A missing preference counts as visitor, so row taps lead to the login screen
                // until the flag is stored as false.
                if ((Boolean) SharePreferencesM.get(mActivity, "isVistor", true)) {
                    ToastM.showShort(mActivity,
                            "请先登录");
                    Intent intent = new Intent(mActivity,
                            LoginActivity.class);
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(mActivity,
                            HonestDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Position 0 of the list view is the pull-to-refresh header row, so clicked
                    // position 1 is honestList index 0.
                    bundle.putSerializable("valuation", honestList.get(arg2 - 1));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                // This runs after either branch, so an open comment panel closes whenever a row is
                // tapped.
                if (rlComment != null) {
                    KeyBoardM.closeKeybord(etComment, mActivity);
                    rlComment.setVisibility(View.GONE);
                }
            }
            
        });
        
        // Loads page 1 as soon as the view is set up.
        requestHonest(false);
    }

    /**
     * @functional 请求诚信榜列表信息
     * @params isNextPage 是否请求下页数据
     */
    public void requestHonest(boolean isNextPage) {
        // Example: with honestCount 23 and pages of 10, 10 and 3 already loaded, the list holds 23
        // entries, so a further end-of-list call only shows the toast; with 20 loaded it asks for
        // page 3. A refresh or search always restarts at page 1.
        if (!isNextPage) {
            pageIndex = 1;
        } else {
            // 如果已经全部加载，则返回并提示
            if (honestList != null && honestList.size() == honestCount) {
                ToastM.showShort(mActivity, "没有更多数据");
                return;
            }
            // 请求下一页
            pageIndex++;
        }
        // The dialog is created once and reused by later requests; the worker thread dismisses it
        // in its finally block.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mActivity);
        }
        loadingDialog.showDialog();
        // Each request starts a fresh thread on the same runnable, which reads pageIndex,
        // searchContent and type at the moment it runs.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    private LoadingDialog loadingDialog;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String honestJsonString = "";
            try {
                // Sends the query type, search text, region and current paging values; the reply
                // string is parsed into PagingData whose objects are ValuationVO items.
                honestJsonString = TwentyService
                        .CreateTwentyService()
                        .getHonestList(
                                type,
                                searchContent,
                                GlobalVariable.Region, pageIndex, pageSize);
                // 转换基础信息
                PagingData pd = ConvertBllM.toPagingData(honestJsonString,
                        ValuationVO.class, true);
                // A non-empty error string in the parsed reply means no page was delivered; the
                // toast shows that error and no rows change.
                if (!StringManage.isEmpty(pd.getError())) {
                    ToastM.showShort(mActivity, pd.getError());
                    // A failed next page is asked for again on the next scroll.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }
                else {
                    // Each successful page replaces the stored total, so the end-of-list check
                    // compares against the size reported for the latest query.
                    honestCount = pd.getTotal();
                    // On page 1 the list is cleared before adding, so a refresh or new search
                    // replaces the rows. Later pages are appended. The list is changed on the
                    // main thread, where the list view reads it.
                    ListM.postPage(handler, honestList, (ValuationVO[]) pd.getObjects(), pageIndex == 1, honestAdapter);
                }
            } catch (Exception ex) {
                // Any exception from the call or the parsing is only logged, with no toast.
                LogM.writeE("GetHonest", ex);
                if (pageIndex > 1) {
                    pageIndex--;
                }
            } finally {
                // Message 0 is sent on every outcome, so the handler builds or refreshes the
                // adapter and ends the pull-to-refresh indicator even after a failure.
                handler.sendEmptyMessage(0);
                loadingDialog.disMissDialog();
            }
        }
    };

    Runnable rnComment = new Runnable() {

        @Override
        public void run() {
            // vaVo is set by a like or send tap before this thread starts; with none set, the
            // thread ends without sending a message.
            if (vaVo != null) {
                // arg1 stays 0 unless the server saved the comment.
                Message msg = handler.obtainMessage(1);
                try {
                    // The comment text is read from the panel's box at send time and sent with the
                    // user's login id, the entry's id and type, and the region.
                    msg.arg1 = TwentyService
                            .CreateTwentyService()
                            .honestComment(
                                    UserCache.userModel.getLoginId(),
                                    vaVo.getId(), vaVo.getType(),
                                    etComment.getText().toString(), GlobalVariable.Region);
                } catch (Exception ex) {
                    LogM.writeE("HonestComment", ex);
                } finally {
                    // Message 1 is sent whether or not the call threw. The panel closes and the
                    // count changes only when arg1 is 1.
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
                    // Only the entry id is sent; the result goes into arg1 for the handler.
                    msg.arg1 = TwentyService
                            .CreateTwentyService()
                            .honestZan(
                                    vaVo.getId());
                } catch (Exception ex) {
                    LogM.writeE("HonestZan", ex);
                } finally {
                    // Message 2 is sent whether or not the call threw; the like is shown
                    // locally only when arg1 is 1.
                    handler.sendMessage(msg);
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0: // 诚信榜列表
                        // The adapter is built on the first list message only; later messages just
                        // notify it.
                        if (honestAdapter == null) {
                            honestAdapter = new CommonAdapter<ValuationVO>(
                                    mActivity, R.layout.item_honest, honestList) {

                                @Override
                                public void convert(ViewHolder holder, ValuationVO t) {
                                    holder.setText(R.id.tv_title, t.getName())
                                            .setText(R.id.tv_content,
                                                    t.getContent())
                                            .setText(R.id.tv_time, t.getTime());
                                    ButtonM btnPraise = (ButtonM) holder
                                            .getView(R.id.btnm_praise);
                                    // A supportState of 1 marks a row this user already liked, so
                                    // 5 likes show as 已赞5 instead of 赞5.
                                    if (t.getSupportState() == 1) {
                                        btnPraise.setText("已赞" + t.getSupportNum());
                                    }
                                    else {
                                        btnPraise.setText("赞" + t.getSupportNum());
                                    }
                                    btnPraise
                                            .setTextColori(getResources()
                                                    .getColor(R.color.text));
                                    btnPraise.setTextColorSelected(getResources()
                                            .getColor(R.color.textSelected));
                                    // The button carries its row's entry, so the click handler
                                    // knows which entry was tapped even after row views are
                                    // recycled.
                                    btnPraise.setTag(t);
                                    btnPraise
                                            .setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View arg0) {
                                                    // Visitors, including users with no stored flag, are
                                                    // sent to log in and no like request is made.
                                                    if ((Boolean) SharePreferencesM
                                                            .get(mActivity,
                                                                    "isVistor",
                                                                    true)) {
                                                        ToastM.showShort(
                                                                mActivity,
                                                                "请先登录");
                                                        Intent intent = new Intent(
                                                                mActivity,
                                                                LoginActivity.class);
                                                        startActivity(intent);
                                                    }
                                                    else {
                                                        // vaVo is overwritten here before the like thread
                                                        // starts; messages 1 and 2 both read it later.
                                                        vaVo = (ValuationVO) arg0
                                                                .getTag();
                                                        // Rows already liked start no request, so repeated
                                                        // taps cannot like an entry twice from here.
                                                        if (vaVo
                                                                .getSupportState() != 1) {
                                                            new Thread(rnZan)
                                                                    .start();
                                                        }
                                                    }
                                                }
                                            });
                                    ButtonM btnComment = (ButtonM) holder
                                            .getView(R.id.btnm_comment);
                                    // Shows the current comment count after the label, for example
                                    // 评论3.
                                    btnComment.setText("评论" + t.getCommentNum());
                                    btnComment
                                            .setTextColori(getResources()
                                                    .getColor(R.color.text));
                                    btnComment.setTextColorSelected(getResources()
                                            .getColor(R.color.textSelected));
                                    btnComment.setTag(t);
                                    btnComment
                                            .setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(final View arg0) {
                                                    if ((Boolean) SharePreferencesM
                                                            .get(mActivity,
                                                                    "isVistor",
                                                                    true)) {
                                                        ToastM.showShort(
                                                                mActivity,
                                                                "请先登录");
                                                        Intent intent = new Intent(
                                                                mActivity,
                                                                LoginActivity.class);
                                                        startActivity(intent);
                                                    }
                                                    else {
                                                        // The panel and its send button are looked up and
                                                        // styled only on the first comment tap. One send
                                                        // listener then serves all rows and learns its row
                                                        // from the button's tag, which is set again on every
                                                        // tap below.
                                                        if (rlComment == null) {
                                                            rlComment = (RelativeLayout) mActivity
                                                                    .findViewById(R.id.rl_comment_motorcade);
                                                            etComment = (EditText) mActivity
                                                                    .findViewById(R.id.et_comment_motorcade);
                                                            btnCommentSure = (ButtonM) mActivity
                                                                    .findViewById(R.id.btnm_comment_motorcade);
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
                                                                            // An empty box is refused with a toast. Unlike the
                                                                            // search text, the comment is not trimmed, so a
                                                                            // comment of only spaces is sent.
                                                                            if (etComment
                                                                                    .getText()
                                                                                    .toString()
                                                                                    .equals("")) {
                                                                                ToastM.showShort(
                                                                                        mActivity,
                                                                                        "请输入评论内容!");
                                                                            }
                                                                            else {
                                                                                // The target comes from the send button's tag, not
                                                                                // from the earlier vaVo, so a like tapped while the
                                                                                // panel is open does not redirect the comment.
                                                                                vaVo = (ValuationVO) v
                                                                                        .getTag();
                                                                                new Thread(
                                                                                        rnComment)
                                                                                        .start();
                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                        // 评论对象为当前点击的条目
                                                        btnCommentSure
                                                                .setTag(arg0
                                                                        .getTag());
                                                        etComment
                                                                .requestFocus();
                                                        rlComment
                                                                .setVisibility(View.VISIBLE);
                                                        KeyBoardM
                                                                .openKeybord(
                                                                        etComment,
                                                                        mActivity);
                                                    }
                                                }
                                            });
                                }

                            };
                            plvHonest.setAdapter(honestAdapter);
                        }
                        // Runs for every list message, so the list view shows the rows applied to
                        // honestList.
                        honestAdapter.notifyDataSetChanged();
                        break;
                    case 1: // 评论
                        // A failed comment keeps the panel and its text for another try.
                        if (msg.arg1 != 1) {
                            ToastM.showShort(mActivity, "服务器连接异常,请检查您的网络...");
                            break;
                        }
                        // On success the keyboard and panel close, and the box is cleared for the
                        // next comment.
                        KeyBoardM.closeKeybord(etComment, mActivity);
                        etComment.setText("");
                        rlComment.setVisibility(View.GONE);
                        // vaVo is the row object taken from a button tag, so indexOf locates it in
                        // honestList. The count rises by one locally, for example from 3 to 4,
                        // without reloading the page.
                        honestList.get(honestList.indexOf(vaVo)).setCommentNum(
                                vaVo.getCommentNum() + 1);
                        honestAdapter.notifyDataSetChanged();
                        break;
                    case 2: // 点赞
                        // Any like result closes an open comment panel, whether the like succeeded
                        // or not.
                        if (rlComment != null) {
                            rlComment.setVisibility(View.GONE);
                            KeyBoardM.closeKeybord(etComment, mActivity);
                        }
                        if (msg.arg1 != 1) {
                            ToastM.showShort(mActivity, "服务器连接异常,请检查您的网络...");
                            break;
                        }
                        // Example: an entry with 4 likes gets 5 and supportState 1, so its button
                        // then reads 已赞5 and further taps send nothing.
                        int index = honestList.indexOf(vaVo);
                        honestList.get(index).setSupportNum(vaVo.getSupportNum() + 1);
                        honestList.get(index).setSupportState(1);
                        honestAdapter.notifyDataSetChanged();
                        break;
                }
            } catch (Exception ex) {
                LogM.writeE("GetHonest", ex);
            } finally {
                // Every message ends the pull-to-refresh state. An exception in any case is first
                // logged by the catch above.
                plvHonest.onRefreshComplete();
            }
        }

    };
    /**
     * Entry picked by the last like tap or comment send. It is written on the main thread and read
     * by rnZan, rnComment and the handling of messages 1 and 2.
     */
    ValuationVO vaVo;
};
