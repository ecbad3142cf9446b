/*
 * Runs the main taxi-call screen by binding the map, the start and arrival buttons, the call
 * buttons and a slide-out menu, then redrawing them from the call status code kept by
 * CallStateManager. User taps in onClick and results from the place-search screens in
 * onActivityResult change that status code, then call updateMainView to pick which layouts and
 * buttons are visible and enabled. Confirmation dialogs and CallStateManager's timer report back
 * through one Handler, so the id given to a dialog decides which handler branch it reaches. Map
 * state lives in the TmapHelper singleton, which onCreate initialises with this activity's map
 * layout and onDestroy releases.
 */
package com.galtevik.app.galtevik_customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtevik.android.chungjucall.R;
import com.galtevik.app.galtevik_customer.Activity.ConfirmDialog;
import com.galtevik.app.galtevik_customer.Activity.CustomersupportActivity;
import com.galtevik.app.galtevik_customer.Activity.HistoryActivity;
import com.galtevik.app.galtevik_customer.Activity.IntroActivity;
import com.galtevik.app.galtevik_customer.Activity.NoticeActivity;
import com.galtevik.app.galtevik_customer.Activity.NotifylistActivity;
import com.galtevik.app.galtevik_customer.Activity.SearchPoiActivity;
import com.galtevik.app.galtevik_customer.Activity.StipulationlistActivity;
import com.galtevik.app.galtevik_customer.Activity.TaxiMoveActivity;
import com.galtevik.app.galtevik_customer.network.TaxiCallApi;
import com.galtevik.app.galtevik_customer.tmap.TmapHelper;

/**
 * Status codes used here are 0 to 6: 0, 1 and 2 show the address-entry screen, 3 adds the fare
 * panel, 4 is the searching screen, 5 the failure screen, and 6 hands off to TaxiMoveActivity.
 */
public class MainActivity extends Activity {

    private LinearLayout tmapLayout = null;
    private LinearLayout searchTaxiLayout = null;
    private LinearLayout taxiFareLayout = null;
    private LinearLayout mainLayout = null;
    private LinearLayout menuLayout = null;
    private LinearLayout failSearchLayout = null;
    private Button startButton;
    private Button arriveButton;
    private Button callButton;
    private Button sendCallButton;
    private View dividerCallView;
    private ImageButton curPointButton;
    private ImageButton menuButton;
    private ImageButton homeButton;
    private Button recallButton;
    private ImageView mainStartImage;
    private ImageView taxiSearchImage;
    private AnimationDrawable searchAnimation;
    private TextView searchFailText1;
    private TextView searchFailText2;
    private TextView searchFailText3;
    private TextView searchFailText4;
    private TextView taxiFareText;
    private TextView notyTitleText;
    private TextView notyMsgText;
    private ImageView menuCarImage;
    private TextView searchText;

    private TextView versionText;
    private TextView brandText;

    /**
     * Time of the last back press that only showed the exit toast; onBackPressed compares the next
     * press against it.
     */
    private long lastBackPressTime = 0;

    /**
     * The order of these labels must match the position cases in MenuItemListener, because the
     * list adapter shows them by index and the listener acts on that same index.
     */
    private final String[] menuItems = new String[] { "내 호출이력", "안심 알리미", "공지사항", "서비스 이용약관", "고객지원", "콜센터 전화걸기" };
    private ListView menuList;
    private DrawerLayout drawerLayout;
    /**
     * Set only in onCreate's main branch, and used by dialTaxiCenter as the owner of its
     * permission dialog.
     */
    private Context context = null;

    /**
     * Handler message 41 triggers this dialog, and its id 42 leads the handler to openPlayStore.
     */
    public void showUpdateDialog(){
        ConfirmDialog dlg = new ConfirmDialog(this, handler, 42, "최신 버전의 앱이 배포되었습니다.\n스토어로 이동하시겠습니까?", "이동", "취소");
        dlg.show();
    }
    /**
     * Uses id 0 with an empty second button label; a message 0 coming back in status 4 with arg1 0
     * ends the current call.
     */
    public void showNoticeDialog(String aMsg){
        ConfirmDialog dlg = new ConfirmDialog(this, handler, 0, aMsg, "확인", "");
        dlg.show();
    }

    /**
     * Builds a store details URI from this app's own package name, so the same code works for
     * every build that uses a different package.
     */
    public void openPlayStore() {
        Intent lInt = new Intent(Intent.ACTION_VIEW);
        lInt.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        this.startActivity(lInt);
    }

