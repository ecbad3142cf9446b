/*
 * Drives the customer screen for an assigned taxi, from its approach through boarding. Call state
 * is read from and written to the CallStateManager singleton, and the sub map is drawn through the
 * TmapHelper singleton. The screen switches between three layouts for call statuses 6, 7 and 8.
 * onCreate registers messageHandler as CallStateManager's alarm handler, and onDestroy clears it.
 * Status refreshes, arrival times and delayed zoom checks all arrive in handleMessage, which
 * updates markers, advances the status, or leaves for MainActivity or RatingActivity.
 * ConfirmDialogs send the user's confirmations back through the same handler as codes 14, 21 and
 * 22.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrania.layer.GeoPoint;
import com.galtevik.android.chungjucall.R;
import com.galtevik.app.galtevik_customer.CallStateManager;
import com.galtevik.app.galtevik_customer.NotificationHelper;
import com.galtevik.app.galtevik_customer.CallCenterUtils;
import com.galtevik.app.galtevik_customer.AnalyticsLogger;
import com.galtevik.app.galtevik_customer.network.TaxiCallApi;
import com.galtevik.app.galtevik_customer.tmap.TmapHelper;

public class TaxiMoveActivity extends Activity {

    private FrameLayout flTaxiMoveLayout;
    private LinearLayout tmapViewLayout;
    private LinearLayout taxiMoveLayout;
    private FrameLayout takeonLayout;

    private Button tmapButton;
    private Button sendMsgButton;
    private ImageButton failTakeonButton;
    private ImageButton takeonButton;
    private CheckBox curPosCheckBox;
    private TextView taxiMoveCarNoText;
    private TextView taxiMoveCarModelText;
    private TextView taxiMoveDrvNmText;
    private TextView takeonCarNoText;
    private TextView takeonCarModelText;
    private TextView takeonDrvNmText;
    private TextView takeonFareText;
    private TextView takeonArrivalTimeText;
    private TextView takeoffTimeText;
    private TextView taxiMoveText1;
    private TextView taxiMoveText2;

    private ImageView moveImage;

    private Context activityContext = null;

    /**
     * Time of the last back press that showed the exit toast. At 0, the first press always lands
     * in the toast branch.
     */
    private long lastBackPressTime = 0;

    /**
     * This is the single dispatch point for the codes this screen uses. Some come from
     * ConfirmDialog's left button (14, 21, 22), and the rest come through CallStateManager once
     * this handler is set as its alarm handler. Codes not tested here are ignored.
     */
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Codes 13 and 14 open the system location settings and application settings, with
            // request codes 4 and 3. Code 14 is raised by the call-permission dialog in onClick.
            if(msg.what == 13)
            {
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 4);
            }
            else if(msg.what == 14)
            {
                startActivityForResult(new Intent(Settings.ACTION_APPLICATION_SETTINGS), 3);
            }
            else if(msg.what == 21 || msg.what == 22)
            {
                goToMain();
            }
            else if (msg.what == 3 || msg.what == 1)
            {
                if(true == CallStateManager.getInstance().isStatus3())
                {
                    // Inside the status-3 group, only call status 6 moves the taxi marker. A new
                    // arrival-time request is sent only while the arrival alert is still pending.
                    if(6 == CallStateManager.getInstance().getCallStatus())
                    {
                        TmapHelper.getInstance().updateTaxiMarker();
                        if(true == CallStateManager.getInstance().isArrivalAlertPending())
                        {
                            // Coordinates are turned into strings by concatenating with "". For
                            // example, a longitude of 127.5 is sent as "127.5", next to the start
                            // X and Y strings as stored.
                            TmapHelper.getInstance().requestTaxiArriveTime(CallStateManager.getInstance().getTaxiLongitude() + "", CallStateManager.getInstance().getTaxiLatitude() + "", CallStateManager.getInstance().getStartPosX(), CallStateManager.getInstance().getStartPosY());
                        }
                    }
                }
                else if(true == CallStateManager.getInstance().isStatus5())
                {
                    // Statuses 7 and 8 only move the taxi markers. Any other status is moved to 7
                    // here.
                    if(7 == CallStateManager.getInstance().getCallStatus() || 8 == CallStateManager.getInstance().getCallStatus())
                    {
                        TmapHelper.getInstance().updateTaxiMarker();
                    }
                    else
                    {
                        // The order matters. setCallStatusCode(7) has to run before
                        // updateLayoutState(), which reads the status to choose the boarding
                        // layout. resetSendTime() runs before redrawSubPath(). requestCall(true)
                        // goes last, once the boarding mode is set.
                        TmapHelper.getInstance().updateTaxiMarker();
                        CallStateManager.getInstance().resetSendTime();
                        TmapHelper.getInstance().redrawSubPath();
                        CallStateManager.getInstance().setCallStatusCode(7);
                        TmapHelper.getInstance().updateTakeonLocation();
                        updateLayoutState();
                        curPosCheckBox.setChecked(true);
                        TmapHelper.getInstance().setTakeonMode(true);
                        requestCall(true);
                    }
                }
                else if(true == CallStateManager.getInstance().isStatus4())
                {
                    // Status 5 is written before MainActivity is started, and this screen finishes
                    // so it is not left on the back stack.
                    CallStateManager.getInstance().setCallStatusCode(5);
                    startActivity(new Intent(TaxiMoveActivity.this, com.galtevik.app.galtevik_customer.MainActivity.class));
                    finish();
                }
                else if(true == CallStateManager.getInstance().isStatus67())
                {
                    CallStateManager.getInstance().setCallStatusCode(5);
                    startActivity(new Intent(TaxiMoveActivity.this, com.galtevik.app.galtevik_customer.MainActivity.class));
                    finish();
                }
                else if(true == CallStateManager.getInstance().isStatus10())
                {
                    // The request goes out with an empty message (bTakeon false) before moving on
                    // to RatingActivity.
                    requestCall(false);
                    startActivity(new Intent(TaxiMoveActivity.this, RatingActivity.class));
                    finish();
                }
            }
            else if(msg.what == 6)
            {
                // Code 6 redraws the sub route and refreshes the fare. An arg1 of 1 counts the
                // arrival time from now, and any other value counts it from the recorded takeon
                // time.
                TmapHelper.getInstance().drawSubRouteLine();
                if(msg.arg1 == 1)
                {
                    updateFareDisplay(true);
                }
                else
                {
                    updateFareDisplay(false);
                }
            }
            else if (msg.what == 31)
            {
                // Unchecking fires the listener set in onCreate, which calls setTakeonMode(false).
                curPosCheckBox.setChecked(false);
            }
            else if (msg.what == 32)
            {
                // setTakeonMode(true) is called directly as well, because setChecked(true) on an
                // already checked box does not fire the listener.
                curPosCheckBox.setChecked(true);
                TmapHelper.getInstance().setTakeonMode(true);
            }
            else if (msg.what == 7)
            {
                int leftTime = msg.arg1;
                // Only 1 to 79 counts. The arrival-alert flag is cleared before notifying, so the
                // notification fires once until the flag is set again.
                if(leftTime > 0 && leftTime < 80)
                {
                    if(true == CallStateManager.getInstance().isArrivalAlertPending())
                    {
                        CallStateManager.getInstance().setArrivalAlertPending(false);
                        NotificationHelper.showTaxiNotification(activityContext);
                    }
                }
            }
            else if(msg.what == 33)
            {
                // centerMapOnPoints schedules code 33 through sendAlarmMessageDelayed after
                // setting a computed zoom, and arg1 is passed straight to checkSubZoomLevel.
                TmapHelper.getInstance().checkSubZoomLevel(msg.arg1);
            }
        }
    };

    /**
     * Ends the call from this screen. It sends the cancel request, clears the arrival data on the
     * map and sets the status to 0 before opening MainActivity, then finishes.
     */
    public void goToMain()
    {
        TaxiCallApi.requestCallCancel();
        TmapHelper.getInstance().clearArrive();
        CallStateManager.getInstance().setCallStatusCode(0);
        startActivity(new Intent(TaxiMoveActivity.this, com.galtevik.app.galtevik_customer.MainActivity.class));
        finish();
    }

    /**
     * bTakeon false sends an empty message string. The car number passed along is getCarNo().
     */
    public void requestCall(boolean bTakeon)
    {
        String takeonMsg = "";
        if(true == bTakeon)
        {
            takeonMsg = "승차";
        }
        // The taxi position is sent as strings built by "" concatenation, in the same form
        // handleMessage uses for arrival-time requests.
        String taxiLong = CallStateManager.getInstance().getTaxiLongitude() + "";
        String taxiLati = CallStateManager.getInstance().getTaxiLatitude() + "";
        String carNo = CallStateManager.getInstance().getCarNo();

        TmapHelper.getInstance().requestTakeonoffPoi(taxiLong, taxiLati, carNo, takeonMsg);
    }

    /**
     * Frames the map for the current status. It takes the midpoint between the current point and
     * the pickup start position. For example, longitudes 127.0 and 127.2 give a center of 127.1.
     * Status 6 centers on that midpoint when it lies in the service area, and every other status
     * centers on the current point at zoom 17. It uses curPosCheckBox, so it must run after the
     * views are bound in onCreate.
     */
    public void centerMapOnPoints()
    {
        GeoPoint curPoint = TmapHelper.getInstance().getCurrentPoint();
        GeoPoint pStart = new GeoPoint(CallCenterUtils.parseDoubleOrZero(CallStateManager.getInstance().getStartPosY()), CallCenterUtils.parseDoubleOrZero(CallStateManager.getInstance().getStartPosX()));

        // Marker numbers are refreshed before any route drawing below.
        TmapHelper.getInstance().refreshMarkerNumbers();

        double centerLng = (curPoint.getLongitude() + pStart.getLongitude()) / 2;
        double centerLat = (curPoint.getLatitude() + pStart.getLatitude()) / 2;
        // The return value tells whether the sub route line was drawn. When it is false, each
        // branch falls back to drawing a path of its own.
        boolean bDraw = TmapHelper.getInstance().drawSubRouteLine();

        int status = CallStateManager.getInstance().getCallStatus();
        if(6 == status)
        {
            if(false == bDraw)
            {
                TmapHelper.getInstance().drawMainPath();
            }

            // If the midpoint is in the service area, the zoom is computed from the two points,
            // and code 33 is scheduled to come back to handleMessage for checkSubZoomLevel.
            if(true == CallCenterUtils.isInServiceArea(centerLng, centerLat))
            {
                TmapHelper.getInstance().setSubCenter(centerLng, centerLat);
                TmapHelper.getInstance().setSubZoomLevel(TmapHelper.getInstance().calcZoomLevel(curPoint, pStart, true));
                CallStateManager.getInstance().sendAlarmMessageDelayed(33, 1, 0, 1000);
            }
            else
            {
                // Outside the service area, zoom is fixed at 17 and the center moves to the start
                // position, or else to the current point. If neither lies in the area, the center
                // is left as it was.
                TmapHelper.getInstance().setSubZoomLevel(17);
                if(true == CallCenterUtils.isInServiceArea(pStart.getLongitude(), pStart.getLatitude()))
                {
                    TmapHelper.getInstance().setSubCenter(pStart.getLongitude(), pStart.getLatitude());
                }
                else if(true == CallCenterUtils.isInServiceArea(curPoint.getLongitude(), curPoint.getLatitude()))
                {
                    TmapHelper.getInstance().setSubCenter(curPoint.getLongitude(), curPoint.getLatitude());
                }
            }
        }
        else
        {
            if(false == bDraw)
            {
                // Fallback route drawing for statuses other than 6. It runs the same
                // resetSendTime-then-redrawSubPath pair as the status-5 branch of handleMessage.
                TmapHelper.getInstance().drawSubPath();
                CallStateManager.getInstance().resetSendTime();
                TmapHelper.getInstance().redrawSubPath();
            }
            TmapHelper.getInstance().setSubZoomLevel(17);
            TmapHelper.getInstance().setSubCenter(curPoint.getLongitude(), curPoint.getLatitude());
            // Non-6 statuses always start with the current-position box checked and takeon mode
            // on. setTakeonMode is also called directly, in case the box was already checked.
            curPosCheckBox.setChecked(true);
            TmapHelper.getInstance().setTakeonMode(true);
        }
    }

    /**
     * The fare is read from getTaxiFare() and the arrival time from getTotalTime(). An empty value
     * leaves that view's previous text unchanged.
     */
    public void updateFareDisplay(boolean bArrivalTime)
    {
        String fare = CallStateManager.getInstance().getTaxiFare();
        // The color span covers the whole formatted fare, from index 0 to its length. The unit
        // text is appended after setText, outside that string.
        String strFare = CallCenterUtils.formatWithCommas(fare);

        if(strFare.length() > 0)
        {
            SpannableString spanString = new SpannableString(strFare);
            spanString.setSpan(new ForegroundColorSpan((getResources().getColor(R.color.navicallorange))), 0, strFare.length(), 0);
            takeonFareText.setText(spanString);
            takeonFareText.append("원");
        }

        String arrivalTime = CallStateManager.getInstance().getTotalTime();
        if(arrivalTime.length() > 0)
        {
            String formatedTime = arrivalTime;
            // bArrivalTime true (handleMessage code 6 with arg1 1) measures the arrival time from
            // now. false measures it from the takeon time, formatted by formatTimestamp. Both
            // views get the same text.
            if(false == bArrivalTime)
            {
                String departureTime = CallCenterUtils.formatTimestamp(CallStateManager.getInstance().getTakeonTime());
                formatedTime = CallCenterUtils.getEtaFromDate(departureTime, arrivalTime);
            }
            else
            {
                formatedTime = CallCenterUtils.getEtaFromNow(arrivalTime);
            }
            takeonArrivalTimeText.setText(formatedTime);
            takeoffTimeText.setText(formatedTime);
        }
    }

    /**
     * Only statuses 6, 7 and 8 change the layout; any other status leaves every view as it was.
     * tmapButton and sendMsgButton are activated only in status 7. Car and driver details are
     * filled in for 6 and 7, but not for 8.
     */
    public void updateLayoutState()
    {
        if(6 == CallStateManager.getInstance().getCallStatus())
        {
            flTaxiMoveLayout.setVisibility(View.VISIBLE);
            taxiMoveLayout.setVisibility(View.VISIBLE);
            tmapViewLayout.setVisibility(View.VISIBLE);
            takeonLayout.setVisibility(View.INVISIBLE);
            takeonButton.setVisibility(View.INVISIBLE);
            curPosCheckBox.setVisibility(View.INVISIBLE);
            tmapButton.setActivated(false);
            sendMsgButton.setActivated(false);
            taxiMoveCarNoText.setText(CallStateManager.getInstance().getCarNo());
            taxiMoveCarModelText.setText(CallStateManager.getInstance().getCarModel());
            taxiMoveDrvNmText.setText(CallStateManager.getInstance().getDriverName());
        }
        else if(7 == CallStateManager.getInstance().getCallStatus())
        {
            // Status 7 shows the boarding panel over the frame and hides both the map and the
            // taxi-move panel.
            takeonLayout.setVisibility(View.VISIBLE);
            flTaxiMoveLayout.setVisibility(View.VISIBLE);
            taxiMoveLayout.setVisibility(View.INVISIBLE);
            tmapViewLayout.setVisibility(View.INVISIBLE);
            takeonButton.setVisibility(View.INVISIBLE);
            curPosCheckBox.setVisibility(View.INVISIBLE);
            tmapButton.setActivated(true);
            sendMsgButton.setActivated(true);
            takeonCarNoText.setText(CallStateManager.getInstance().getCarNo());
            takeonCarModelText.setText(CallStateManager.getInstance().getCarModel());
            takeonDrvNmText.setText(CallStateManager.getInstance().getDriverName());
        }
        else if(8 == CallStateManager.getInstance().getCallStatus())
        {
            // Status 8 shows the map with the takeon button and the current-position box, so the
            // user can switch back to status 7 through btnChangeActTakeon.
            flTaxiMoveLayout.setVisibility(View.VISIBLE);
            tmapViewLayout.setVisibility(View.VISIBLE);
            takeonLayout.setVisibility(View.INVISIBLE);
            taxiMoveLayout.setVisibility(View.INVISIBLE);
            takeonButton.setVisibility(View.VISIBLE);
            curPosCheckBox.setVisibility(View.VISIBLE);
            tmapButton.setActivated(false);
            sendMsgButton.setActivated(false);
        }
    }

    @Override
    public void onBackPressed()
    {
        long curTime = System.currentTimeMillis();

        // Two presses less than 1500 ms apart exit the app. For example, a first press at 10000 ms
        // stores that time, and a second at 11200 ms gives a gap of 1200, so the task moves back,
        // the activity finishes and the process is killed. A slower second press only shows the
        // toast again and restarts the window.
        if((curTime - lastBackPressTime) < 1500)
        {
            moveTaskToBack(true);
            finish();

            android.os.Process.killProcess(android.os.Process.myPid());
        }
        else
        {
            Toast.makeText(this, "'뒤로' 버튼을 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Handles this screen's buttons by view id. Calls, SMS and status switches act right away.
     * Cancelling and reporting a failed boarding go through a ConfirmDialog whose left button
     * posts code 21 or 22 to messageHandler.
     */
    public void onClick(View v) {
        ConfirmDialog alertDlg = null;

        switch (v.getId())
        {
            case R.id.btnSendMsg:
            {
                // Nothing happens when no takeon message is stored. Otherwise it opens the SMS
                // compose screen with that message as the body.
                if(CallStateManager.getInstance().getTakeonMessage().length() > 0)
                {
                    Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"));
                    shareIntent.putExtra("sms_body", CallStateManager.getInstance().getTakeonMessage());
                    shareIntent.setType("vnd.android-dir/mms-sms");
                    startActivity(shareIntent);
                }
            }
            break;

            case R.id.btnSendcall:
            {
                // Without call permission, the dialog's left button posts code 14, which opens the
                // application settings, and the call is not attempted.
                if(false == CallStateManager.getInstance().hasCallPermission())
                {
                    alertDlg = new ConfirmDialog(this, messageHandler, 14, "전화 서비스 사용권한을 켜주세요", "켜기", "취소");
                    alertDlg.show();
                    return;
                }

                try
                {
                    String phone = CallStateManager.getInstance().getDriverPhone();
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    startActivity(intent);
                }
                catch (SecurityException e)
                {
                    e.printStackTrace();
                }
            }
            break;

            case R.id.btnChangeActTmap:
            {
                // The map button works only from status 7, and the takeon button only from status
                // 8, so the two toggle between the boarding panel and the map.
                if(7 == CallStateManager.getInstance().getCallStatus())
                {
                    CallStateManager.getInstance().setCallStatusCode(8);
                    updateLayoutState();
                }
            }
            break;

            case R.id.btnChangeActTakeon:
            {
                if(8 == CallStateManager.getInstance().getCallStatus())
                {
                    CallStateManager.getInstance().setCallStatusCode(7);
                    updateLayoutState();
                    // The last check time is reset to 0 on returning to status 7.
                    CallStateManager.getInstance().setLastCheckTime(0);
                }
            }
            break;

            case R.id.btnCallcancel:
            {
                alertDlg = new ConfirmDialog(this, messageHandler, 21, "콜을 취소하시겠습니까?", "예", "아니요");
                alertDlg.show();
            }
            break;

            case R.id.btnFailtakeon:
            {
                alertDlg = new ConfirmDialog(this, messageHandler, 22, "택시에 아직 못타셨다면 신고해주세요", "신고하기", "취소");
                alertDlg.show();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_move);

        // When CallStateManager has no context, the app restarts from IntroActivity. onCreate
        // returns before any view is bound or any handler is registered.
        if(null == CallStateManager.getInstance().getContext())
        {
            startActivity(new Intent(TaxiMoveActivity.this, IntroActivity.class));
            finish();
            return;
        }

        activityContext = this;

        flTaxiMoveLayout = (FrameLayout)findViewById(R.id.flTaxiMove);
        tmapViewLayout = (LinearLayout)findViewById(R.id.llTmapViewTaxiMove);
        taxiMoveLayout = (LinearLayout)findViewById(R.id.llTaxiMove);
        takeonLayout = (FrameLayout)findViewById(R.id.flTakeon);

        tmapButton = (Button)findViewById(R.id.btnChangeActTmap);
        if(true == CallCenterUtils.isCjBrand())
        {
            tmapButton.setBackgroundResource(R.drawable.btn_selector_cj);
        }
        else
        {
            tmapButton.setBackgroundResource(R.drawable.btn_selector);
        }

        sendMsgButton = (Button)findViewById(R.id.btnSendMsg);
        if(true == CallCenterUtils.isCjBrand())
        {
            sendMsgButton.setBackgroundResource(R.drawable.btn_selector_cj);
        }
        else
        {
            sendMsgButton.setBackgroundResource(R.drawable.btn_selector);
        }

        failTakeonButton = (ImageButton)findViewById(R.id.btnFailtakeon);
        takeonButton = (ImageButton)findViewById(R.id.btnChangeActTakeon);
        curPosCheckBox = (CheckBox)findViewById(R.id.cbTakeonCurPos);
        taxiMoveCarNoText = (TextView)findViewById(R.id.tvTaxiMoveCarNo);
        taxiMoveCarModelText = (TextView)findViewById(R.id.tvTaxiMoveCarModel);
        taxiMoveDrvNmText = (TextView)findViewById(R.id.tvTaxiMoveDrvNm);
        takeonCarNoText = (TextView)findViewById(R.id.tvTakeonCarNo);
        takeonCarModelText = (TextView)findViewById(R.id.tvTakeonCarModel);
        takeonDrvNmText = (TextView)findViewById(R.id.tvTakeonDrvNm);
        takeonFareText = (TextView)findViewById(R.id.tvTakeonTaxiFare);
        takeonArrivalTimeText = (TextView)findViewById(R.id.tvTakeonArrivalTime);
        takeoffTimeText = (TextView)findViewById(R.id.tvTakeoffTime);

        moveImage = (ImageView)findViewById(R.id.ivMove);
        if(true == CallCenterUtils.isCjBrand())
        {
            moveImage.setImageResource(R.drawable.move_cj);
        }
        else
        {
            moveImage.setImageResource(R.drawable.move);
        }

        taxiMoveText1 = (TextView)findViewById(R.id.tvTaxiMoveText1);
        taxiMoveText2 = (TextView)findViewById(R.id.tvTaxiMoveText2);

        // Only the first matching region sets the two header texts, and the final else branch
        // covers every other case. Span ranges match each string's length: "푸른솔" has three
        // characters and uses 0 to 3, while " 은하콜" has four, including its leading space, and uses
        // 0 to 4.
        if(true == CallCenterUtils.isGroupCallRegion() || true == CallCenterUtils.isGroupPayLaterRegion())
        {
            SpannableString highlight = new SpannableString("푸른솔");
            highlight.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, 3, 0);

            SpannableString highlight2 = new SpannableString("콜");
            highlight2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, 1, 0);

            taxiMoveText2.setText(highlight);
            taxiMoveText2.append(highlight2);

            taxiMoveText2.append(" 택시");
            taxiMoveText1.setText("빠르고 안전한 ");
        }
        else if(true == CallCenterUtils.isGroupLoveCallRegion())
        {
            SpannableString highlight = new SpannableString("푸른솔");
            highlight.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, 3, 0);

            SpannableString highlight2 = new SpannableString("콜");
            highlight2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, 1, 0);

            SpannableString highlight3 = new SpannableString(" 은하콜");
            highlight3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_917300)), 0, 4, 0);

            taxiMoveText2.setText(highlight);
            taxiMoveText2.append(highlight2);
            taxiMoveText2.append(highlight3);

            taxiMoveText2.append(" 택시");
            taxiMoveText1.setText("빠르고 안전한 ");
        }
        else if(true == CallCenterUtils.isGroupGreenCallRegion())
        {
            SpannableString highlight = new SpannableString("푸른솔");
            highlight.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, 3, 0);

            SpannableString highlight2 = new SpannableString("콜");
            highlight2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, 1, 0);

            SpannableString highlight3 = new SpannableString(" 들꽃콜");
            highlight3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_008F0D)), 0, 4, 0);

            taxiMoveText2.setText(highlight);
            taxiMoveText2.append(highlight2);
            taxiMoveText2.append(highlight3);

            taxiMoveText2.append(" 택시");
            taxiMoveText1.setText("빠르고 안전한 ");
        }
        else if(true == CallCenterUtils.isCitizenRegion())
        {
            // These regions color the whole call center name, from 0 to its length, so any name
            // length is covered.
            String voiceName = CallCenterUtils.getCallCenterName();
            SpannableString highlight = new SpannableString(voiceName);
            highlight.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cjblue)), 0, voiceName.length(), 0);
            taxiMoveText2.setText(highlight);
            taxiMoveText2.append(" 택시");

            taxiMoveText1.setText("빠르고 안전한 건강한 ");
        }
        else if(true == CallCenterUtils.isPartnerTaxiRegion())
        {
            String voiceName = CallCenterUtils.getCallCenterName();
            SpannableString highlight = new SpannableString(voiceName);
            highlight.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cjblue)), 0, voiceName.length(), 0);
            taxiMoveText2.setText(highlight);
            taxiMoveText2.append(" 택시");

            taxiMoveText1.setText("깨끗하고 친절한 ");
        }
        else if(true == CallCenterUtils.isGangbukRegion())
        {
            String voiceName = CallCenterUtils.getCallCenterName();
            SpannableString highlight = new SpannableString(voiceName);
            highlight.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cjblue)), 0, voiceName.length(), 0);
            taxiMoveText2.setText(highlight);
            taxiMoveText2.append(" 택시");

            taxiMoveText1.setText("빠르고 안전한 ");
        }
        else if(true == CallCenterUtils.isGangseoRegion())
        {
            String voiceName = CallCenterUtils.getCallCenterName();
            SpannableString highlight = new SpannableString(voiceName);
            highlight.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cjblue)), 0, voiceName.length(), 0);
            taxiMoveText2.setText(highlight);
            taxiMoveText2.append(" 택시");

            taxiMoveText1.setText("빠르고 안전한 ");
        }
        else if(true == CallCenterUtils.isChungjuRegion())
        {
            SpannableString highlight = new SpannableString("새");
            highlight.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_7AC141)), 0, 1, 0);

            SpannableString highlight2 = new SpannableString("별빛콜");
            highlight2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_F58220)), 0, 3, 0);

            taxiMoveText2.setText(highlight);
            taxiMoveText2.append(highlight2);

            taxiMoveText2.append(" 택시");
            taxiMoveText1.setText("빠르고 안전한 ");
        }
        else
        {
            SpannableString highlight = new SpannableString("바다");
            highlight.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, 2, 0);

            SpannableString highlight2 = new SpannableString("콜");
            highlight2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, 1, 0);

            taxiMoveText2.setText(highlight);
            taxiMoveText2.append(highlight2);

            taxiMoveText2.append(" 택시");
            taxiMoveText1.setText("빠르고 안전한 ");
        }

        // Any earlier sub map is deleted before a new one is created in tmapViewLayout.
        TmapHelper.getInstance().deleteSubMap();
        TmapHelper.getInstance().initSubMap(this, tmapViewLayout);

        // From here on, CallStateManager's alarm messages reach handleMessage until onDestroy sets
        // the handler back to null.
        CallStateManager.getInstance().setAlarmHandler(messageHandler);

        // The listener is registered before centerMapOnPoints, so the checkbox changes made there
        // already drive setTakeonMode.
        curPosCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TmapHelper.getInstance().setTakeonMode(isChecked);
            }
        });

        // The map is framed before the layout is chosen. The arrival-time request at the end is
        // sent only while the arrival alert is still pending.
        centerMapOnPoints();

        updateLayoutState();

        if(true == CallStateManager.getInstance().isArrivalAlertPending())
        {
            TmapHelper.getInstance().requestTaxiArriveTime(CallStateManager.getInstance().getTaxiLongitude() + "", CallStateManager.getInstance().getTaxiLatitude() + "", CallStateManager.getInstance().getStartPosX(), CallStateManager.getInstance().getStartPosY());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deleting the sub map and clearing the alarm handler stop messages from reaching this
        // finished activity.
        TmapHelper.getInstance().deleteSubMap();
        CallStateManager.getInstance().setAlarmHandler(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The service flag is on while this screen is paused and off while it is in the
        // foreground, with onResume turning it back off.
        CallStateManager.getInstance().setServiceActive(true);
        AnalyticsLogger.logEvent("TaxiMoveActivity onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        CallStateManager.getInstance().setServiceActive(false);
        AnalyticsLogger.logEvent("TaxiMoveActivity onResume");
    }

}
