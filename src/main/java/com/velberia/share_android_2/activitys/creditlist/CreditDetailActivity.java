/*
 * Shows one review and pages through the comments attached to it. The title, content, support
 * count and back-button label come from the launching intent's extras. onCreate shows progress and
 * starts CreditCommentsLoadTask. loadComments then asks CreditService for the first page or the
 * next page, depending on whether comments is empty, and posts a status code to handler. Scrolling
 * to the bottom and stopping starts another load unless every comment is already loaded or a load
 * is still running. Going back returns the list position and support count to the calling screen
 * through resultIntent.
 */
package com.velberia.share_android_2.activitys.creditlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velberia.share_android_2.activitys.R;
import com.velberia.share_android_2.backstage.customs.adapter.CommentAdapter;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handler.credit.CreditDetailHandler;
import com.velberia.share_android_2.backstage.thread.credit.CreditCommentsLoadTask;
import com.velberia.share_android_2.backstage.thread.credit.CreditLikeTask;
import com.velberia.share_android_2.business.model.credit.CreditResult;
import com.velberia.share_android_2.business.service.credit.CreditService;

import java.util.ArrayList;
import java.util.List;

/**
 * 点评详情界面
 */
public class CreditDetailActivity extends AbstractActivity implements OnScrollListener
{
    
    public Button backButton;
    
    public ListView listView;
    
    public CommentAdapter commentAdapter;
    
    public TextView emptyView;
    
    public Button goodButton, commentButton, sendCommentButton;
    
    public EditText commentInput;
    
    public LinearLayout commentLayout;
    
    /**
     * Raw list whose size decides both which page loadComments requests and whether scrolling
     * loads more.
     */
    public List comments = new ArrayList();
    
    /**
     * Latest server result, and its page data supplies the next page number, the page size and the
     * total count.
     */
    public CreditResult creditResult;
    
    /**
     * Held so a scroll cannot start a second load while this thread is still alive.
     */
    public CreditCommentsLoadTask loadMoreTask;
    
    public CreditDetailHandler handler = new CreditDetailHandler(this);
    
    public View loadMoreView;
    
    public Button loadMoreButton;
    
    public ProgressBar loadMoreProgress;
    
    public int lastVisibleIndex;
    
