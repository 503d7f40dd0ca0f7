/*
 * Lists the reviews of one category, whose code comes from the creditType extra, and loads them
 * page by page. onCreate shows progress and starts CreditListLoadTask. loadCredits asks for page 1
 * of size 10 when there is no result yet, and for the following page otherwise. It posts the
 * returned status to handler. Scrolling to the bottom and stopping loads more until the total
 * count is reached. When the list reaches 501 rows the footer is removed. onActivityResult copies
 * a changed support count back from the detail screen into the matching list item. The search
 * button starts CreditSearchTask instead.
 */
package com.velberia.share_android_2.activitys.creditlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.velberia.share_android_2.backstage.customs.adapter.CreditListAdapter;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handler.credit.CreditListHandler;
import com.velberia.share_android_2.backstage.thread.credit.CreditListLoadTask;
import com.velberia.share_android_2.backstage.thread.credit.CreditSearchTask;
import com.velberia.share_android_2.business.model.credit.CreditItem;
import com.velberia.share_android_2.business.model.credit.CreditResult;
import com.velberia.share_android_2.business.service.credit.CreditService;

import java.util.List;

/**
 * 点评各分类界面
 */
public class CreditListDetailActivity extends AbstractActivity implements OnScrollListener
{
    
    public TextView titleView;
    
    public EditText searchInput;
    
    public Button searchButton;
    
    public ListView listView;
    
    public CreditListAdapter creditAdapter;
    
    public CreditResult creditResult;
    
    public CreditListLoadTask loadMoreTask;
    
    public CreditListHandler handler = new CreditListHandler(this);
    
    public View loadMoreView;
    
    public Button loadMoreButton;
    
    public ProgressBar loadMoreProgress;
    
    public LinearLayout commentLayout;
    
    public EditText commentInput;
    
    public Button sendCommentButton;
    
    /**
     * Raw list of CreditItem objects, indexed by the list position returned from the detail
     * screen.
     */
    public List credits;
    
    /**
     * onActivityResult acts only on results that carry this request code.
     */
    public int requestCode = 110;
    
    /**
     * onScroll compares the row count to this value plus one, i.e. 500 items plus the footer row.
     */
    public int scrollThreshold = 500;
    
    public int lastVisibleIndex;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_list_detail);
        initViews();
        
        // 开启进度条
        progressDialog.show(this);
        stopped = false;
        
        // 开启线程
        new CreditListLoadTask(this).start();
    }
    
    public void initViews()
    {
        titleView = (TextView) findViewById(R.id.tv_credit_title);
        searchInput = (EditText) findViewById(R.id.ed_credit_search);
        searchButton = (Button) findViewById(R.id.bt_credit_search);
        listView = (ListView) findViewById(R.id.lv_credit_list);
        
        listView.setOnScrollListener(this);
        loadMoreView = this.getLayoutInflater().inflate(R.layout.share_message_load_more, null);
        loadMoreButton = (Button) loadMoreView.findViewById(R.id.bt_list_view_more_data);
        loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.pb_list_view_more_data_bar);
        loadMoreProgress.setClickable(false);
        
        commentLayout = (LinearLayout) findViewById(R.id.ll_credit_comment);
        commentInput = (EditText) findViewById(R.id.ed_credit_comment);
        sendCommentButton = (Button) findViewById(R.id.bt_credit_send_comment);
        
        searchInput.clearFocus();
        searchInput.setEnabled(true);
        
        listView.setOnItemClickListener(new CreditsClickEventListener(this));
        loadMoreButton.setOnClickListener(new LoadMoreClickEventListener(this));
        
        // One listener instance is shared by the list, the search field and the search button.
        HideCommentViewTouchListener hideCommentView = new HideCommentViewTouchListener(this);
        listView.setOnTouchListener(hideCommentView);
        searchInput.setOnTouchListener(hideCommentView);
        searchButton.setOnTouchListener(hideCommentView);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 如果是从点评详情界面返回
        if (resultCode == RESULT_OK && requestCode == this.requestCode)
        {
            // 取返回参数
            int resultCreditListPosition = data.getIntExtra("listPosition", 0);
            int surportNum = data.getIntExtra("surportNum", 0);
            // The item is rewritten only when the count changed. For example, if position 3 shows
            // 5 and the detail screen returns 6, the count becomes 6, support state becomes 1 and
            // the adapter is redrawn.
            if (((CreditItem) credits.get(resultCreditListPosition)).getSupportNum() != surportNum)
            {
                ((CreditItem) credits.get(resultCreditListPosition)).setSupportNum(surportNum);
                ((CreditItem) credits.get(resultCreditListPosition)).setSupportState(1);
                creditAdapter.notifyDataSetChanged();
            }
        }
    }
    
    public void loadCredits()
    {
        CreditService creditService = new CreditService(this);
        // 取点评类型
        int creditType = getIntent().getIntExtra("creditType", 0);
        // 已有结果则加载下一页
        if (creditResult != null)
        {
            // 取页号
            int currentPage = creditResult.getPage().getPageNo() + 1;
            // 取消息列表
            creditResult = creditService.getCredits(sharedPrefs.getString("loginUserId", ""),
                    des.decrypt(sharedPrefs.getString("loginPassword", "")),
                    creditResult.getPage().getPageSize(), currentPage, "", creditType, 0);
        }
        // 首次加载第一页
        else
        {
            // First request uses page size 10 and page 1, passing the category code and 0 in the
            // position where the detail screen passes a review id.
            creditResult = creditService.getCredits(sharedPrefs.getString("loginUserId", ""),
                    des.decrypt(sharedPrefs.getString("loginPassword", "")),
                    10, 1, "", creditType, 0);
        }
        // Both first and later pages post the raw status, unlike the detail screen, which remaps
        // success on later pages.
        handler.sendEmptyMessage(creditResult.getStatus());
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
            case R.id.bt_credit_search:
                // 开启进度条
                stopped = false;
                progressDialog.show(this);
                // 开启搜索线程
                new CreditSearchTask(this).start();
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // The title is read from the intent on every resume, not only at creation.
        titleView.setText(getIntent().getStringExtra("titleText"));
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // For example, first visible 490 with 11 visible rows gives 500.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        // 达到最大条数时移除加载更多并提示
        if (totalItemCount == scrollThreshold + 1)
        {
            listView.removeFooterView(loadMoreView);
            Toast.makeText(this, R.string.progress_bar_more_data_all, Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // 如果滚动列表触底并且列表静止
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == creditAdapter.getCount()
                && (loadMoreTask == null || !loadMoreTask.isAlive()))
        {
            // 如果滚动列表装载的所有详情点评数据请求装载完成
            if (creditResult.getPage().getTotalCount() - credits.size() == 0)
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
                loadMoreTask = new CreditListLoadTask(this);
                loadMoreTask.start();
            }
        }
    }
}
