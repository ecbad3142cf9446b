/*
 * Shows the saved call history as a list, or an empty-state layout naming the call center when
 * there are no entries. The edit button opens HistoryRemoveActivity with request code 7. The list
 * is reloaded from CallStateManager whenever that screen returns.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtevik.android.chungjucall.R;
import com.galtevik.app.galtevik_customer.CallCenterUtils;
import com.galtevik.app.galtevik_customer.CallStateManager;
import com.galtevik.app.galtevik_customer.list.HistoryListAdapter;

/**
 * 콜 내역
 */
public class HistoryActivity extends Activity {
	private ListView historyList;
	private Button editButton;
	private LinearLayout historyLayout;
	private LinearLayout noHistoryLayout;
    private TextView noRecordText;
	
    /**
     * History is reloaded from storage before it is read, so deletions made on the remove screen
     * show up. A new adapter is built each time instead of notifying the old one.
     */
    public void updateHistoryList() {
    	CallStateManager.getInstance().loadHistory();
    	HistoryListAdapter adapter = new HistoryListAdapter(CallStateManager.getInstance().getHistoriesCopy(false));
        historyList.setAdapter(adapter);
        
        //등록된 콜내역이 없는 경우 처리
        //1개 이상 내역이 있는 경우
        if(adapter.getCount() > 0) {
        	//수정 버튼 활성화
        	editButton.setActivated(true);
            // Activation doubles as the enabled flag. setActivated alone leaves the button
            // clickable, so onClick checks isActivated before opening the delete screen.
            historyLayout.setVisibility(View.VISIBLE);
            noHistoryLayout.setVisibility(View.INVISIBLE);
        } else {
        	//내역이 없기때문에!
        	//수정 버튼 비활성화
        	editButton.setActivated(false);
        	historyLayout.setVisibility(View.INVISIBLE);
        	noHistoryLayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);     
        switch(requestCode) {
        	// The list is reloaded whatever the result code, so leaving the delete screen by its
        	// back button also refreshes it.
        	case 7: {
        		//리스트 업데이트
        		updateHistoryList();
        		break;
        	}
        	default:
        		break;
        }
	}
    
    
	public void onClick(View v) {
	    switch (v.getId()) {
        case R.id.btnHListback:
        case R.id.llHListback:
            finish();
            break;
            
        case R.id.btnEditHistory:
             // An inactive button means the list was empty, so the delete screen is not opened.
             if(true == editButton.isActivated()) {
                 startActivityForResult(new Intent(this, HistoryRemoveActivity.class), 7);
             }
             break;
             
        default:
            break;
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        
        //초기화되지 않은 상태면 종료
        if(CallStateManager.getInstance().getContext() == null) {
            finish();
            return;
        }
        
        noRecordText = (TextView) findViewById(R.id.tvHNorecord);
        // The empty-state text is set to the call center's name.
        noRecordText.setText(CallCenterUtils.getCallCenterName());
        historyList = (ListView)findViewById(R.id.lvHHistory);
        editButton = (Button)findViewById(R.id.btnEditHistory);
        historyLayout = (LinearLayout)findViewById(R.id.llHHistory);
        noHistoryLayout = (LinearLayout)findViewById(R.id.llHHistoryNo);
        //리스트 업데이트
        updateHistoryList();
	}
}
