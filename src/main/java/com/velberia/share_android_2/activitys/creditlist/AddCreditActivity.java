/*
 * Collects a title, a category and a content text for a new review and submits them off the UI
 * thread. A click on the commit button runs checkInput, which must pass before anything is sent.
 * It then shows the inherited progress dialog, clears the inherited stopped flag and starts
 * CreditCommitTask. submitCredit makes the blocking service call with the stored login and the
 * chosen category code. It posts the returned status code to handler as an empty message.
 */
package com.velberia.share_android_2.activitys.creditlist;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.velberia.control.util.StringManage;
import com.velberia.share_android_2.activitys.R;
import com.velberia.share_android_2.backstage.customs.dialog.MessageDialog;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handler.credit.AddCreditHandler;
import com.velberia.share_android_2.backstage.thread.credit.CreditCommitTask;
import com.velberia.share_android_2.business.service.credit.CreditService;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 添加点评界面
 */
public class AddCreditActivity extends AbstractActivity
{
    
    /**
     * Maps spinner position to category code: position 0 gives 2, 1 gives 3, 2 gives 4 and 3 gives
     * 1. Its order must match the entries of R.array.creditType, and with four elements a fifth
     * spinner entry would index past the end in submitCredit.
     */
    public int[] creditTypes = new int[] { 2, 3, 4, 1 };
    
    public EditText titleEdit;
    
    public EditText contentEdit;
    
    public Spinner creditTypeSpinner;
    
    /**
     * Built with this activity and receives the integer status from submitCredit as its message
     * code.
     */
    public AddCreditHandler handler = new AddCreditHandler(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcredit);
        initViews();
    }
    
    public void initViews()
    {
        
        titleEdit = (EditText) findViewById(R.id.ed_credit_title);
        
        contentEdit = (EditText) findViewById(R.id.ed_credit_content);
        
        creditTypeSpinner = (Spinner) findViewById(R.id.sp_credit_class);
        // The order of this resource array fixes the spinner positions that later index
        // creditTypes.
        String[] creditTypeArray = getResources().getStringArray(R.array.creditType);
        ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item, creditTypeArray);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        creditTypeSpinner.setAdapter(spinnerAdapter);
        
    }
    
    public void onClick(View v)
    {
        // 取按钮id
        int btId = v.getId();
        switch (btId)
        {
            // 返回按钮
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.bt_credit_commit:
                if (checkInput())
                {
                    // 开启进度条
                    progressDialog.show(this);
                    
                    // The stopped flag is inherited state and is reset before each commit task
                    // starts.
                    stopped = false;
                    // 开启线程
                    new CreditCommitTask(this).start();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Title is checked before content, so at most one message dialog appears per click, and the
     * method returns true only when both fields are non-empty.
     */
    private boolean checkInput()
    {
        boolean result = false;
        // 判断内容是否为空
        if (StringManage.isEmpty(titleEdit.getText().toString()))
        {
            new MessageDialog(this, "公司名称或车主信息不能为空");
        }
        else if (StringManage.isEmpty(contentEdit.getText().toString()))
        {
            new MessageDialog(this, "点评的内容不能为空");
        }
        else
        {
            // 通过验证
            result = true;
        }
        return result;
    }
    
    public void submitCredit() throws IOException, ParserConfigurationException, SAXException
    {
        CreditService creditService = new CreditService(this);
        // Missing preferences fall back to empty strings, and the stored password is decrypted
        // with des before being sent. The selected spinner position picks the category code from
        // creditTypes.
        int result = creditService.addCredit(sharedPrefs.getString("loginUserId", ""), des.decrypt(sharedPrefs
                .getString("loginPassword", "")), titleEdit.getText().toString(), creditTypes[creditTypeSpinner
                .getSelectedItemPosition()], contentEdit.getText().toString());
        
        // 发送handler
        handler.sendEmptyMessage(result);
    }
    
}