    /**
     * Rebuilds the estimate line from scratch, starting with setText, so repeated handler message
     * 6 calls never stack old text; each number is coloured orange while its unit stays in the
     * normal colour.
     */
    public void updateFareText(){
        int lIdx = 0;
        // Total time is taken as seconds: hours come from division by 3600 and minutes from the
        // remainder divided by 60, e.g. 3725 gives 1 hour and 2 minutes.
        int lTime = CallCenterUtils.parseIntOrZero(CallStateManager.getInstance().getTotalTime());
        String lTimeAdd;
        String lMinAdd;
        int lTimeH = lTime / 3600;
        int lMinH = (lTime % 3600) / 60;
        // Resetting the text here is what lets the appends below build one line, e.g. 3600 seconds
        // yields only the hour part because the minute remainder is 0.
        taxiFareText.setText("약");
        if(0 < lTimeH){
            lIdx = 0;
            lTimeAdd = "" + lTimeH;
            lIdx += lTimeAdd.length();
            SpannableString spannableStringH = new SpannableString("" + lTimeH);
            spannableStringH.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, lIdx, 0);
            taxiFareText.append(spannableStringH);
            taxiFareText.append("시간");
        }

        if(0 < lMinH){
            lIdx = 0;
            lMinAdd = "" + lMinH;
            lIdx += lMinAdd.length();
            SpannableString spannableStringMin = new SpannableString("" + lMinH);
            spannableStringMin.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, lIdx, 0);
            taxiFareText.append(spannableStringMin);
            taxiFareText.append("분");
        }

        // Under 60 seconds both parts above are 0, so a fixed "1" minute is shown instead of no
        // time at all; e.g. 45 seconds gives 0 hours and 0 minutes and then takes this branch.
        if(60 > lTime) {
            lIdx = 0;
            lMinAdd = "" + "1";
            lIdx += lMinAdd.length();
            SpannableString spannableStringMin = new SpannableString("" + "1");
            spannableStringMin.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, lIdx, 0);
            taxiFareText.append(spannableStringMin);
            taxiFareText.append("분");
        }

        // The fare part is appended only when formatWithCommas returns a non-empty string, so a
        // missing fare leaves just the time and a trailing space.
        taxiFareText.append(" ");
        String lFeeTmp = CallCenterUtils.formatWithCommas(CallStateManager.getInstance().getTaxiFare());
        if(0 < lFeeTmp.length()){
            SpannableString spannableString = new SpannableString(lFeeTmp);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, lFeeTmp.length(), 0);
            taxiFareText.append(spannableString);
            taxiFareText.append("원 예상");
        }
    }

    /**
     * Returns the screen to status 0 and redraws it; updateMainView at status 0 also deletes the
     * POI map overlay.
     */
    public void resetToHome(){
        TmapHelper.getInstance().clearMainPath();
        TmapHelper.getInstance().clearArrive();
        // Only the arrival label is cleared, so the start label and start point survive for the
        // next call.
        arriveButton.setText("");
        TmapHelper.getInstance().setMainZoomLevel(16);
        CallStateManager.getInstance().setCallStatusCode(0);
        updateMainView();
    }
    /**
     * Checks hasCallPermission first; without it, a dialog with id 14 offers to open the app
     * settings through the handler.
     */
    public void dialTaxiCenter(){
        if(!CallStateManager.getInstance().hasCallPermission()) {
            ConfirmDialog dlg = new ConfirmDialog(context, handler, 14, "전화 서비스 사용권한을 켜주세요", "켜기", "취소");
            dlg.show();
        }else {
            try {
                // ACTION_CALL dials at once rather than opening the dialer; the catch keeps the
                // screen alive if the permission is gone by the time the call starts.
                Intent lInt = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + CallCenterUtils.getCallCenterPhone()));
                this.startActivity(lInt);
            }catch(SecurityException aE){
                aE.printStackTrace();
            }
        }
    }
    /**
     * Reached from handler message 21, which the cancel confirmation dialog in onClick uses.
     */
    public void resetSearch(){


        // The cancel request is sent before the map is recentred and the state reset, so status 4
        // is left only after the cancel has been issued.
        TaxiCallApi.requestCallCancel();

        TmapHelper.getInstance().moveMainCenterToStart();

        resetToHome();
    }

    /**
     * Sends the start and arrival names, addresses and coordinates from TmapHelper, arrival values
     * included even when none was chosen.
     */
    public void requestCall(){
        TaxiCallApi.requestTaxiCall(TmapHelper.getInstance().getStartName(),TmapHelper.getInstance().getStartAddress(),TmapHelper.getInstance().getStartLongitude(),TmapHelper.getInstance().getStartLatitude(),TmapHelper.getInstance().getArriveName(),TmapHelper.getInstance().getArriveAddress(),TmapHelper.getInstance().getArriveLongitude(),TmapHelper.getInstance().getArriveLatitude());
        // Status 4 is set without waiting for any reply, so the view switches to the searching
        // screen and animation at once.
        CallStateManager.getInstance().setCallStatusCode(4);
        updateMainView();
    }

    /**
     * Only backgrounds and the arrival hint change here; button texts and visibility are left to
     * updateMainView.
     */
    public void updateButtonStyles() {
        if(true == CallCenterUtils.isCitizenRegion()){
            sendCallButton.setBackgroundResource(R.drawable.btn_selector_cj2);
            callButton.setBackgroundResource(R.drawable.btn_selector);
            arriveButton.setHint("도착지 검색 (필요시 입력!)");
        }else {
            sendCallButton.setBackgroundResource(R.drawable.btn_selector);
            // Outside the citizen region, the call button's background depends on isCjBrand, and
            // the send-call button always keeps the default selector.
            if(true == CallCenterUtils.isCjBrand()) {
                callButton.setBackgroundResource(R.drawable.btn_selector_cj);
            }else{
                callButton.setBackgroundResource(R.drawable.btn_selector);
            }
        }
    }
    /**
     * Each status branch sets every layout's visibility, so the screen is fully determined by the
     * status no matter what was shown before; statuses 4 and 5 return early, and any code not
     * handled below, such as 6, leaves the view unchanged.
     */
    public void updateMainView() {
        // When status 4 is redrawn while the animation runs, it is stopped here and started again
        // by the status 4 branch below.
        if (4 == CallStateManager.getInstance().getCallStatus() && true == searchAnimation.isRunning()) {
            searchAnimation.stop();
        }
        //보여야 할 엘리먼트 보이기
        if (CallStateManager.getInstance().getCallStatus() == 0
                || 1 == CallStateManager.getInstance().getCallStatus()
                || 2 == CallStateManager.getInstance().getCallStatus()) {
            // The POI overlay is cleared only at status 0; statuses 1 and 2 keep it while a place
            // is being chosen.
            if(CallStateManager.getInstance().getCallStatus() == 0) TmapHelper.getInstance().deletePoiMap();
            tmapLayout.setVisibility(View.VISIBLE);
            failSearchLayout.setVisibility(View.INVISIBLE);
            mainLayout.setVisibility(View.VISIBLE);
            curPointButton.setVisibility(View.VISIBLE);
            mainStartImage.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.VISIBLE);
            searchTaxiLayout.setVisibility(View.INVISIBLE);
            taxiFareLayout.setVisibility(View.INVISIBLE);
            // Called before the texts are set because the status 4 branch replaces the call
            // button's background and this restores it.
            updateButtonStyles();

            //전화 걸기
            if(true == CallCenterUtils.isCitizenRegion()){
                callButton.setText("앱으로 택시부르기");
                sendCallButton.setText("전화로 택시부르기");
            }else {
                callButton.setText(CallCenterUtils.getCallCenterName() + " 부르기");
            }
            // The activated flag is what onClick checks before acting on btnCall, so outside
            // citizen service the call button looks and acts disabled at statuses 0 to 2.
            if(true == CallCenterUtils.isCitizenService()) {
                callButton.setActivated(true);
            }else{
                callButton.setActivated(false);
            }
            // The phone-call button and its divider are shown or hidden together so no divider is
            // left next to a hidden button.
            if(true == CallCenterUtils.isCitizenApp()) {
                sendCallButton.setVisibility(View.VISIBLE);
                dividerCallView.setVisibility(View.VISIBLE);
                sendCallButton.setActivated(true);
            }else{
                sendCallButton.setVisibility(View.GONE);
                dividerCallView.setVisibility(View.GONE);
            }

        } else if (3 == CallStateManager.getInstance().getCallStatus()) {
            // Status 3 keeps the map and shows the fare panel, and the call button is always
            // activated so the call can be requested again.
            tmapLayout.setVisibility(View.VISIBLE);
            failSearchLayout.setVisibility(View.INVISIBLE);
            mainLayout.setVisibility(View.VISIBLE);
            searchTaxiLayout.setVisibility(View.INVISIBLE);
            taxiFareLayout.setVisibility(View.VISIBLE);
            curPointButton.setVisibility(View.INVISIBLE);
            mainStartImage.setVisibility(View.INVISIBLE);
            menuButton.setVisibility(View.VISIBLE);
            updateButtonStyles();

            //전화 걸기
            callButton.setText( CallCenterUtils.getCallCenterName() + " 부르기");
            callButton.setActivated(true);
            sendCallButton.setVisibility(View.GONE);
            dividerCallView.setVisibility(View.GONE);

        } else if (5 == CallStateManager.getInstance().getCallStatus()) {
            // isPending picks between the "in-progress call was cancelled" text and the "no taxi
            // nearby" text, both split over the four text views.
            if(true == CallStateManager.getInstance().isPending()){
                searchFailText1.setText("진행중인 콜이");
                searchFailText2.setText("");
                searchFailText3.setText("");
                searchFailText4.setText("취소되었습니다.");
            }else {
                searchFailText1.setText("가까운 곳에 ");
                searchFailText2.setText(CallCenterUtils.getCallCenterName() + " 택시");
                searchFailText3.setText("가");
                searchFailText4.setText("없습니다.");
            }
            // Only the failure layout stays visible; the home and recall buttons are the only
            // controls activated, matching the btnHome and btnRecall cases in onClick.
            tmapLayout.setVisibility(View.INVISIBLE);
            failSearchLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.INVISIBLE);
            searchTaxiLayout.setVisibility(View.INVISIBLE);
            taxiFareLayout.setVisibility(View.INVISIBLE);
            curPointButton.setVisibility(View.INVISIBLE);
            mainStartImage.setVisibility(View.INVISIBLE);
            menuButton.setVisibility(View.INVISIBLE);

            //전화 걸기
            sendCallButton.setActivated(false);
            sendCallButton.setVisibility(View.GONE);
            dividerCallView.setVisibility(View.GONE);

            // Returning here skips the shared activation lines at the end, which would otherwise
            // turn the start and arrival buttons back on.
            callButton.setActivated(false);
            startButton.setActivated(false);
            arriveButton.setActivated(false);
            homeButton.setActivated(true);
            recallButton.setActivated(true);
            return;

        } else if (4 == CallStateManager.getInstance().getCallStatus()) {//콜 취소
            // The searching screen hides the map and menu button; the call button becomes a cancel
            // button whose tap in onClick opens the cancel confirmation.
            tmapLayout.setVisibility(View.INVISIBLE);
            failSearchLayout.setVisibility(View.INVISIBLE);
            mainLayout.setVisibility(View.VISIBLE);
            searchTaxiLayout.setVisibility(View.VISIBLE);
            taxiFareLayout.setVisibility(View.INVISIBLE);
            curPointButton.setVisibility(View.INVISIBLE);
            mainStartImage.setVisibility(View.INVISIBLE);
            menuButton.setVisibility(View.INVISIBLE);

            // This background overrides the one set by updateButtonStyles, which is why the other
            // branches call that method again.
            callButton.setBackgroundResource(R.drawable.btn_selector2);
            callButton.setText("콜 취소");
            callButton.setActivated(true);

            //전화 걸기
            sendCallButton.setActivated(false);
            sendCallButton.setVisibility(View.GONE);
            dividerCallView.setVisibility(View.GONE);

            startButton.setActivated(false);
            arriveButton.setActivated(false);
            homeButton.setActivated(false);
            recallButton.setActivated(false);

            // The isRunning check avoids restarting an animation that is already playing.
            if(!searchAnimation.isRunning()){
                searchAnimation.start();
            }
            return;

        } else {
            return;
        }
        // Reached only by statuses 0 to 3, which all allow editing the start and arrival and have
        // no home or recall action.
        startButton.setActivated(true);
        arriveButton.setActivated(true);
        homeButton.setActivated(false);
        recallButton.setActivated(false);
    }

    /**
     * Message codes match the ids given to ConfirmDialog: 42 opens the store, 21 cancels the
     * search, 14 and 13 open settings, and 0 is also the notice dialog's id.
     */
    private Handler handler = new Handler() {
        // Every branch keys on msg.what alone, and codes not listed are ignored.
        @Override
        public void handleMessage(Message msg) {
            // Code 0 is both the notice dialog's id and a code sent from elsewhere, so its popup
            // check runs on every message 0.
            if(msg.what == 0 ){

                // Only while searching (state 4) does code 0 with arg1 0 end the current call and
                // return to the home state; the call's popup message, which sendTaxiCall keeps under
                // getPopupMessage, is shown in every case where it is non-empty.
                if(4 == CallStateManager.getInstance().getCallStatus()){
                    if(msg.arg1 == 0){
                        CallStateManager.getInstance().endCall(true, CallStateManager.getInstance().getCallId());
                        resetToHome();
                    }
                }
                String lNotice = CallStateManager.getInstance().getPopupMessage();
                if(null != lNotice && 0 < lNotice.length()) showNoticeDialog(lNotice);
            }else if(msg.what == 3 || msg.what == 1){
                // Codes 1 and 3 are handled the same way: CallStateManager's isStatus checks, not
                // the message code, decide between the taxi-moving screen and the failure screen.
                if(true == CallStateManager.getInstance().isStatus3()){
                    // The status 6 guard stops a second message from starting TaxiMoveActivity
                    // again after the hand-off has begun.
                    if(6 != CallStateManager.getInstance().getCallStatus()) {
                        CallStateManager.getInstance().setCallStatusCode(6);
                        TmapHelper.getInstance().updateTaxiMarker();
                        startActivity(new Intent(MainActivity.this, TaxiMoveActivity.class));
                        MainActivity.this.finish();
                    }
                }else if(true == CallStateManager.getInstance().isStatus4() || true == CallStateManager.getInstance().isStatus67()) {
                    CallStateManager.getInstance().setCallStatusCode(5);
                    updateMainView();
                }
            }else if(msg.what == 21){
                // Code 21 is the id of the cancel confirmation shown from onClick during status 4.
                resetSearch();
            }else if(msg.what == 13){
                // Request code 4 is not handled in onActivityResult, so returning from the
                // location settings changes nothing here.
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 4);
            }else if(msg.what == 14){
                // Used by every permission dialog (id 14); its request code 3 is also ignored on
                // return.
                startActivityForResult(new Intent(Settings.ACTION_APPLICATION_SETTINGS), 3);
            }else if(msg.what == 6){
                updateFareText();
            }else if(msg.what == 33){
                // Code 33 passes the zoom level in arg1 to TmapHelper.
                TmapHelper.getInstance().checkMainZoomLevel(msg.arg1);
            }else if(msg.what == 5){
                // Code 5 refreshes the same two notice views that onCreate fills at start-up.
                notyTitleText.setText(CallStateManager.getInstance().getNotificationDate());
                notyMsgText.setText(CallStateManager.getInstance().getPendingNotice());
            }else if(msg.what == 41){
                showUpdateDialog();
            }else if(msg.what == 42){
                openPlayStore();
            }
        }
    };

    /**
     * Request codes 1 and 2 come from SearchPoiActivity and follow the same logic, differing only
     * in which button's label is refreshed; resultCode is not checked, so the status is recomputed
     * even when the search screen is left without a choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) { //출발지
            // With a far-enough arrival the route is drawn and status 3 shows the fare panel;
            // otherwise the screen goes back to status 0.
            if (true == TmapHelper.getInstance().isArriveFar()) {
                CallStateManager.getInstance().setCallStatusCode(3);
                TmapHelper.getInstance().drawMainPath();
            } else {
                // Reaching this point with both ends valid means they are too close together, so
                // the path is cleared and the map is recentred on the start at zoom 16.
                if(true == TmapHelper.getInstance().isStartValid(true) && true == TmapHelper.getInstance().isArriveValid(true)) {
                    Toast.makeText(this, "출발지와 도착지가 동일합니다. 다시 지정 부탁드립니다.", Toast.LENGTH_SHORT).show();
                    TmapHelper.getInstance().clearMainPath();
                    TmapHelper.getInstance().moveMainCenterToStart();
                    TmapHelper.getInstance().setMainZoomLevel(16);
                }
                // Status 0 is set even without the toast case, which undoes the 1 or 2 that
                // onClick set before opening the search.
                CallStateManager.getInstance().setCallStatusCode(0);
            }
            startButton.setText(TmapHelper.getInstance().getStartName());
            updateMainView();
        } else if (requestCode == 2) { //도착지
            // Same as the start case above; only the arrival label is refreshed afterwards.
            if (true == TmapHelper.getInstance().isArriveFar()) {
                CallStateManager.getInstance().setCallStatusCode(3);
                TmapHelper.getInstance().drawMainPath();
            } else {
                if(true == TmapHelper.getInstance().isStartValid(true) && true == TmapHelper.getInstance().isArriveValid(true)) {
                    Toast.makeText(this, "출발지와 도착지가 동일합니다. 다시 지정 부탁드립니다.", Toast.LENGTH_SHORT).show();
                    TmapHelper.getInstance().clearMainPath();
                    TmapHelper.getInstance().moveMainCenterToStart();
                    TmapHelper.getInstance().setMainZoomLevel(16);
                }
                CallStateManager.getInstance().setCallStatusCode(0);
            }
            arriveButton.setText(TmapHelper.getInstance().getArriveName());
            updateMainView();
        } else if(requestCode == 9){ //내 알림
            // Code 9 comes from the notify list menu item; the safe-notify info is requested again
            // only when friends are saved.
            if(true == CallStateManager.getInstance().isFriendsSaved()){
                TaxiCallApi.requestSafeTnoInfo();
            }
        }
    }

    /**
     * The first press closes an open drawer; otherwise two presses less than 1500 ms apart exit,
     * e.g. presses at 1000 ms and 2200 ms exit, while 1000 ms and 2600 ms only show the toast
     * again.
     */
    @Override
    public void onBackPressed() {
        // The drawer check comes first so a back press while the menu is open never counts toward
        // exiting.
        if (drawerLayout.isDrawerOpen(menuLayout)) {
            drawerLayout.closeDrawer(menuLayout);
        }else if (System.currentTimeMillis() - lastBackPressTime < 1500) {
            moveTaskToBack(true);
            finish();
            // After finish, the process is killed outright, so singletons such as CallStateManager
            // and TmapHelper start fresh on the next launch.
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }else {
            Toast.makeText(this, "'뒤로' 버튼을 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }

    }

    /**
     * Dispatches by view id; every tap first clears TmapHelper's pending centre move.
     */
    public void onClick(View v) {
        ConfirmDialog dlg = null;
        // Runs for every view, including ids that fall to the default case.
        TmapHelper.getInstance().clearCenterPending();
        switch (v.getId()) {
            case R.id.btnStart:
                // The activated flag set by updateMainView gates editing, so taps during searching
                // or failure do nothing; status 1 or 2 is set before the search screen opens, and
                // onActivityResult replaces it.
                if (true == startButton.isActivated()) {
                    CallStateManager.getInstance().setCallStatusCode(1);
                    startActivityForResult(new Intent(this, SearchPoiActivity.class), 1);
                }
                break;
            case R.id.btnArrive:
                if (true == arriveButton.isActivated()) {
                    CallStateManager.getInstance().setCallStatusCode(2);
                    startActivityForResult(new Intent(this, SearchPoiActivity.class), 2);
                }
                break;
            case R.id.btnCurPoint:
                if (!CallStateManager.getInstance().hasLocationPermission()) {
                    dlg = new ConfirmDialog(this, handler, 14, "위치 서비스 사용권한을 켜주세요", "켜기", "취소");
                    dlg.show();
                }else{
                    if(false == NotificationHelper.isGpsEnabled(this)){
                        dlg = new ConfirmDialog(this, handler, 13, "위치 서비스를 켜주세요", "켜기", "취소");
                        dlg.show();
                    }else {

                        TmapHelper.getInstance().moveToCurrentLocation(0);
                    }
                }
                break;
            case R.id.btnCall:
                // The call button checks hasPhoneStatePermission, while dialTaxiCenter checks
                // hasCallPermission; both use dialog id 14 to open the app settings.
                if (true == callButton.isActivated()) {
                    if(!CallStateManager.getInstance().hasPhoneStatePermission()) {
                        dlg = new ConfirmDialog(this, handler, 14, "전화 서비스 사용권한을 켜주세요", "켜기", "취소");
                        dlg.show();
                    }else {
                        // At status 0 a call needs a valid start, and status 3 sends it again as
                        // is.
                        if (CallStateManager.getInstance().getCallStatus() == 0) {
                            if(false == TmapHelper.getInstance().isStartValid(true)) {
                                Toast.makeText(this, "출발지를 확인 부탁드립니다.",Toast.LENGTH_SHORT).show();
                            }else{
                                requestCall();
                            }
                        } else if (3 == CallStateManager.getInstance().getCallStatus()) {
                            //콜 재요청
                            requestCall();
                        } else if (4 == CallStateManager.getInstance().getCallStatus()) {
                            // The cancel is not sent here; it is sent only if the dialog reports
                            // back with code 21 and the handler calls resetSearch.
                            dlg = new ConfirmDialog(this, handler, 21, "콜을 취소하시겠습니까?", "예", "아니요");
                            dlg.show();
                        }
                    }
                }
                break;
            case R.id.btnSendCall:
                        // Unlike the other call buttons, this case ignores the activated flag and
                        // always tries to dial.
                        dialTaxiCenter();
                break;
            case R.id.btnMenu:
                if(false == drawerLayout.isDrawerOpen(menuLayout)) {
                    drawerLayout.openDrawer(menuLayout);
                }
                break;
            case R.id.btnHome:
                // The current call is ended before the map is recentred and the status reset, so
                // the home button leaves no call open on either side.
                CallStateManager.getInstance().endCall(true, CallStateManager.getInstance().getCallId());
                TmapHelper.getInstance().moveMainCenterToStart();
                resetToHome();
                break;
            case R.id.btnRecall:
                // Recall ends the current call and sends a new one with the same start and
                // arrival, going straight to status 4.
                CallStateManager.getInstance().endCall(true, CallStateManager.getInstance().getCallId());
                requestCall();
                break;
            default:
                break;
        }
    }

    /**
     * Redirects to IntroActivity when CallStateManager has no context yet; otherwise it binds
     * views, applies region-specific text and images, sets up the map and timer handler, then
     * draws the current status.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // A null context means the start-up setup has not run in this process, so none of the
        // views below are bound on this path.
        if(null == CallStateManager.getInstance().getContext()){
            Intent intro = new Intent(MainActivity.this, IntroActivity.class);
            startActivity(intro);
            finish();
        }else {
            // Views are bound before any styling call, because updateButtonStyles and
            // updateMainView use them directly.
            context = this;
            tmapLayout = (LinearLayout) findViewById(R.id.llTmapView);
            searchTaxiLayout = (LinearLayout) findViewById(R.id.llSearchTaxi);
            taxiFareLayout = (LinearLayout) findViewById(R.id.llTaxiFare);
            mainLayout = (LinearLayout) findViewById(R.id.llMain);
            menuLayout = (LinearLayout) findViewById(R.id.llMenu);
            failSearchLayout = (LinearLayout) findViewById(R.id.llFailSearchTaxi);
            startButton = (Button) findViewById(R.id.btnStart);
            arriveButton = (Button) findViewById(R.id.btnArrive);
            callButton = (Button) findViewById(R.id.btnCall);
            sendCallButton = (Button) findViewById(R.id.btnSendCall);
            dividerCallView = findViewById(R.id.dividerCall);
            curPointButton = (ImageButton) findViewById(R.id.btnCurPoint);
            menuButton = (ImageButton) findViewById(R.id.btnMenu);
            homeButton = (ImageButton) findViewById(R.id.btnHome);
            recallButton = (Button) findViewById(R.id.btnRecall);
            mainStartImage = (ImageView) findViewById(R.id.ivMainStart);

            taxiSearchImage = (ImageView) findViewById(R.id.ivTaxiSearchAnim);

            if(true == CallCenterUtils.isCjBrand())
                taxiSearchImage.setBackgroundResource(R.drawable.taxisearch_cj_anim);
            else
                taxiSearchImage.setBackgroundResource(R.drawable.taxisearch_anim);
            searchText = (TextView) findViewById(R.id.tvSearchText);
            // Each region shows a name built from coloured spans whose end index matches the
            // literal's character count, e.g. 3 for the three-character first part, 1 for the
            // single character, and 4 for a literal with a leading space.
            if(true == CallCenterUtils.isGroupCallRegion() || true == CallCenterUtils.isGroupPayLaterRegion()) {
                SpannableString s11 = new SpannableString("한마음");
                s11.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, 3, 0);
                SpannableString s12 = new SpannableString("콜");
                s12.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, 1, 0);
                searchText.setText(s11);
                searchText.append(s12);
                searchText.append(" 택시");
            }else if(true == CallCenterUtils.isGroupLoveCallRegion()) {
                SpannableString s11 = new SpannableString("한마음");
                s11.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, 3, 0);
                SpannableString s12 = new SpannableString("콜");
                s12.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, 1, 0);
                SpannableString s13 = new SpannableString(" 사랑콜");
                // The end index 4 includes the leading space, so the space takes the colour too.
                s13.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_917300)), 0, 4, 0);
                searchText.setText(s11);
                searchText.append(s12);
                searchText.append(s13);
                searchText.append(" 택시");
            }else if(true == CallCenterUtils.isGroupGreenCallRegion()) {
                SpannableString s11 = new SpannableString("한마음");
                s11.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, 3, 0);
                SpannableString s12 = new SpannableString("콜");
                s12.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, 1, 0);
                SpannableString s13 = new SpannableString(" 그린콜");
                s13.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_008F0D)), 0, 4, 0);
                searchText.setText(s11);
                searchText.append(s12);
                searchText.append(s13);
                searchText.append(" 택시");
            } else if(true == CallCenterUtils.isCitizenRegion()) {
                // Here the span length is taken from the call centre name itself, so any name
                // length is coloured in full.
                SpannableString s11 = new SpannableString(CallCenterUtils.getCallCenterName());
                s11.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cjblue)), 0, CallCenterUtils.getCallCenterName().length(), 0);
                searchText.setText(s11);
            }else if(true == CallCenterUtils.isPartnerTaxiRegion()) {
                SpannableString s11 = new SpannableString(CallCenterUtils.getCallCenterName());
                s11.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cjblue)), 0, CallCenterUtils.getCallCenterName().length(), 0);
                searchText.setText(s11);
            }else if(true == CallCenterUtils.isGangbukRegion()) {
                SpannableString s11 = new SpannableString(CallCenterUtils.getCallCenterName());
                s11.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cjblue)), 0, CallCenterUtils.getCallCenterName().length(), 0);
                searchText.setText(s11);
            }else if(true == CallCenterUtils.isGangseoRegion()) {
                SpannableString s11 = new SpannableString(CallCenterUtils.getCallCenterName());
                s11.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cjblue)), 0, CallCenterUtils.getCallCenterName().length(), 0);
                searchText.setText(s11);
            }else if(true == CallCenterUtils.isChungjuRegion()) {
                // The two literals are 1 and 3 characters long, matching their span ends.
                SpannableString s11 = new SpannableString("새");
                s11.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_7AC141)), 0, 1, 0);
                SpannableString s14 = new SpannableString("충주콜");
                s14.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_F58220)), 0, 3, 0);
                searchText.setText(s11);
                searchText.append(s14);
            }else {
                SpannableString s11 = new SpannableString("나비");
                s11.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, 2, 0);
                SpannableString s12 = new SpannableString("콜");
                s12.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, 1, 0);
                searchText.setText(s11);
                searchText.append(s12);
                searchText.append(" 택시");
            }

            //콜 실패 시
            searchFailText1 = (TextView) findViewById(R.id.tvSearchFail1);
            searchFailText2 = (TextView) findViewById(R.id.tvSearchFail2);
            searchFailText3 = (TextView) findViewById(R.id.tvSearchFail3);
            searchFailText4 = (TextView) findViewById(R.id.tvSearchFail4);


            //상단 이미지 변경

            menuCarImage = (ImageView) findViewById(R.id.ivMenuCar);
            // The two group regions that use the same text branch above also share the same top
            // image here.
            if(true == CallCenterUtils.isGroupCallRegion()) {
                menuCarImage.setBackgroundResource(R.drawable.top_hmc);
            }else if(true == CallCenterUtils.isGroupLoveCallRegion()) {
                menuCarImage.setBackgroundResource(R.drawable.top_hmc_love);
            }else if(true == CallCenterUtils.isGroupGreenCallRegion()) {
                menuCarImage.setBackgroundResource(R.drawable.top_hmc_green);
            }else if(true == CallCenterUtils.isGroupPayLaterRegion()) {
                menuCarImage.setBackgroundResource(R.drawable.top_hmc);
            }else if(true == CallCenterUtils.isCitizenRegion()) {
                menuCarImage.setBackgroundResource(R.drawable.top_cj);
            }else if(true == CallCenterUtils.isPartnerTaxiRegion()) {
                menuCarImage.setBackgroundResource(R.drawable.top_ok);
            }else if(true == CallCenterUtils.isGangbukRegion()) {
                menuCarImage.setBackgroundResource(R.drawable.top_gangbukgu);
            }else if(true == CallCenterUtils.isGangseoRegion()) {
                menuCarImage.setBackgroundResource(R.drawable.top_gangseogu);
            }else if(true == CallCenterUtils.isPayLaterRegion()) {
                menuCarImage.setBackgroundResource(R.drawable.top);
            }else if(true == CallCenterUtils.isChungjuRegion()) {
                menuCarImage.setBackgroundResource(R.drawable.top_ncj);
            }else {
                menuCarImage.setBackgroundResource(R.drawable.top);
            }


            // Button visibility is set here and again by updateMainView at statuses 0 to 2, so the
            // first draw is already correct.
            updateButtonStyles();
            if(true == CallCenterUtils.isCitizenApp()) {
                sendCallButton.setVisibility(View.VISIBLE);
                dividerCallView.setVisibility(View.VISIBLE);
            }else{
                sendCallButton.setVisibility(View.GONE);
                dividerCallView.setVisibility(View.GONE);
            }

            // The cast assumes the background set above is an animation drawable; updateMainView
            // starts and stops it by status.
            searchAnimation = (AnimationDrawable) taxiSearchImage.getBackground();
            taxiFareText = (TextView) findViewById(R.id.tvTaxiFare);
            notyTitleText = (TextView) findViewById(R.id.tvNotyTitle);
            notyMsgText = (TextView) findViewById(R.id.tvNotyMsg);
            versionText = (TextView) findViewById(R.id.tvVersion);
            brandText = (TextView) findViewById(R.id.tvBrand);
            notyTitleText.setText(CallStateManager.getInstance().getNotificationDate());
            notyMsgText.setText(CallStateManager.getInstance().getPendingNotice());

            menuList = (ListView) findViewById(R.id.lvMenu);
            drawerLayout = (DrawerLayout) findViewById(R.id.dlMain);
            menuList.setAdapter(new ArrayAdapter<String>(this, R.layout.cn_list_item_1, menuItems));
            menuList.setOnItemClickListener(new MenuItemListener());
            // An empty listener makes the drawer panel consume its own taps so they do not reach
            // the map beneath it.
            menuLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {

                }
            });
            // TmapHelper keeps a reference to the start button; onDestroy clears it again.
            TmapHelper.getInstance().setFindButton(startButton);

            brandText.setText(CallCenterUtils.getCallCenterName() + " 고객용 v");
            versionText.setText(CallStateManager.getInstance().getVersionName());

            // The old main map is deleted before a new one is built on this activity's layout, so
            // a recreated activity never keeps a map bound to a destroyed view.
            TmapHelper.getInstance().deleteMainMap();
            TmapHelper.getInstance().initMainMap(this, tmapLayout);

            // From here on CallStateManager's timer posts to this activity's handler, until
            // onDestroy sets it back to null.
            CallStateManager.getInstance().setTimerHandler(handler);

            // A non-zero status means the screen is being rebuilt mid-call, so the saved names are
            // restored; at status 0 the version check runs instead, and its reply can reach
            // message 41.
            if (CallStateManager.getInstance().getCallStatus() != 0) {
                startButton.setText(TmapHelper.getInstance().getStartName());
                arriveButton.setText(TmapHelper.getInstance().getArriveName());
            } else {
                AnalyticsLogger.logEvent("getPackageName() : " + getPackageName());
                TaxiCallApi.startVersionCheck(getPackageName(),""+CallStateManager.getInstance().getVersionCode());
            }
            updateMainView();
        }
    }

    /**
     * Releases what onCreate registered on the shared singletons so they do not keep pointing at a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TmapHelper.getInstance().deleteMainMap();

        // Clearing the timer handler stops later messages from reaching views of this destroyed
        // activity.
        CallStateManager.getInstance().setTimerHandler(null);
        TmapHelper.getInstance().setFindButton(null);
        AnalyticsLogger.logEvent("MainActivity onDestroy");
    }

    /**
     * Maps each row position to the matching entry in menuItems.
     */
    private class MenuItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent aIntent = null;
            switch (position) {
                case 0:
                    aIntent = new Intent( MainActivity.this, HistoryActivity.class );
                    startActivity( aIntent );
                    break;
                case 1:
                    aIntent = new Intent( MainActivity.this, NotifylistActivity.class );
                    // Opened for a result with code 9 so onActivityResult can request the
                    // safe-notify info after the list closes.
                    startActivityForResult(aIntent, 9);
                    break;
                case 2:
                    aIntent = new Intent( MainActivity.this, NoticeActivity.class );
                    startActivity( aIntent );
                    break;
                case 3:
                    aIntent = new Intent( MainActivity.this, StipulationlistActivity.class );
                    startActivity( aIntent );
                    break;
                case 4:
                    aIntent = new Intent( MainActivity.this, CustomersupportActivity.class );
                    startActivity( aIntent );
                    break;
                case 5:
                    // The last row dials directly, using the same permission check as the
                    // phone-call button.
                    dialTaxiCenter();
                    break;
                default:
                    break;
            }
        }
    }
}
