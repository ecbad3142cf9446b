/*
 * Lets the user pick a departure or arrival point, with the mode chosen by CallStateManager's call
 * status: 1 means departure and any other value means arrival. Typing runs autocomplete, and a
 * search action or an autocomplete tap runs a POI search. While the field is empty, the recent
 * places for the mode are shown. TmapHelper handles the requests, result lists and POI map:
 * onCreate hands it the views and the map layout, and onDestroy takes them back. Confirm dialogs
 * and CallStateManager post to the shared handler, which opens system settings or commits the
 * point through TmapHelper.applyPoiItem and closes.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrania.layer.PoiItem;
import com.galtevik.android.chungjucall.R;
import com.galtevik.app.galtevik_customer.AnalyticsLogger;
import com.galtevik.app.galtevik_customer.CallCenterUtils;
import com.galtevik.app.galtevik_customer.CallStateManager;
import com.galtevik.app.galtevik_customer.NotificationHelper;
import com.galtevik.app.galtevik_customer.list.PoiResultAdapter;
import com.galtevik.app.galtevik_customer.tmap.TmapHelper;

public class SearchPoiActivity extends Activity {
	private EditText searchEditText;
	private ListView autoCompleteList;
	private ListView poiList;
	
	private LinearLayout recentStartLayout;
	private LinearLayout autoCompleteLayout;
	private LinearLayout poiLayout;
	private LinearLayout recentArriveLayout;
	
	private Context context = null;

	private TextView findNameText;
	private ImageButton curPointSearchButton;
	private ImageView startMapImage;
	private ImageView arriveMapImage;
	private ImageView searchImage;
	private Button setPoiButton;
	private Button curPosButton;
	private ListView recentStartList;
	private ListView recentArriveList;
	private Button editRecentStartButton;
	private Button editRecentArriveButton;
	private LinearLayout tmapViewPoiLayout = null;

	/**
	 * Given to ConfirmDialog and registered with CallStateManager, and it acts by message code: 11
	 * commits the current POI and finishes, 13 opens location source settings with request code 4,
	 * and 14 opens application settings with request code 3. Any other code is ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==11){
				TmapHelper.getInstance().applyPoiItem();
				finish();
			}else if(msg.what==13){
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	            startActivityForResult(intent, 4);
			}else if(msg.what==14){
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
	            startActivityForResult(intent, 3);
			}
		}        
	};

	/**
	 * Uses the search field's window token, so it needs searchEditText bound in onCreate; it
	 * returns quietly if the input method service is not available.
	 */
	public void hideKeyboard(){
		//키보드 감추기
		Context context = this;
		InputMethodManager imm = (InputMethodManager) this.getSystemService(context.INPUT_METHOD_SERVICE);
		if( null == imm )
			return;
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	//검색 결과 목록 보이기
	public void showSearchResult(){
		// Only the POI result panel stays visible; the recent and autocomplete panels are hidden
		// whatever was shown before.
		recentStartLayout.setVisibility(View.INVISIBLE);
		recentArriveLayout.setVisibility(View.INVISIBLE);
		autoCompleteLayout.setVisibility(View.INVISIBLE);
		poiLayout.setVisibility(View.VISIBLE);
		
		// In departure mode (status 1) the current-point search button and start marker show, and
		// the button reads "set as departure" with a background chosen by
		// CallCenterUtils.isCjBrand(). In any other status the arrival marker shows and the button
		// reads "set as arrival".
		if(1 == CallStateManager.getInstance().getCallStatus()) {
			curPointSearchButton.setVisibility(View.VISIBLE);
			startMapImage.setVisibility(View.VISIBLE);
			
            arriveMapImage.setVisibility(View.INVISIBLE);
            setPoiButton.setText("출발지로 설정하기");
            setPoiButton.setActivated(true);
            if(true == CallCenterUtils.isCjBrand()){
                setPoiButton.setBackgroundResource(R.drawable.btn_selector_cj);
            }else{
                setPoiButton.setBackgroundResource(R.drawable.btn_selector);
            }
        }else{
			curPointSearchButton.setVisibility(View.INVISIBLE);
			startMapImage.setVisibility(View.INVISIBLE);
			
            arriveMapImage.setVisibility(View.VISIBLE);
            setPoiButton.setText("도착지로 설정하기");
            setPoiButton.setActivated(true);
            setPoiButton.setBackgroundResource(R.drawable.btn_selector2);
        }

		// hide virtual keyboard
		hideKeyboard();
	}
	
	//최근목록 새로고침
	public void refreshRecentList(){
		// Reloads only the list for the current mode. The edit button is activated only when the
		// reloaded list has entries, and onClick checks that state before opening the removal
		// screen, so an empty list cannot be edited.
		if(1 == CallStateManager.getInstance().getCallStatus()){
			CallStateManager.getInstance().loadRecentStarts();
			PoiResultAdapter adapter = new PoiResultAdapter(CallStateManager.getInstance().getRecentStarts());
			recentStartList.setAdapter(adapter);
			if(adapter.getCount() > 0){
				editRecentStartButton.setActivated(true);
			}else{
				editRecentStartButton.setActivated(false);
			}
		}else{
			CallStateManager.getInstance().loadRecentArrives();
			PoiResultAdapter adapter = new PoiResultAdapter(CallStateManager.getInstance().getRecentArrives());
			recentArriveList.setAdapter(adapter);
			if(adapter.getCount() > 0){
				editRecentArriveButton.setActivated(true);
			}else{
				editRecentArriveButton.setActivated(false);
			}
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is refreshed whatever the result code, since entries may have been removed.
		if(requestCode == REQ_CODE_EDIT){
			refreshRecentList();
		}
	}

	/**
	 * Used both to start RecentpoiRemoveActivity and to match its return in onActivityResult. It
	 * differs from 3 and 4, the codes the handler uses for the settings screens, so coming back
	 * from settings does not refresh the list.
	 */
	private static final int REQ_CODE_EDIT = 6;

	public void onClick(View view) {
		Intent intent = null;
        switch (view.getId()) {
    	case R.id.btnCurPos:
		case R.id.btnCurPointSearch:
			// Both location buttons run the same checks, permission first and then GPS. Each
			// failure shows a ConfirmDialog carrying message code 14 or 13, which the handler
			// turns into the matching settings screen, and then stops here.
			if(!CallStateManager.getInstance().hasLocationPermission()){
				ConfirmDialog eventDlg = new ConfirmDialog(this, handler, 14, "위치 서비스 사용권한을 켜주세요", "켜기", "취소");
				eventDlg.show();
                return;
			}

        	//GPS ON OFF 에 따라 현위치를 찾지 않아야한다.
        	if(!NotificationHelper.isGpsEnabled(this)){
        		ConfirmDialog eventDlg = new ConfirmDialog(this, handler, 13, "위치 서비스를 켜주세요", "켜기", "취소");
				eventDlg.show();
                return;
        	}

        	// btnCurPos moves to the current location with 0 and closes the screen.
        	// btnCurPointSearch passes the call status instead and keeps the screen open.
        	if(R.id.btnCurPos == view.getId()) {
                TmapHelper.getInstance().moveToCurrentLocation(0);
                finish();
			} else  {
        		TmapHelper.getInstance().moveToCurrentLocation(CallStateManager.getInstance().getCallStatus());
			}
            return;
        case R.id.btnEditRecentStart:
        	if(editRecentStartButton.isActivated() == true){
	        	Intent startIntent = new Intent(this, RecentpoiRemoveActivity.class);
				startActivityForResult(startIntent, REQ_CODE_EDIT);
        	}
            break;
        case R.id.btnEditRecentArrive:
        	if(editRecentArriveButton.isActivated() == true){
	        	intent = new Intent(this, RecentpoiRemoveActivity.class);
				startActivityForResult(intent, REQ_CODE_EDIT);
        	}
            break;
        case R.id.btnSetPoi:
        	// Commits the selected POI the same way handler message 11 does.
        	TmapHelper.getInstance().applyPoiItem();
            finish();
            break;
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_poi);

		// When CallStateManager has no context yet, the activity closes before binding views, so
		// none of the listeners or TmapHelper registrations below are made.
		if(null == CallStateManager.getInstance().getContext()){
			finish();
			return;
		}
		context = this;
		
		this.searchEditText = (EditText) this.findViewById(R.id.etSearch);
		this.autoCompleteList = (ListView) this.findViewById(R.id.lvAutoComplete);
		this.poiList = (ListView) this.findViewById(R.id.lvPoi);
		this.recentStartLayout = (LinearLayout)this.findViewById(R.id.llRecentStart);
		this.autoCompleteLayout = (LinearLayout)this.findViewById(R.id.llAutoComplete);
		this.poiLayout = (LinearLayout)this.findViewById(R.id.llPoi);
		this.recentArriveLayout = (LinearLayout)this.findViewById(R.id.llRecentArrive);

		findNameText = (TextView)this.findViewById(R.id.tvFindName);
		curPointSearchButton = (ImageButton)this.findViewById(R.id.btnCurPointSearch);

		startMapImage = (ImageView)this.findViewById(R.id.ivStartmap);
		arriveMapImage = (ImageView)this.findViewById(R.id.ivArrivemap);
		searchImage = (ImageView)this.findViewById(R.id.ivSearch);
		setPoiButton = (Button)this.findViewById(R.id.btnSetPoi);
		curPosButton = (Button)this.findViewById(R.id.btnCurPos);
		recentStartList = (ListView)this.findViewById(R.id.lvRecentStart);
		recentArriveList = (ListView)this.findViewById(R.id.lvRecentArrive);
		editRecentStartButton = (Button)this.findViewById(R.id.btnEditRecentStart);
		editRecentArriveButton = (Button)this.findViewById(R.id.btnEditRecentArrive);
		tmapViewPoiLayout = (LinearLayout)this.findViewById(R.id.llTmapViewPoi);

		//앞부분 텍스트 색상 변경
		SpannableString btnTextString = new SpannableString("현재 위치를 출발지로 설정하기");
		// The span from index 0 to 5 colours the first five characters "현재 위치" (four letters and
		// the space) with navicallorange. append adds the text after anything the button already
		// holds.
		btnTextString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, 5, 0);
		curPosButton.append(btnTextString );
		
		// All four panels start hidden, and then only the recent list for the current mode is
		// shown, which matches the empty search field.
		recentStartLayout.setVisibility(View.INVISIBLE);
		recentArriveLayout.setVisibility(View.INVISIBLE);
		autoCompleteLayout.setVisibility(View.INVISIBLE);
		poiLayout.setVisibility(View.INVISIBLE);
		if(1 == CallStateManager.getInstance().getCallStatus()) {
			recentStartLayout.setVisibility(View.VISIBLE);
			searchImage.setBackgroundResource(R.drawable.search);
			this.searchEditText.setHint("출발지 검색");
			findNameText.setText("출발지");
		}else{
			recentArriveLayout.setVisibility(View.VISIBLE);
			searchImage.setBackgroundResource(R.drawable.search_blue);
			this.searchEditText.setHint("도착지 검색");
			findNameText.setText("도착지");
		}
		
		// Routes CallStateManager events to the handler; onDestroy sets this back to null.
		CallStateManager.getInstance().setEventHandler(handler);
		
		//res/layout/activity_search_poi에서 자동완성과 검색 결과를 모두 담을 뷰가 필요하다
		TmapHelper.getInstance().setResultViews(autoCompleteList, poiList, findNameText);
		
		// Any earlier POI map is deleted before a new one is built inside tmapViewPoiLayout;
		// onDestroy deletes it again.
		TmapHelper.getInstance().deletePoiMap();
		TmapHelper.getInstance().initPoiMap(this, tmapViewPoiLayout);
		
		refreshRecentList();
		
		// 출발지 또는 도착지 edit
		this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 키보드의 검색 버튼을 클릭 한 경우.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Returning true consumes only the search action; any other editor action
					// returns false and gets default handling.
					TmapHelper.getInstance().requestPoiSearch(searchEditText.getText().toString());
                    showSearchResult();
					return true;
				}
				return false;
			}
		});

		//edit에 글짜가 있으면 자동 완성을 수행한다.
		this.searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text shows only the autocomplete panel and sends a request on every
				// change. Empty text hides every panel and brings back the recent list for the
				// mode, so clearing the field leaves the search views.
				if (s.toString().length() > 0) {
					recentStartLayout.setVisibility(View.INVISIBLE);
					recentArriveLayout.setVisibility(View.INVISIBLE);
					autoCompleteLayout.setVisibility(View.VISIBLE);
					poiLayout.setVisibility(View.INVISIBLE);
					TmapHelper.getInstance().requestAutoComplete(s.toString());
				} else {
					recentStartLayout.setVisibility(View.INVISIBLE);
					recentArriveLayout.setVisibility(View.INVISIBLE);
					autoCompleteLayout.setVisibility(View.INVISIBLE);
					poiLayout.setVisibility(View.INVISIBLE);
					if(1 == CallStateManager.getInstance().getCallStatus()) {
						recentStartLayout.setVisibility(View.VISIBLE);
					}else{
						recentArriveLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		//자동 완성 클릭
		this.autoCompleteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AnalyticsLogger.logEvent("lvAcStart onItemClick");
				// setText fires afterTextChanged, which shows autocomplete and requests it again.
				// The POI search and showSearchResult that follow then hide that panel and show
				// the results.
				searchEditText.setText(parent.getItemAtPosition(position).toString());
				// Puts the cursor at the end of the inserted text.
				searchEditText.setSelection(searchEditText.length());
				TmapHelper.getInstance().requestPoiSearch(searchEditText.getText().toString());
                showSearchResult();
			}
		});

		//POI 클릭
		this.poiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AnalyticsLogger.logEvent("lvPoi onItemClick");
				// The cast requires the adapter that TmapHelper sets on poiList to hold PoiItem
				// objects.
				PoiItem item = (PoiItem)parent.getItemAtPosition(position);
				TmapHelper.getInstance().showPoiResult(item);
			}
		});

		//최근 출발지 클릭
		this.recentStartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AnalyticsLogger.logEvent("lvRecentStart onItemClick");
				// Passes the whole recent list together with the tapped position, and the results
				// panel then replaces the recent list.
				TmapHelper.getInstance().showPoiList(CallStateManager.getInstance().getRecentStarts(), position);
                showSearchResult();
			}
		});
		
		//최근 도착지 클릭
		this.recentArriveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AnalyticsLogger.logEvent("lvRecentArrive onItemClick");
				//모아 놓은 최근 도착지
				TmapHelper.getInstance().showPoiList(CallStateManager.getInstance().getRecentArrives(), position);
                showSearchResult();
			}
		});

		//touch event
		recentStartList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list still handle scrolling and item clicks after the
				// keyboard is hidden.
				hideKeyboard();
				return false;
			}
		});

		recentArriveList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});

		autoCompleteList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Reverses what onCreate handed to the singletons: the POI map is deleted, the event
		// handler is cleared, and the result views are set to null.
		super.onDestroy();
		AnalyticsLogger.logEvent("SearchPoiActivity onDestroy");
		TmapHelper.getInstance().deletePoiMap();
		CallStateManager.getInstance().setEventHandler(null);
		TmapHelper.getInstance().setResultViews(null, null, null);
	}

}
