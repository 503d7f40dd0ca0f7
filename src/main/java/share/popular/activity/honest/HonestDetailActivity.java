/*
 * Shows one reputation entry passed in the intent as "valuation", with its name, content, praise
 * and comment counts and its comment list. onCreate binds the views in init, then initData fills
 * them and starts a worker thread that loads the comments. The praise and comment taps start other
 * runnables that call TwentyService off the UI thread. Each runnable reports to the shared handler
 * by message code, and the handler updates the views and the counts stored on the shared valuation
 * object.
 */
package share.popular.activity.honest;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velberia.share_android_2.activitys.R;

import java.util.List;

import share.popular.activity.BaseActivity;
import share.popular.bean.honest.Valuation;
import share.popular.bean.vo.honest.ValuationVO;
import share.popular.business.TwentyService;
import share.popular.cache.GlobalVariable;
import share.popular.cache.UserCache;
import share.popular.customcontrol.ButtonM;
import share.popular.customcontrol.TitleBarM;
import share.popular.tools.CommonAdapter;
import share.popular.tools.ListM;
import share.popular.tools.LogM;
import share.popular.tools.ToastM;
import share.popular.tools.ViewHolder;

/**
 * 信誉评论明细界面
 */
public class HonestDetailActivity extends BaseActivity {

