/*
 * Splash screen that starts the app. It picks a region-specific background, asks for location,
 * phone-state, call and contacts permissions, then runs one-time setup and routes to the screen
 * that matches any saved call. After permissions, startApp initializes CallStateManager, records
 * the app version, and either opens StipulationActivity or calls proceedToNext. proceedToNext
 * requests config and, when a saved call exists, its status; otherwise it posts message 8 itself.
 * Message 8 maps the status predicates to a call status code, starts GPS and polling, opens the
 * next screen and closes this one.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtevik.android.chungjucall.R;
import com.galtevik.app.galtevik_customer.AnalyticsLogger;
import com.galtevik.app.galtevik_customer.CallCenterUtils;
import com.galtevik.app.galtevik_customer.CallStateManager;
import com.galtevik.app.galtevik_customer.MainActivity;
import com.galtevik.app.galtevik_customer.network.TaxiCallApi;
import com.galtevik.app.galtevik_customer.location.GPSHelper;
import com.galtevik.app.galtevik_customer.tmap.TmapHelper;

public class IntroActivity extends Activity {

    /**
     * This class never posts message 1 itself. It can arrive because startApp registers this
     * handler as CallStateManager's UI handler, and it only defers message 8 by 500 ms.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                handler.sendEmptyMessageDelayed(8, 500);
            } else if (msg.what == 8) {
                // The predicates are tested in order and the first match wins; if none match, the
                // code is reset to 0. For example, isStatus12 false and isStatus3 true gives code
                // 6.
                if (true == CallStateManager.getInstance().isStatus12()) {
                    CallStateManager.getInstance().setCallStatusCode(4);
                } else if (true == CallStateManager.getInstance().isStatus3()) {
                    CallStateManager.getInstance().setCallStatusCode(6);
                } else if (true == CallStateManager.getInstance().isStatus5()) {
                    CallStateManager.getInstance().setCallStatusCode(7);
                } else if (true == CallStateManager.getInstance().isStatus4()
                    || true == CallStateManager.getInstance().isStatus67()) {
                    CallStateManager.getInstance().setCallStatusCode(5);
                } else {
                    CallStateManager.getInstance().setCallStatusCode(0);
                }
                
                // Only a nonzero code, meaning one of the predicates matched, has its saved start
                // and end set as the main route.
                if(CallStateManager.getInstance().getCallStatus() != 0) {
                	//출발지와 도착지 경로 설정
                	TmapHelper.getInstance().setMainRoute(CallStateManager.getInstance().getStartName(), CallStateManager.getInstance().getStartAddress(), CallStateManager.getInstance().getStartPosX(), CallStateManager.getInstance().getStartPosY()
                	        , CallStateManager.getInstance().getEndName(), CallStateManager.getInstance().getEndAddress(), CallStateManager.getInstance().getEndLongitude(), CallStateManager.getInstance().getEndLatitude());
                }
                
                Intent intent;
                
                // isStatus10 is checked first and opens RatingActivity. Codes 6 and 7 open
                // TaxiMoveActivity with the taxi marker refreshed, and code 7 also refreshes the
                // take-on location. Anything else opens MainActivity. For example, isStatus5 true
                // gives code 7, so TaxiMoveActivity opens with both map updates.
                if(true == CallStateManager.getInstance().isStatus10()) {
                    intent = new Intent(IntroActivity.this, RatingActivity.class);
                } else if (6 == CallStateManager.getInstance().getCallStatus() 
                    || CallStateManager.getInstance().getCallStatus() == 7) {
                    intent = new Intent(IntroActivity.this, TaxiMoveActivity.class);
                    TmapHelper.getInstance().updateTaxiMarker();
                    if(CallStateManager.getInstance().getCallStatus() == 7) {
                        TmapHelper.getInstance().updateTakeonLocation();
                    }                        
                } else {
                    intent = new Intent(IntroActivity.this, MainActivity.class);    
                }
                
                // GPS and polling start on whichever path reaches message 8, before the next
                // screen opens.
                GPSHelper.getInstance().start(CallStateManager.getInstance().getContext());
                
                //폴링 시작
                CallStateManager.getInstance().startPolling();
                                
                startActivity(intent);
                finish();

                // Called right after startActivity and finish, so the switch fades instead of
                // using the default animation.
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        }
    };
    
    /**
     * Makes startApp run its setup at most once per activity instance, however many times
     * requestPermissions and onRequestPermissionsResult call it.
     */
    private boolean started = false;

    private LinearLayout background;
    private ImageView animView;
    private ImageView dpView;
    private AnimationDrawable animation;

    private void proceedToNext() {
        // The config request is sent whether or not a call state was saved.
        TaxiCallApi.requestConfigInfo(CallStateManager.getInstance().getSavedNotyDate());
        // With a saved call, only the status request is sent and no message 8 is posted here, so
        // routing waits for the handler to be told. Without one, message 8 is posted after 1 s and
        // the splash stays up until then.
        if(true == CallStateManager.getInstance().loadCallState()) {
            TaxiCallApi.requestCallStatus();
        } else {
            handler.sendEmptyMessageDelayed(8, 1000);
        }
    }

    private void startApp() {
        if(false == started) {
            started = true;
            animation.start();
            CallStateManager.getInstance().setUiHandler(handler);
            //컨텍스트가 필요한 초기화
            CallStateManager.getInstance().init(getApplicationContext());

            // A NameNotFoundException only prints the trace and leaves the version unset by this
            // method. A null versionName is skipped, but a retrieved versionCode is always stored.
            PackageInfo pkg = null;
            try {
				pkg = getPackageManager().getPackageInfo(getPackageName(), 0);
				String versionString = pkg.versionName;
		        int versionCode = pkg.versionCode;
		        if(versionString != null) {
		            CallStateManager.getInstance().setVersionName(versionString);
		        }
		        CallStateManager.getInstance().setVersionCode(versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
            
            // Without a saved stipulation, the stipulation screen opens with request code 8 and
            // setup resumes in onActivityResult; otherwise it continues straight away.
            if(!CallStateManager.getInstance().isStipulationSaved()) {
                Intent intent = new Intent(this, StipulationActivity.class); 
                startActivityForResult(intent, 8);
            } else  {
                proceedToNext();
            }
        }
    }

    private void requestPermissions() {
        // All five permissions must already be granted to skip the prompt; if any one is missing,
        // all five are requested together with request code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            
            AnalyticsLogger.logEvent("checkPermission true");

            startApp();

        } else {
            AnalyticsLogger.logEvent("checkPermission false");

            String[] permissions = new String[5];
            permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
            permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
            permissions[2] = Manifest.permission.READ_PHONE_STATE;
            permissions[3] = Manifest.permission.CALL_PHONE;
            permissions[4] = Manifest.permission.READ_CONTACTS;
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);     
        switch(requestCode) {
            case 8:
                // Continues only if the stipulation was saved while that screen was open;
                // otherwise the intro stays on screen with nothing else scheduled.
                if(true == CallStateManager.getInstance().isStipulationSaved()) {
                    proceedToNext();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        background = (LinearLayout)findViewById(R.id.llIntro);
        animView = (ImageView)findViewById(R.id.ivIntroAnim);
        dpView = (ImageView)findViewById(R.id.ivIntroDP);
        animation = (AnimationDrawable) animView.getBackground();
        
        // For the PayLater flavor the extra image is shown. When hidden it is INVISIBLE, so it
        // still takes up its layout space.
        if(true == CallCenterUtils.isPayLaterFlavor()) {
        	dpView.setVisibility(View.VISIBLE);
        } else {
        	dpView.setVisibility(View.INVISIBLE);
        }

        //지역별 인트로 배경
        if(true == CallCenterUtils.isGroupLoveCallRegion()) {
            background.setBackgroundResource(R.drawable.in_bg_hmc_love);
        } else if (true == CallCenterUtils.isGroupGreenCallRegion()) {
            background.setBackgroundResource(R.drawable.in_bg_hmc_green);
        } else if (true == CallCenterUtils.isGroupCallRegion()
        	|| true == CallCenterUtils.isGroupPayLaterRegion()) {
            background.setBackgroundResource(R.drawable.in_bg_hmc);
        } else if (true == CallCenterUtils.isCitizenRegion()) {
            background.setBackgroundResource(R.drawable.in_bg_cj);
        } else if (true == CallCenterUtils.isPartnerTaxiRegion()) {
            background.setBackgroundResource(R.drawable.in_bg_ok);
        } else if (true == CallCenterUtils.isGangbukRegion()) {
            background.setBackgroundResource(R.drawable.in_bg_gangbukgu);
        } else if (true == CallCenterUtils.isGangseoRegion()) {
            background.setBackgroundResource(R.drawable.in_bg_gangseogu);
        } else if(true == CallCenterUtils.isDefaultCenterAlt()) {
            background.setBackgroundResource(R.drawable.in_bg_biz);
        } else {
        	//페이 레이터 이면 기본 백그라운드
            if(true == CallCenterUtils.isPayLaterRegion()) {
            	background.setBackgroundResource(R.drawable.in_bg);
            } else if(true == CallCenterUtils.isChungjuRegion()) {
            	background.setBackgroundResource(R.drawable.in_bg_ncj);
            } else {
            	background.setBackgroundResource(R.drawable.in_bg);
            }
        }
        requestPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the handler from CallStateManager so its messages no longer reach this destroyed
        // screen.
        CallStateManager.getInstance().setUiHandler(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AnalyticsLogger.logEvent("onRequestPermissionsResult[" + requestCode + "," + permissions.length + "," + grantResults.length + "]");

        // Only a result for request code 1 with arrays of equal length is handled; anything else
        // leaves the app unstarted.
        if (1 == requestCode
                && permissions.length == grantResults.length) {
            int count = 0;
            // count walks permissions in step with grantResults and is advanced inside the log
            // line, so that line must stay the last step of each pass. Fine and coarse location
            // both call grantLocation.
            for (int permission : grantResults) {
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[count].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                            || permissions[count].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        CallStateManager.getInstance().grantLocation();
                    } else if (permissions[count].equals(Manifest.permission.READ_PHONE_STATE)) {
                        CallStateManager.getInstance().grantPhoneState();
                    } else if (permissions[count].equals(Manifest.permission.CALL_PHONE)) {
                        CallStateManager.getInstance().grantCall();
                    } else if (permissions[count].equals(Manifest.permission.READ_CONTACTS)) {
                        CallStateManager.getInstance().grantContacts();
                    }
                }
                AnalyticsLogger.logEvent("onRequestPermissionsResult[" + permission + "]" + permissions[count++]);
            }
            
            // startApp runs even when some permissions were denied; only the granted ones were
            // recorded above.
            startApp();
        } 
    }
}
