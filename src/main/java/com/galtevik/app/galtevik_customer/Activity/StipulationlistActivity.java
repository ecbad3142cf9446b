/*
 * Lists the same four terms documents as rows and opens the tapped one in WebviewActivity, while
 * the back row or button closes the screen.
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
import com.galtevik.app.galtevik_customer.list.LicenseItem;
import com.galtevik.app.galtevik_customer.list.StipulationListAdapter;

import java.util.ArrayList;

public class StipulationlistActivity extends Activity {
	
	private ListView stipulationListView;
	
	public void onClick(View view) {
        switch (view.getId()) {
		case R.id.llSLListback:
		case R.id.btnSLListback:
			finish();
			break;
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stipulationlist);

		// Closes before building the list when CallStateManager has no context yet.
		if(null == CallStateManager.getInstance().getContext()){
			finish();
			return;
		}
		stipulationListView = (ListView)this.findViewById(R.id.lvSLService);

		//List Item 추가
		ArrayList<LicenseItem> valList = new ArrayList<LicenseItem>();
		// The order added here is the order the rows appear, and each item keeps the title and
		// address that are passed on when it is tapped.
		valList.add(new LicenseItem("이용약관 동의", "https://www.taxi-terms.example/app/terms/택시이용동의.html"));
		valList.add(new LicenseItem("위치기반 서비스 이용 동의", "https://www.taxi-terms.example/app/terms/위치기반서비스이용동의.html"));
		valList.add(new LicenseItem("개인정보 취급 방침", "https://www.taxi-terms.example/app/terms/개인정보취급방침.html"));
		valList.add(new LicenseItem("만 14세 이상 서비스 이용 동의", "https://www.taxi-terms.example/app/terms/만14세이상서비스이용동의.html"));

		//ListView에 Adapter 설정
		StipulationListAdapter mAdapter = new StipulationListAdapter(valList);
		stipulationListView.setAdapter(mAdapter);

		// ListView 특정 Item 클릭시 이벤트
		stipulationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The adapter returns LicenseItem objects, and their title and url become the
				// WebviewActivity extras under the same keys the consent screen uses.
				LicenseItem item = (LicenseItem)parent.getItemAtPosition(position);
				//webview 실행
				Intent intent = new Intent(StipulationlistActivity.this, WebviewActivity.class);
				intent.putExtra("title", item.getTitle());
				intent.putExtra("url", item.getUrl());
				startActivity(intent);
			}
		});

	}
}
