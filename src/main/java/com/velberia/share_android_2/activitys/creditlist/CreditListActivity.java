/*
 * Entry screen for reviews, built as a menu of buttons. Each of the four category buttons opens
 * CreditListDetailActivity with a title string and a category code. The codes are 1 for complaints
 * about drivers, 2 for driver teams, 3 for swindler companies and 4 for trusted driver teams. A
 * second click handler goes back with RESULT_OK or opens AddCreditActivity.
 */
package com.velberia.share_android_2.activitys.creditlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velberia.share_android_2.activitys.R;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;

/**
 * 点评一级界面
 */
public class CreditListActivity extends AbstractActivity
{
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_list);
        
    }
    
    public void onClick(View v)
    {
        // 创建一个Intent用于存储数据和跳转
        Intent intent = new Intent(CreditListActivity.this, CreditListDetailActivity.class);
        
        // 取按钮id
        int btId = v.getId();
        
        switch (btId)
        {
            // 投诉车主按钮
            case R.id.bt_complain_driver:
                intent.putExtra("titleText", getResources().getString(R.string.complain_driver));
                intent.putExtra("creditType", 1);
                break;
            // 投诉车队按钮
            case R.id.bt_complain_driver_team:
                intent.putExtra("titleText", getResources().getString(R.string.complain_drvier_team));
                intent.putExtra("creditType", 2);
                break;
            // 诚信车队按钮
            case R.id.bt_credit_driver_team:
                intent.putExtra("titleText", getResources().getString(R.string.credit_driver_team));
                intent.putExtra("creditType", 4);
                break;
            case R.id.bt_swindlers_company:
                intent.putExtra("titleText", getResources().getString(R.string.swindlers_company));
                intent.putExtra("creditType", 3);
                break;
            default:
                break;
        }
        // Every click through this handler starts the list screen, including the default case.
        startActivity(intent);
    }
    
    public void onClick_Other(View v)
    {
        // 取按钮id
        int btId = v.getId();
        switch (btId)
        {
            // 返回按钮
            case R.id.bt_back:
                // RESULT_OK is set before going back, so the caller receives it when this activity
                // finishes.
                setResult(RESULT_OK);
                onBackPressed();
                break;
            case R.id.bt_comment:
                startActivity(new Intent(CreditListActivity.this, AddCreditActivity.class));
                break;
            default:
                break;
        }
    }
}
