/*
 * Shows the end-of-ride rating screen: a brand line that depends on the region, a prompt naming
 * the driver, and two rating buttons. onCreate goes through the CallCenterUtils region checks in
 * order and builds coloured text for the first match. It then colours the driver name from
 * CallStateManager. Either rating button sends a fixed value through TaxiCallApi, clears the
 * arrival in TmapHelper, sets the call status to 0, and starts MainActivity before finishing. Back
 * needs two presses within 1.5 seconds to end the process.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galtevik.android.chungjucall.R;
import com.galtevik.app.galtevik_customer.CallCenterUtils;
import com.galtevik.app.galtevik_customer.CallStateManager;
import com.galtevik.app.galtevik_customer.MainActivity;
import com.galtevik.app.galtevik_customer.network.TaxiCallApi;
import com.galtevik.app.galtevik_customer.tmap.TmapHelper;

public class RatingActivity extends Activity 
{
    private TextView titleText;
    private TextView extdesc;
    /**
     * Holds the time of the last back press that showed the toast. Starting at 0 makes the first
     * press always take the toast branch, since the difference is far above 1500.
     */
    private long lastBackPressTime = 0;
    private TextView driverText;

    @Override
    public void onBackPressed()
    {
        // a second back press within 1.5 seconds terminates the app
        if(System.currentTimeMillis() - lastBackPressTime < 1500)
        {
            moveTaskToBack(true);

            finish();

            // killProcess ends this app's own process, so nothing after it runs.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        else
        {
            Toast.makeText(this, "'뒤로' 버튼을 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    public void onClick(View v)
    {
        // Stays null for any other view id, and then nothing is started and the screen stays open.
        Intent i = null;

        switch (v.getId())
        {
            // The two rating buttons differ only in the value sent, "3" or "1". Both reset the
            // state held by TmapHelper and CallStateManager before leaving.
            case R.id.btnKindnessBad:
                TaxiCallApi.requestKindness("3");
                Toast.makeText(RatingActivity.this, "이용해주셔서 감사합니다.", Toast.LENGTH_LONG).show();

                TmapHelper.getInstance().clearArrive();
                CallStateManager.getInstance().setCallStatusCode(0);

                i = new Intent(RatingActivity.this, MainActivity.class);
                break;
            case R.id.btnKindnessGood:
                TaxiCallApi.requestKindness("1");
                Toast.makeText(RatingActivity.this, "이용해주셔서 감사합니다.", Toast.LENGTH_LONG).show();

                TmapHelper.getInstance().clearArrive();
                CallStateManager.getInstance().setCallStatusCode(0);

                i = new Intent(RatingActivity.this, MainActivity.class);
                break;
        }

        // Finishing after the start removes this screen from the back stack, so going back from
        // MainActivity does not return here.
        if(i != null)
        {
            startActivity(i);
            finish();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        // Closes at once when CallStateManager has no context, before any views are looked up.
        if(CallStateManager.getInstance().getContext() == null)
        {
            finish();
            return;
        }



        titleText = (TextView) findViewById(R.id.tvRatingText1) ;
        extdesc   = (TextView) findViewById(R.id.tvRatingText2) ;

        // Region checks are tried in this order and the first true one wins. A region that matches
        // none of them gets the final default text.
        if (CallCenterUtils.isGroupCallRegion() == true || CallCenterUtils.isGroupPayLaterRegion() == true)
        {
            SpannableString dap1 = new SpannableString ("한마음");
            // Each span runs from 0 to the length of its own string, so one word gets one colour.
            // Here 3 covers the three characters.
            dap1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, 3, 0);

            SpannableString dap2 = new SpannableString ("콜") ;
            dap2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, 1, 0);

            extdesc.setText(dap1);
            extdesc.append(dap2);

            titleText.setText("빠르고 안전한 ");
        }
        else
        {
            if (CallCenterUtils.isGroupLoveCallRegion() == true)
            {
                SpannableString dap1 = new SpannableString ("한마음");
                dap1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, 3, 0);

                SpannableString dap2 = new SpannableString ("콜") ;
                dap2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, 1, 0);

                // The leading space is part of the string, so the span end of 4 covers the space
                // and the three characters after it.
                SpannableString dap3 = new SpannableString (" 사랑콜") ;
                dap3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_917300)), 0, 4, 0);

                extdesc.setText(dap1);
                extdesc.append(dap2);
                extdesc.append(dap3);

                titleText.setText("빠르고 안전한 ");
            }
            else if (CallCenterUtils.isGroupGreenCallRegion() == true)
            {
                SpannableString dap1 = new SpannableString ("한마음");
                dap1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, 3, 0);

                SpannableString dap2 = new SpannableString ("콜") ;
                dap2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, 1, 0);

                SpannableString dap3 = new SpannableString (" 그린콜") ;
                dap3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_008F0D)), 0, 4, 0);

                extdesc.setText(dap1);
                extdesc.append(dap2);
                extdesc.append(dap3);

                titleText.setText("빠르고 안전한 ");
            }
            else if (CallCenterUtils.isCitizenRegion() == true)
            {
                // Colours the whole call-center name, using its length as the span end, so a name
                // of any length is covered.
                String callcenterName = CallCenterUtils.getCallCenterName();

                SpannableString dap3 = new SpannableString (callcenterName);
                dap3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cjblue)), 0, callcenterName.length(), 0);

                extdesc.setText(dap3);

                titleText.setText("빠르고 안전한 건강한 ");
            }
            else if (CallCenterUtils.isPartnerTaxiRegion() == true)
            {
                String callcenterName = CallCenterUtils.getCallCenterName();

                SpannableString dap3 = new SpannableString (callcenterName);
                dap3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cjblue)), 0, callcenterName.length(), 0);

                extdesc.setText(dap3);

                titleText.setText("깨끗하고 친절한 ");


            }
            else if (CallCenterUtils.isGangbukRegion() == true || CallCenterUtils.isGangseoRegion() == true || CallCenterUtils.isChungjuRegion() == true)
            {
                // Within this branch, the first two regions share the name-based text, and only
                // the third gets the fixed two-colour text.
                if (CallCenterUtils.isGangbukRegion() == true || CallCenterUtils.isGangseoRegion() == true)
                {
                    String callcenterName = CallCenterUtils.getCallCenterName();

                    SpannableString dap3 = new SpannableString (callcenterName);
                    dap3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cjblue)), 0, callcenterName.length(), 0);

                    extdesc.setText(dap3);
                }
                else
                {
                    SpannableString dap1 = new SpannableString("새");
                    dap1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_7AC141)), 0, 1, 0);

                    SpannableString dap3 = new SpannableString("충주콜");
                    dap3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_F58220)), 0, 3, 0);

                    extdesc.setText(dap1);
                    extdesc.append(dap3);
                }

                // Set after either sub-branch, so all three regions in this branch get the same
                // title.
                titleText.setText("빠르고 안전한 ");
            }
            else
            {
                SpannableString dap1 = new SpannableString("나비");
                dap1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, 2, 0);

                SpannableString dap2 = new SpannableString("콜");
                dap2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, 1, 0);

                extdesc.setText(dap1);
                extdesc.append(dap2);

                titleText.setText("빠르고 안전한 ");
            }

        }

        driverText = (TextView) findViewById(R.id.tvRatingDriver);


        // The span below ends at driverName.length() + 4, which assumes the suffix starts with a
        // space and three characters, so changing the suffix text means changing that offset.
        String driverName = CallStateManager.getInstance().getDriverName();

        String ad = driverName + " " + "기사님은 어떠셨나요?";

        SpannableString dap = new SpannableString(ad);
        // Colours the driver name plus a space and the next three characters. For example, a
        // name of length 3 gives an end of 7, covering "xxx 기사님".
        dap.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bluegreen)), 0, driverName.length() + 4, 0);

        driverText.setText(dap);
    }
}
