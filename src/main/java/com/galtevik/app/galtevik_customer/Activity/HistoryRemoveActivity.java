/*
 * Lets the user tick call history entries and delete them. Each HistoryItem from
 * getHistoriesCopy(true) holds its own checked state. Every change goes through refreshList to
 * redraw, then updateButtons to sync the remove button and the select-all box. Removing sends each
 * ticked reservation number to CallStateManager and finishes the screen, after which
 * HistoryActivity reloads its list.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.galtevik.android.chungjucall.R;
import com.galtevik.app.galtevik_customer.CallStateManager;
import com.galtevik.app.galtevik_customer.list.HistoryItem;
import com.galtevik.app.galtevik_customer.list.HistoryListAdapter;

/**
 * 콜 내역 삭제
 */
public class HistoryRemoveActivity extends Activity {
	private Button removeButton;
	private ListView historyList;
	private CheckBox allCheckBox;
	private HistoryListAdapter historyAdapter;
	
    public void refreshList() {
    	historyAdapter.notifyDataSetChanged();
    }
    
    public void checkAll() {
    	//전체 선택
    	for(int i = 0; i < historyAdapter.getCount(); i++) {
    		HistoryItem item = (HistoryItem)historyAdapter.getItem(i);
    		item.setChecked(true);
    	}
    	refreshList();
    }
    
    /**
     * Returns true for an empty list, because no item can fail the check.
     */
    public boolean isAllChecked() {
    	//전체가 선택되었는지 여부
    	boolean isAll = true;
    	for(int i = 0; i < historyAdapter.getCount(); i++) {
    		HistoryItem item = (HistoryItem)historyAdapter.getItem(i);
    		if(false == item.isChecked()) {
    			isAll = false;
    			break;
    		}
    	}
    	return isAll;
    }
    
    /**
     * Stops at the first ticked item. An empty list returns false, which keeps the remove button
     * inactive.
     */
    public boolean hasChecked() {
    	//선택된 아이템이 있는지 여부 있으면 btn 상태 변경
    	boolean has = false;
    	for(int i = 0; i < historyAdapter.getCount(); i++) {
    		HistoryItem item = (HistoryItem)historyAdapter.getItem(i);
    		if(true == item.isChecked()) {
    			has = true;
    			break;
    		}
    	}    	
    	return has;
    }
    
    //선택된 아이템 삭제
    public void removeChecked() {
    	// Items are not taken out of the adapter here, because the screen finishes right after and
    	// the caller reloads the list.
    	for(int i = 0; i < historyAdapter.getCount(); i++) {
    		HistoryItem item = (HistoryItem)historyAdapter.getItem(i);
    		if(true == item.isChecked()) {
    			CallStateManager.getInstance().deleteHistory(item.getReservationNo());
    		}
    	}
    }
    
    //버튼 상태 업데이트
    public void updateButtons() {
        // The select-all box is only ever cleared here, never set; setting it is left to the click
        // handlers. For example, ticking every row one by one leaves the box unchecked.
        if(false == isAllChecked()) {
        	allCheckBox.setChecked(false);
        }
    	if(true == hasChecked()) {
    		removeButton.setActivated(true);
        }
        else {
        	removeButton.setActivated(false);
        }
    }
	
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHRListback:
            case R.id.llHRListback:
                finish();
                break;
                
            case R.id.btnHRRemove:
                // An inactive button means nothing is ticked, so the tap is ignored.
                if(true == removeButton.isActivated()) {
                    removeChecked();
                    finish();
                }
                //아니면 상태변경 없음.
                
                break;
                
            case R.id.llHRAllRemove:
            case R.id.tvHRAllRemove:
                // Tapping the label or its row can only select all. If the box is already checked,
                // it stays checked and only the buttons are re-synced.
                if(false == allCheckBox.isChecked()) {
                    allCheckBox.setChecked(true);
                    checkAll();
                    updateButtons();
                } else {
                    updateButtons();
                }
                break;
                
            case R.id.cbHRAllRemove:
                // The CheckBox has already toggled itself when this runs, so isChecked is the new
                // state. Unchecking it does not untick the items. updateButtons then finds every
                // item still ticked and leaves the box cleared.
                if(true == allCheckBox.isChecked()) {
                    checkAll();
                    updateButtons();
                } else {
                    updateButtons();
                }
                break;
                
            default:
                break;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_remove);
        
        //초기화되지 않은 상태면 종료
        if(CallStateManager.getInstance().getContext() == null) {
            finish();
            return;
        }
        
        removeButton = (Button)findViewById(R.id.btnHRRemove);
        historyList = (ListView)findViewById(R.id.lvHRHistory);
        allCheckBox = (CheckBox)findViewById(R.id.cbHRAllRemove);
        //리스트 업데이트
        historyAdapter = new HistoryListAdapter(CallStateManager.getInstance().getHistoriesCopy(true));
        historyList.setAdapter(historyAdapter);        
        // Syncs the buttons once to the initial checked states, before any click.
        updateButtons();
        
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	//항목 클릭 시 선택 상태 반전
            	HistoryItem item = (HistoryItem)parent.getItemAtPosition(position);
            	// A row tap toggles only that item. The list is redrawn first, then the buttons
            	// are updated to the new states.
            	item.setChecked(!item.isChecked());
            	refreshList();
                updateButtons();
            }
        });
	}
}