	private TitleBarM tbTitle;						//自定义标题
	private ButtonM btnPraise;						//赞
    private ButtonM btnComment;						//评论
    private TextView tvTitle;						//标题
    private TextView tvContent;						//文章内容
    private ListView lvComment;						//评论列表
    private RelativeLayout rlComment;				//评论窗口
    private EditText etComment;						//评论内容
    private ButtonM btnCommentSure;					//评论确定按钮
    /**
     * Built once, on the first list load that returns rows; it stays null while no comments have
     * arrived.
     */
    private CommonAdapter<Valuation> commentAdapter;
    /**
     * Read from the intent in initData; when it is null, nothing is filled in and no listener or
     * thread is set up.
     */
    private ValuationVO valuation;
    /**
     * Written on the worker thread before the message 0 is sent, so the handler reads it only
     * after the load has finished or failed.
     */
    private List<Valuation> valuationList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_honest_detail);
		// init must run first, because initData writes to the views it looks up.
		init();
		initData();
	}

	@Override
	protected void init() {
		tbTitle = (TitleBarM)findViewById(R.id.tbm_Title);
		tbTitle.setLeftText("信誉榜");
		tbTitle.setLeftBackImage(R.drawable.btn_back);
		tbTitle.setLeftBackImageSeleted(R.drawable.btn_back_pressed);
		tbTitle.setTitleText("信誉评论");
		tbTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvContent = (TextView)findViewById(R.id.tv_content);
		btnPraise = (ButtonM)findViewById(R.id.btnm_praise);
		btnComment = (ButtonM)findViewById(R.id.btnm_comment);
		lvComment = (ListView)findViewById(R.id.lv_honest_comment);
	}

	@Override
	protected void initData() {
		valuation = (ValuationVO)getIntent().getSerializableExtra("valuation");
		if(valuation!=null){
			tvTitle.setText(valuation.getName());
			tvContent.setText(valuation.getContent());
			// A support state of 1 means the entry is already praised, so a count of 5 shows "已赞5"
			// rather than "赞5".
			if(valuation.getSupportState()==1){
				btnPraise.setText("已赞"+valuation.getSupportNum());
			}else{
				btnPraise.setText("赞"+valuation.getSupportNum());
			}
			btnPraise.setTextColori(getResources().getColor(R.color.text));
			btnPraise.setTextColorSelected(getResources().getColor(R.color.textSelected));
			btnPraise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Once the state is 1, taps send nothing.
					if(valuation.getSupportState()!=1){
						new Thread(rnZan).start();
					}
				}
			});
			btnComment.setText("评论"+valuation.getCommentNum());
			btnComment.setTextColori(getResources().getColor(R.color.text));
			btnComment.setTextColorSelected(getResources().getColor(R.color.textSelected));
			btnComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The comment panel views are looked up and wired on the first tap only; later
					// taps reuse them.
					if(rlComment==null){
						rlComment = (RelativeLayout)findViewById(R.id.rl_comment);
						etComment = (EditText)findViewById(R.id.et_comment);
						btnCommentSure = (ButtonM)findViewById(R.id.btnm_comment_sure);
						btnCommentSure.setFillet(true);
						btnCommentSure.setTextSize(18);
						btnCommentSure.setTextColori(Color.WHITE);
						btnCommentSure.setBackColor(Color.rgb(0x00, 0x9c, 0xff));
						btnCommentSure.setBackColorSelected(Color.rgb(0x00, 0x8c, 0xe5));
						btnCommentSure.setTag(arg0.getTag());
						btnCommentSure.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only an exactly empty string is refused; text made of spaces is
								// sent as it is.
								if(etComment.getText().toString().equals("")){
									ToastM.showShort(HonestDetailActivity.this, "请输入评论内容!");
								}else{
									new Thread(rnComment).start();
								}
							}
						});
					}
					// Each tap focuses the input and shows the panel again, keeping any text left
					// from before.
					etComment.requestFocus();
					rlComment.setVisibility(View.VISIBLE);
				}
			});
			// The comment list is loaded here only, when the screen opens.
			new Thread(rnGetCommentList).start();
		}
	}
	
	/**
	 * 获取评论列表
	 */
	Runnable rnGetCommentList = new Runnable(){
		public void run() {
			if(valuation!=null){
				try {
					// On an exception the list keeps its previous value, which is null on the
					// first load, so case 0 shows nothing.
					valuationList = TwentyService.CreateTwentyService().getHonestCommentList(valuation.getId());
				} catch (Exception ex) {
					LogM.writeE("GetCommentList", ex);
				}finally{
					// Sent in finally so the handler hears back whether or not the load succeeded.
					handler.sendEmptyMessage(0);
				}
			}
		}
	};
	
	/**
	 * 评论
	 */
	Runnable rnComment = new Runnable(){
		public void run() {
			if(valuation!=null){
				// arg1 stays 0 unless the server saved the comment.
				Message msg = handler.obtainMessage(1);
				try {
					// The service gets the user's login id, the entry id and type, the typed text
					// and the region, and its int result becomes arg1.
					msg.arg1 = TwentyService.CreateTwentyService().honestComment(UserCache.userModel.getLoginId(),
							valuation.getId(), valuation.getType(),
							etComment.getText().toString(), GlobalVariable.Region);
				} catch (Exception ex) {
					LogM.writeE("HonestComment", ex);
				}finally{
					// This is sent even when the call threw; the panel is closed and the count
					// raised only when arg1 is 1.
					handler.sendMessage(msg);
				}
			}
		}
	};
	
	/**
	 * 赞
	 */
	Runnable rnZan = new Runnable(){
		public void run() {
			if(valuation!=null){
				// arg1 stays 0 unless the server saved the praise.
				Message msg = handler.obtainMessage(2);
				try {
					// The int returned by the service becomes arg1, and 1 counts as success.
					msg.arg1 = TwentyService.CreateTwentyService().honestZan(valuation.getId());
				} catch (Exception ex) {
					LogM.writeE("HonestZan", ex);
				}finally{
					// This is sent even when the call threw; the label turns to praised only when
					// arg1 is 1.
					handler.sendMessage(msg);
				}
			}
		}
	};
	
	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there. The
	 * worker threads change views only by sending it 0 (list loaded), 1 (comment sent) or 2
	 * (praise sent); for 1 and 2, arg1 is 1 when the server saved it.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
				    // With a null or empty list, or an adapter that already exists, the ListView
				    // is left as it is.
				    if(!ListM.isNullOrNoData(valuationList) && commentAdapter==null){
			        	commentAdapter = new CommonAdapter<Valuation>(HonestDetailActivity.this, R.layout.item_honest_comment, valuationList) {
			    			@Override
			    			public void convert(ViewHolder holder, Valuation t) {
			    				holder.setText(R.id.tv_comment_name, t.getUserLoginId())
			    								.setText(R.id.tv_comment_content, t.getContent())
			    								.setText(R.id.tv_comment_time, t.getTime());
			    			}
			    		};
			    		lvComment.setAdapter(commentAdapter);
			    		// Runs after setAdapter, because the height is computed from the adapter's
			    		// rows.
			    		setListViewHeight();
			        }
					break;
				case 1:
					// A failed comment keeps the panel and its text for another try.
					if(msg.arg1!=1){
						ToastM.showShort(HonestDetailActivity.this, "服务器连接异常,请检查您的网络...");
						break;
					}
					etComment.setText("");
					rlComment.setVisibility(View.GONE);
					valuation.setCommentNum(valuation.getCommentNum()+1);
					btnComment.setText("评论"+valuation.getCommentNum());
					break;
				case 2:
					// A praise reply also hides the comment panel if it was ever opened.
					if(rlComment!=null){
						rlComment.setVisibility(View.GONE);
					}
					if(msg.arg1!=1){
						ToastM.showShort(HonestDetailActivity.this, "服务器连接异常,请检查您的网络...");
						break;
					}
					// The label adds one to the stored support count without changing that count,
					// so 5 shows "已赞6".
					btnPraise.setText("已赞"+(valuation.getSupportNum()+1));
					// Praised now, so later taps send nothing.
					valuation.setSupportState(1);
					break;
				}
			} catch (Exception e) {
				// Errors while updating views are logged instead of being thrown on the UI thread.
				LogM.writeE("HonestDetail", e);
			}
		}
	};
	
	/**
	 * Sizes the ListView to hold every row, for use inside a scrolling layout: each row is built,
	 * measured at exactly the screen width with an unspecified height, and the heights are summed.
	 */
	private void setListViewHeight() {  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = lvComment.getAdapter();   
        if (listAdapter != null) {  
            int totalHeight = 0;  
            // Each getView call with a null convert view builds a new row just for measuring.
            for (int i = 0; i < listAdapter.getCount(); i++) {  
                // listAdapter.getCount()返回数据项的数目  
                View listItem = listAdapter.getView(i, null, lvComment);  
                // 计算子项View 的宽高  
                listItem.measure(View.MeasureSpec.makeMeasureSpec(
                		getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), 0);  
                // 统计所有子项的总高度 
                totalHeight += listItem.getMeasuredHeight();  
            }  
            ViewGroup.LayoutParams params = lvComment.getLayoutParams();  
            // n rows have n-1 dividers between them; for 3 rows of 60px with a 1px divider, this
            // gives 180 + 2 = 182. It is called only with a non-empty list.
            params.height = totalHeight+(lvComment.getDividerHeight() * (listAdapter.getCount() - 1));  
            ((ViewGroup.MarginLayoutParams)params).setMargins(10, 10, 10, 10);
            lvComment.setLayoutParams(params); 
        } 
    }  

}