    /**
     * If it is already non-null when going back, its existing extras are kept and only
     * listPosition is rewritten.
     */
    public Intent resultIntent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_detail);
        initViews();
        
        // 开启进度条
        stopped = false;
        progressDialog.show(this);
        
        // 开启线程
        new CreditCommentsLoadTask(this).start();
    }
    
    public void initViews()
    {
        // 根据id找到按钮以及列表
        backButton = (Button) findViewById(R.id.bt_back);
        listView = (ListView) findViewById(R.id.lv_credit_list);
        commentLayout = (LinearLayout) findViewById(R.id.ll_credit_comment);
        commentInput = (EditText) findViewById(R.id.ed_credit_comment);
        
        TextView creditTitle = (TextView) findViewById(R.id.tv_credit_title);
        TextView creditContent = (TextView) findViewById(R.id.tv_credit_content);
        goodButton = (Button) findViewById(R.id.bt_good);
        commentButton = (Button) findViewById(R.id.bt_comment);
        
        creditTitle.setText(getIntent().getStringExtra("title"));
        creditContent.setText(getIntent().getStringExtra("content"));
        goodButton.setText(getIntent().getStringExtra("surports"));
        
        emptyView = (TextView) findViewById(R.id.tv_credit_list_no_data);
        
        sendCommentButton = (Button) findViewById(R.id.bt_credit_send_comment);
        
        backButton.setText(getIntent().getStringExtra("titleLastText"));
        
        // 给发送评论注册监听器
        sendCommentButton.setOnClickListener(new SendCommentOnClickListener(this));
        
        commentAdapter = new CommentAdapter(this);
        
        // The footer is inflated without a parent so it can be attached to the list later.
        loadMoreView = this.getLayoutInflater().inflate(R.layout.share_message_load_more, null);
        loadMoreButton = (Button) loadMoreView.findViewById(R.id.bt_list_view_more_data);
        loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.pb_list_view_more_data_bar);
        // The progress bar inside the footer must not react to taps, unlike the load-more button
        // next to it.
        loadMoreProgress.setClickable(false);
        
        listView.setOnScrollListener(this);
        loadMoreButton.setOnClickListener(new LoadMoreOnClickListener(this));
    }
    
    public void loadComments()
    {
        // 取点评id并创建服务
        int creditId = getIntent().getIntExtra("id", 0);
        CreditService creditService = new CreditService(this);
        // 如果点评信息列表为空
        if (comments.size() == 0)
        {
            // 取第一页评论
            creditResult = creditService
                    .getCredits(sharedPrefs.getString("loginUserId", ""),
                            des.decrypt(sharedPrefs.getString("loginPassword", "")),
                            10, 1, "", 0, creditId);
            // 发送handler
            handler.sendEmptyMessage(creditResult.getStatus());
        }
        // 列表中如果已经有其他消息
        else
        {
            // 取页号
            int currentPage = creditResult.getPage().getPageNo() + 1;
            // 取消息列表
            creditResult = creditService.getCredits(sharedPrefs.getString("loginUserId", ""),
                    des.decrypt(sharedPrefs.getString("loginPassword", "")),
                    creditResult.getPage().getPageSize(), currentPage, "", 0, creditId);
            // 取消息列表成功
            if (creditResult.getStatus() == 1000)
            {
                handler.sendEmptyMessage(1601);
            }
            else
            {
                handler.sendEmptyMessage(creditResult.getStatus());
            }
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // 定义返回的意图，用于携带参数返回
        if (resultIntent == null)
        {
            // On the first back press the list position and support count are copied from the
            // launching intent, each defaulting to 0.
            resultIntent = new Intent();
            // 将列表中的位置(用于更新)，服务器点赞数返回到上一层
            resultIntent.putExtra("listPosition", getIntent().getIntExtra("listPosition", 0));
            resultIntent.putExtra("surportNum", getIntent().getIntExtra("surportNum", 0));
        }
        else
        {
            resultIntent.putExtra("listPosition", getIntent().getIntExtra("listPosition", 0));
        }
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // gets no data.
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }
    
    public void onClick(View v)
    {
        // 取按钮id
        int btId = v.getId();
        switch (btId)
        {
            // 退出按钮
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.bt_good:
                // 开启进度条
                stopped = false;
                // Like requests follow the same pattern as loads: clear stopped, show progress,
                // then start the thread.
                progressDialog.show(this);
                
                // 开启线程
                new CreditLikeTask(this).start();
                break;
            case R.id.bt_comment:
                // The hidden comment bar is shown and focused before the soft keyboard is
                // requested, so typing goes into commentInput.
                commentLayout.setVisibility(View.VISIBLE);
                // 获取焦点
                commentInput.requestFocus();
                // 弹出输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(commentInput, 0);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Index of the last row on screen, e.g. first visible 5 with 6 visible rows gives 10.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // 如果滚动列表触底并且列表静止
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == commentAdapter.getCount()
                && (loadMoreTask == null || !loadMoreTask.isAlive()))
        {
            // 如果滚动列表装载的所有详情点评数据请求装载完成
            if (creditResult.getPage().getTotalCount() - comments.size() == 0)
            {
                // 提示所有数据加载完成
                Toast.makeText(this, R.string.progress_bar_more_data_all, Toast.LENGTH_LONG).show();
            }
            else
            {
                // 更改加载更多列表页面状态
                loadMoreProgress.setVisibility(View.VISIBLE);
                loadMoreButton.setVisibility(View.GONE);
                
                // 开启进度条
                stopped = false;
                // 开启线程
                loadMoreTask = new CreditCommentsLoadTask(this);
                loadMoreTask.start();
            }
        }
    }
}
