/*
 * Shows the notice list. A tap opens the notice in WebviewActivity. On the first tap only, the
 * notice is marked read on the item, recorded through CallStateManager, and the list is redrawn.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galtevik.android.chungjucall.R;
import com.galtevik.app.galtevik_customer.CallStateManager;
import com.galtevik.app.galtevik_customer.list.NoticeItem;
import com.galtevik.app.galtevik_customer.list.NoticeListAdapter;

/**
 * 공지사항
 */
public class NoticeActivity extends Activity {
	private ListView noticeList;
	private NoticeListAdapter noticeAdapter;

	/**
	 * The back button and its layout both finish the screen; any other id is ignored.
	 */
	public void onClick(View v) {
	    switch (v.getId()) {
        case R.id.btnNListback:
        case R.id.llNListback:
            finish();
            break;
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        
        //초기화되지 않은 상태면 종료
        if(CallStateManager.getInstance().getContext() == null) {
            finish();
            return;
        }
        
        noticeList = (ListView)findViewById(R.id.lvNNotice);
        
        // The notices come from getNotices(); each item's title and url feed the web view.
        noticeAdapter = new NoticeListAdapter(CallStateManager.getInstance().getNotices());
        noticeList.setAdapter(noticeAdapter);
        noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	NoticeItem item = (NoticeItem)parent.getItemAtPosition(position);
            	
            	Intent intent = new Intent(NoticeActivity.this, WebviewActivity.class);
                intent.putExtra("title", item.getTitle());
                intent.putExtra("url", item.getUrl());
                startActivity(intent);
            	
                // Only an unread item is updated, so repeat taps neither save again nor redraw.
                // The read record uses the item's date and its sequence number converted to a
                // string.
                if(false == item.isRead()) {
	                item.markRead();
	                CallStateManager.getInstance().markNoticeRead(item.getDate(), item.getSeq()+"");
	                //리프레쉬
	                noticeAdapter.notifyDataSetChanged();
                }
            }
        });
	}
}
