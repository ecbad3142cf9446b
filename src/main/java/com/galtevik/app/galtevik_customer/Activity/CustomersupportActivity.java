/*
 * Builds the customer support screen from two lists: contact entries whose rows depend on the call
 * center's region and enabled flags, and a license menu with an open-source page and an update
 * check. Tapping a contact either dials or opens mail. Tapping the first license row opens
 * WebviewActivity. Tapping the second starts a version check, and its reply reaches this screen's
 * handler while that handler is registered with CallStateManager. The handler turns reply codes
 * into a store prompt or a toast, and confirming the prompt re-enters the same handler with code
 * 42.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtevik.android.chungjucall.R;
import com.galtevik.app.galtevik_customer.CallCenterUtils;
import com.galtevik.app.galtevik_customer.CallStateManager;
import com.galtevik.app.galtevik_customer.network.TaxiCallApi;
import com.galtevik.app.galtevik_customer.list.ContactAdapter;
import com.galtevik.app.galtevik_customer.list.LicenseItem;
import com.galtevik.app.galtevik_customer.list.StipulationListAdapter;
import com.galtevik.app.galtevik_customer.list.StringPair;

import java.util.ArrayList;

/**
 * 고객지원
 */
public class CustomersupportActivity extends Activity {
    /**
     * Handles only the three update-related codes and ignores every other message. ConfirmDialog
     * and CallStateManager are both given this handler, so all their replies pass through this one
     * switch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 41) {
                showUpdateDialog();
            } else if (msg.what == 42) {
                openStore();
            } else if (msg.what == 43) {
                showNoUpdateMessage();
            }
        }
    };
    //앱 업데이트 안내 대화창
    public void showUpdateDialog() {
        // The dialog gets this handler and code 42, which handleMessage maps to openStore.
        new ConfirmDialog(this, handler, 42, "최신 버전의 앱이 배포되었습니다.\n스토어로 이동하시겠습니까?", "이동", "취소").show();
    }
    
    public void openStore() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The store link is built from this app's own package name, so it follows whichever build
        // is installed.
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        startActivity(i);
    }
    
    public void showNoUpdateMessage() {
        Toast.makeText(this, "업데이트할 내용이 없습니다.", Toast.LENGTH_SHORT).show();
    }
	
	private ListView licenseList;
	private ListView customerList;
	
	private TextView noticeLine1;
	private TextView noticeLine2;
	
	/**
	 * The back button and its surrounding layout both close the screen; any other view id is
	 * ignored.
	 */
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCSListback:
            case R.id.llCSListback:
                finish();
                break;
        }
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customersupport);
        
        //초기화되지 않은 상태면 종료
        if(CallStateManager.getInstance().getContext() == null) {
        	// Returning right after finish matters: without it, the rest of onCreate would still
        	// run against a CallStateManager with no context.
        	finish();
        	return;
        } 
        
        licenseList = (ListView)findViewById(R.id.lvCSLicense);
        customerList = (ListView)findViewById(R.id.lvCSCustomer);
        
        noticeLine1 = (TextView)findViewById(R.id.tvCSNotice1);
        noticeLine2 = (TextView)findViewById(R.id.tvCSNotice2);
        
        // Registered so that the update check's replies (41, 43), which CallStateManager posts to
        // the permission handler, reach this screen. onDestroy clears it again so nothing is
        // delivered after the screen is gone.
        CallStateManager.getInstance().setPermissionHandler(handler);
        
        //고객지원 내용 추가
        ArrayList<StringPair> customerArray = new ArrayList<>();
        // Holds the entry that is always added: the phone line in the citizen region, the e-mail
        // line everywhere else.
        StringPair email;
        // The region decides the row order, and the click handler relies on it. The citizen region
        // gives [phone]; other regions give [phone, e-mail]; any test rows come after these.
        if(true == CallCenterUtils.isCitizenRegion()) {
        	//이 지역은 안내문이 다르고 전화 문의만 제공
        	noticeLine1.setText("콜택시 문화가 선진택시 문화로 갈 수 있도록 노력해 나아가겠습니다.");
        	noticeLine2.setText("소통, 이해, 배려 가 필요합니다.");
        	email = new StringPair("전화 문의", CallCenterUtils.getCallCenterPhone());
        } else {
	        noticeLine1.setText("이용하시면서 불편한 사항이나 개선점이 있다면 언제든 알려주세요.");
	        noticeLine2.setText("(전화 상담은 평일 24시간 항시 가능합니다.)");
	        customerArray.add(new StringPair("전화 문의", CallCenterUtils.getCallCenterPhone()));
	        email = new StringPair("이메일 문의", CallCenterUtils.getSupportEmail());
        }
        customerArray.add(email);
        
        // These rows are added only when CallCenterUtils.isEnabled() holds. Their second value is
        // empty, and the click handler has no action for them.
        if(true == CallCenterUtils.isEnabled()) {
        	customerArray.add(new StringPair("테스트서버", ""));
        	if(true == CallCenterUtils.isTicketRegion()) {   	
        		customerArray.add(new StringPair("어니스트 티켓", ""));
        	}
        }
        
        ContactAdapter customerAdapter = new ContactAdapter(customerArray);
        customerList.setAdapter(customerAdapter);
        customerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Position 0 is the phone entry in every region, so a tap there always tries to
            	// dial.
            	StringPair item = (StringPair)parent.getItemAtPosition(position);
            	//position == 0 || 1은 고정
            	//0 : 전화 문의 1: 이메일 문의
                if(0 == position) {
                	//전화문의일때
                	if(true == CallStateManager.getInstance().hasCallPermission()) {
	                	// Dials only when CallStateManager reports call permission; otherwise the
	                	// tap does nothing. A SecurityException from ACTION_CALL is caught and
	                	// printed so the screen keeps running.
	                	try {
	                	    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(
	                	        "tel:" + item.getSecond()));
		                    startActivity(intent);
		                } catch (SecurityException e) {
		                    e.printStackTrace();
		                }
                	} 
                }
                
                // The label check is needed because in the citizen region row 1 can be the
                // test-server row. With the list [phone, 테스트서버], tapping row 1 fails the check, so
                // no mail intent starts.
                if(1 == position) {
                	//이메일문의일때
                	if(true == item.getFirst().equals("이메일 문의")) {
	                	Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+item.getSecond()));
	                	startActivity(intent);
                	}
                }
            }
        });
        
        //라이센스 메뉴 설정
        ArrayList<LicenseItem> licenseArray = new ArrayList<LicenseItem>();
        // Row order matters: the click handler treats position 0 as the web page and position 1 as
        // the update check. The second item's empty URL is never read.
        licenseArray.add(new LicenseItem("오픈소스 라이센스", "https://www.taxi-support.example/app/오픈소스라이센스.html"));
        licenseArray.add(new LicenseItem("업데이트 확인", ""));
        
        StipulationListAdapter licenseAdapter = new StipulationListAdapter(licenseArray);
        licenseList.setAdapter(licenseAdapter);
        licenseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
            	// Row 0 passes its title and URL to WebviewActivity. Row 1 sends the package name
            	// and the version code as a decimal string, and the result comes back through the
            	// permission handler registered in onCreate.
            	if(0 == position) {
                    // 리스트뷰에 설정된 객체를 추출합니다.
                    LicenseItem item = (LicenseItem)parent.getItemAtPosition(position);
                    
                    Intent intent = new Intent(CustomersupportActivity.this, WebviewActivity.class);
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("url", item.getUrl());
                    startActivity(intent);					
            	} else if(1 == position) {
            		//업데이트 확인일때
            		TaxiCallApi.startVersionCheck(getPackageName(), CallStateManager.getInstance().getVersionCode()+"");
            	}
			}
		});
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	CallStateManager.getInstance().setPermissionHandler(null);
    }
}
