/*
 * Asks the user to accept four terms documents. Each document has a checkbox and a row that opens
 * it in WebviewActivity, and an all-agree box ticks all four at once. The agree button becomes
 * active only when all four boxes are checked. Pressing it while active records acceptance through
 * CallStateManager.saveStipulation and closes the screen.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.galtevik.android.chungjucall.R;
import com.galtevik.app.galtevik_customer.CallCenterUtils;
import com.galtevik.app.galtevik_customer.CallStateManager;

public class StipulationActivity extends Activity {

	private CheckBox allAgreeCheck;
	private CheckBox agree1CheckBox;
	private CheckBox agree2CheckBox;
	private CheckBox agree3CheckBox;
	private CheckBox agree4CheckBox;
	private Button agreeButton;

	/**
	 * Works out the button state from the four boxes. Any unchecked box also clears the all-agree
	 * box, so it never shows ticked while one of the four is off.
	 */
	public void updateAgreeButton(){
		if(agree1CheckBox.isChecked() && agree2CheckBox.isChecked() && agree3CheckBox.isChecked() && agree4CheckBox.isChecked()){
    		agreeButton.setActivated(true);
    	}else{
    		allAgreeCheck.setChecked(false);
    		agreeButton.setActivated(false);
    	}
	}
	
	public void onClick(View view) {
		Intent intent = null;
        switch (view.getId()) {
		case R.id.btnAgree:
			// An inactive button does nothing, so acceptance is saved only when all four boxes are
			// ticked.
			if(agreeButton.isActivated()==true){
				CallStateManager.getInstance().saveStipulation();

				finish();
			}
			break;
        case R.id.cbAllAgree:
        	//전체 동의를 누를 때
			if(allAgreeCheck.isChecked()==true)
			{
				// Setting checkboxes from code raises no click, so the button state is refreshed
				// explicitly below. Unchecking all-agree returns early and leaves the four boxes
				// as they are.
				agree1CheckBox.setChecked(true);
				agree2CheckBox.setChecked(true);
				agree3CheckBox.setChecked(true);
				agree4CheckBox.setChecked(true);
				updateAgreeButton();
			}
			else
				return;
			break;
		case R.id.tvAgree1:
		case R.id.llAgree1:
        case R.id.ivAgree1:
        	// The text, row and icon of each item all open the same document, passing the title
        	// and url extras that WebviewActivity reads.
        	intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("title", "이용약관 동의");
            intent.putExtra("url", "https://www.taxi-terms.example/app/terms/택시이용동의.html");
            startActivity(intent);
        	return;
        case R.id.tvAgree2:
        case R.id.llAgree2:
        case R.id.ivAgree2:
			intent = new Intent(this, WebviewActivity.class);
			intent.putExtra("title", "위치기반 서비스 이용 동의");
			intent.putExtra("url", "https://www.taxi-terms.example/app/terms/위치기반서비스이용동의.html");
			startActivity(intent);
        	return;
        case R.id.tvAgree3:
		case R.id.llAgree3:
        case R.id.ivAgree3:
            intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("title", "개인정보 취급 방침");
            intent.putExtra("url", "https://www.taxi-terms.example/app/terms/개인정보취급방침.html");
            startActivity(intent);
            return;
        case R.id.tvAgree4:
		case R.id.llAgree4:
        case R.id.ivAgree4:
			intent = new Intent(this, WebviewActivity.class);
			intent.putExtra("title", "만 14세 이상 서비스 이용 동의");
			intent.putExtra("url", "https://www.taxi-terms.example/app/terms/만14세이상서비스이용동의.html");
			startActivity(intent);
			return;
        // A tap on any single box re-evaluates the agree button and the all-agree box.
        case R.id.cbAgree1:
        case R.id.cbAgree2:
        case R.id.cbAgree3:
        case R.id.cbAgree4:
        	//버튼 활성화를 누굴 때
        	updateAgreeButton();
        	return;    	
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stipulation);

		if(null == CallStateManager.getInstance().getContext()){
			finish();
			return;
		}
		
		allAgreeCheck = (CheckBox)this.findViewById(R.id.cbAllAgree);
		agree1CheckBox = (CheckBox)this.findViewById(R.id.cbAgree1);
		agree2CheckBox = (CheckBox)this.findViewById(R.id.cbAgree2);
		agree3CheckBox = (CheckBox)this.findViewById(R.id.cbAgree3);
		agree4CheckBox = (CheckBox)this.findViewById(R.id.cbAgree4);
		agreeButton = (Button)this.findViewById(R.id.btnAgree);
		// The button background depends on CallCenterUtils.isCjBrand(), the same choice the search
		// screen makes.
		if(true == CallCenterUtils.isCjBrand()){
            agreeButton.setBackgroundResource(R.drawable.btn_selector_cj);
        }else{
            agreeButton.setBackgroundResource(R.drawable.btn_selector);
        }
	}
}
