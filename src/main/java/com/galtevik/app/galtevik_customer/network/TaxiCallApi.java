/*
 * Wraps each call-center request in an AsyncTask, builds a JSON body, posts it, and copies the
 * parsed reply into the CallStateManager singleton. Each public requestX or startX method reads
 * the call id or phone number from CallStateManager and starts a task. The task's doInBackground
 * runs a private method that builds a header.reqHeader plus body envelope, sends it through
 * postJson, reads header.resHeader.resultMsg, and stores the reply fields. Most of these private
 * methods then call updateCallFlags with a per-request flag code and 1 or 0 for success.
 * checkAppVersion reads a JSON version file instead and answers through permission and timer
 * messages, and fetchConfigInfo can start a SafeTnoInfoTask of its own when the server's contact
 * list differs from the local one.
 */
package com.galtevik.app.galtevik_customer.network;

import android.os.AsyncTask;

import com.galtevik.app.galtevik_customer.AnalyticsLogger;
import com.galtevik.app.galtevik_customer.CallCenterUtils;
import com.galtevik.app.galtevik_customer.CallStateManager;
import com.galtevik.app.galtevik_customer.list.Friend;
import com.galtevik.app.galtevik_customer.list.NoticeItem;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxiCallApi{

    /**
     * Contacts are sent only in auto-notify mode with a non-null list. Otherwise all six fields stay
     * empty, and sendSafeTnoInfo then posts an empty list. Only the first three entries are read,
     * and null names or numbers become empty strings.
     */
    public static void requestSafeTnoInfo() {
        // The friend list is read before the auto-notify check, but it is used only when both the
        // list is non-null and auto-notify is on.
        ArrayList<Friend> friends = CallStateManager.getInstance().getFriends();
        String name1 = "";
        String number1 = "";
        String name2 = "";
        String number2 = "";
        String name3 = "";
        String number3 = "";

        if(null != friends && true == CallStateManager.getInstance().isAutoNotify()){
            if(friends.size() > 0){
                if(null != friends.get(0).getPhoneNumber()){
                    number1 = friends.get(0).getPhoneNumber();
                }
                if(null != friends.get(0).getName()){
                    name1 = friends.get(0).getName();
                }
            }
            if(friends.size() > 1){
                if(null != friends.get(1).getPhoneNumber()){
                    number2 = friends.get(1).getPhoneNumber();
                }
                if(null != friends.get(1).getName()){
                    name2 = friends.get(1).getName();
                }
            }
            if(friends.size() > 2){
                if(null != friends.get(2).getPhoneNumber()){
                    number3 = friends.get(2).getPhoneNumber();
                }
                if(null != friends.get(2).getName()){
                    name3 = friends.get(2).getName();
                }
            }
        }

        // The array order must match sendSafeTnoInfo's parameters: three name/number pairs, then
        // the user's own phone number, which goes out as the telNo header.
        new SafeTnoInfoTask().execute(new String[]{
                name1,
                number1,
                name2,
                number2,
                name3,
                number3,
                CallStateManager.getInstance().getPhoneNumber()
        });
    }

    /**
     * The same flag and success pair goes to the UI, timer and alarm channels, with 0 as the third
     * argument each time. The flag codes used in this class are 0 new call, 1 call status, 2
     * cancel, 3 call position, 4 kindness and 5 config info. For example, a failed cancel sends
     * (2, 0) on all three channels.
     */
    public static void updateCallFlags(int flag, int success){
        CallStateManager.getInstance().sendUiMessage(flag, success, 0);
        CallStateManager.getInstance().sendTimerMessage(flag, success, 0);
        CallStateManager.getInstance().sendAlarmMessage(flag, success, 0);
    }

    /**
     * The array order (call id, phone, level) matches sendKindness(callId, number, bok), which the
     * task calls positionally.
     */
    public static void requestKindness(String level) {
        new KindnessTask().execute(new String[]{
                CallStateManager.getInstance().getCallId(),
                CallStateManager.getInstance().getPhoneNumber(),
                level
        });
    }
    /**
     * The os string becomes part of the version-file URL, so os "android" would fetch
     * .../version/android.html. The version string is parsed to an int later and compared with the
     * server's versionCode.
     */
    public static void startVersionCheck(String os, String version) {
        VersionCheckTask task = new VersionCheckTask();
        task.execute(new String[]{os, version});
    }

    /**
     * Nine strings go to the task, and the ninth is the user's phone number. sendTaxiCall receives
     * it in its callId parameter and sends it as the telNo header.
     */
    public static void requestTaxiCall(String address1, String addressDetail1, String addressX1, String addressY1, String address2, String addressDetail2, String addressX2, String addressY2) {
        CallRequestTask task = new CallRequestTask();
        task.execute(new String[]{
                address1, addressDetail1, addressX1, addressY1, address2, addressDetail2, addressX2, addressY2, CallStateManager.getInstance().getPhoneNumber()
        });
    }

    /**
     * Each task class here follows the same pattern. Because AsyncTask is used as a raw type, the
     * framework calls the Object[] overloads, which cast and forward to the typed ones. execute is
     * given a String[], which is itself an Object[], so the array arrives unchanged and the
     * String[] cast holds.
     */
    public static class SafeTnoInfoTask extends AsyncTask {
        /**
         * The seven strings go positionally into sendSafeTnoInfo. The Integer it returns reaches
         * onPostExecute, which only passes it on to the superclass.
         */
        protected Integer doInBackground(String... strs) {
            return TaxiCallApi.sendSafeTnoInfo(strs[0], strs[1], strs[2], strs[3], strs[4], strs[5], strs[6]);
        }

        protected void onPostExecute(Integer i) {
            super.onPostExecute(i);
        }

        /**
         * This override is the one AsyncTask actually invokes. Without it the typed String...
         * method would never run.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        /**
         * The result is always an Integer from the typed doInBackground, so the cast cannot fail
         * for results produced here.
         */
        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Integer) result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Runs checkAppVersion off the main thread. That method reports its outcome through
     * CallStateManager messages, not through this task's result.
     */
    public static class VersionCheckTask extends AsyncTask {
        protected Integer doInBackground(String... strs) {
            TaxiCallApi.checkAppVersion(strs[0], strs[1]);
            // The constant 1 is returned whatever the version check found.
            return Integer.valueOf(1);
        }

        protected void onPostExecute(Integer i) {
            super.onPostExecute(i);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Integer) result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }
    /**
     * Posts a driver rating through sendKindness. Success and failure reach the UI through
     * updateCallFlags flag 4, not through this result.
     */
    public static class KindnessTask extends AsyncTask {
        protected Integer doInBackground(String... strs) {
            return TaxiCallApi.sendKindness(strs[0], strs[1], strs[2]);
        }

        protected void onPostExecute(Integer i) {
            super.onPostExecute(i);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Integer) result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }
    /**
     * Sends the current call id and phone number. The reply's trace list sets the taxi route and
     * GPS flags in searchCallPos.
     */
    public static void requestCallPos() {
        CallPosTask task = new CallPosTask();
        task.execute(new String[]{
                CallStateManager.getInstance().getCallId(),
                CallStateManager.getInstance().getPhoneNumber()
        });
    }

    /**
     * Forwards the nine strings from requestTaxiCall to sendTaxiCall in the same order. Addresses
     * and coordinates travel as strings and are written into the JSON as strings.
     */
    public static class CallRequestTask extends AsyncTask {
        protected Integer doInBackground(String... strs) {
            return TaxiCallApi.sendTaxiCall(strs[0], strs[1], strs[2], strs[3], strs[4], strs[5], strs[6], strs[7], strs[8]);
        }

        protected void onPostExecute(Integer i) {
            super.onPostExecute(i);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Integer) result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Runs searchCallPos on a background thread and ends with updateCallFlags flag 3.
     */
    public static class CallPosTask extends AsyncTask {
        protected Integer doInBackground(String... strs) {
            return TaxiCallApi.searchCallPos(strs[0], strs[1]);
        }

        protected void onPostExecute(Integer i) {
            super.onPostExecute(i);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Integer) result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Runs cancelTaxiCall. That method ends the local call even when the server does not confirm
     * the cancel.
     */
    public static class CallCancelTask extends AsyncTask {
        protected Integer doInBackground(String... strs) {
            return TaxiCallApi.cancelTaxiCall(strs[0], strs[1]);
        }

        protected void onPostExecute(Integer i) {
            super.onPostExecute(i);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Integer) result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Runs searchCallStatus, which reports through updateCallFlags flag 1.
     */
    public static class CallStatusTask extends AsyncTask {
        protected Integer doInBackground(String... strs) {
            return TaxiCallApi.searchCallStatus(strs[0], strs[1]);
        }

        protected void onPostExecute(Integer i) {
            super.onPostExecute(i);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Integer) result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * The two strings are the phone number and the option from requestConfigInfo. fetchConfigInfo
     * receives them as number and callId.
     */
    public static class ConfigInfoTask extends AsyncTask {
        protected Integer doInBackground(String... strs) {
            return TaxiCallApi.fetchConfigInfo(strs[0], strs[1]);
        }

        protected void onPostExecute(Integer i) {
            super.onPostExecute(i);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Integer) result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Fetches a JSON document shaped like {"version":{"versionCode":n,"versionName":s}} and
     * compares it with the app's version. Outcome 41 means an update is offered and 43 means no
     * prompt. For example, with server 12, app 10 and saved 0, when sendPermissionMessage(41)
     * returns false, an empty timer message 41 is sent and 12 is saved. The next run finds saved
     * == 12 and falls through to 43. Network failures return without sending any message.
     */
    public static void checkAppVersion(String os, String version){
        URL url = null;
        HttpsURLConnection urlConn = null;
        String ret = "";
        try {
            // The system property galtevik.versionUrl, when set, points the check at another server.
            url = new URL(System.getProperty("galtevik.versionUrl", "https://www.taxicall.example/update/app/customer/version/")+os+".html");
            // If the URL resolves to plain http, this cast throws a ClassCastException. The catch
            // below handles it and the method returns without a message.
            urlConn = (HttpsURLConnection)url.openConnection();

            if (urlConn == null) return;

            urlConn.setConnectTimeout(5000);
            urlConn.setUseCaches(false);
            urlConn.setDoOutput(true);

            // Any status other than 200 leaves ret empty. Parsing "" then throws a JSONException,
            // which leads to message 43.
            if (urlConn.getResponseCode() == 200){
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                String line;
                while ((line = br.readLine()) != null){
                    ret +=line;
                }
                br.close();
            }
            // readLine drops line breaks, so ret is the body joined into one line. That is
            // harmless for JSON.
            urlConn.disconnect();

        } catch (Exception e) {
            // No permission or timer message is sent on this path, so the caller gets no 41 or 43
            // at all.
            e.printStackTrace();
            if (null != urlConn) urlConn.disconnect();
            return;
        }

        // The raw response is logged before parsing, including an empty string after a non-200
        // reply.
        AnalyticsLogger.logEvent(""+ret);
        try{
            JSONObject jsonObject = new JSONObject(ret);
            JSONObject jsonVersion = jsonObject.getJSONObject("version");

            int serverVersion = jsonVersion.getInt("versionCode");
            // The value is not kept, but getString throws if versionName is missing. That makes
            // the field required: without it the catch sends 43.
            jsonVersion.getString("versionName");

            // A version that parses to 0 counts as unknown and is caught by the zero check below.
            int myVersion = CallCenterUtils.parseIntOrZero(version);
            int savedVersion = CallStateManager.getInstance().getSavedVersion();	// 저장된 app versionCode
            AnalyticsLogger.logEvent("server : "+serverVersion+", app : "+myVersion+", check : "+savedVersion);
            // A zero on either side means the versions cannot be compared. The check sends 43 and
            // skips the update prompt.
            if (0 == serverVersion || 0 == myVersion) {
                CallStateManager.getInstance().sendPermissionMessage(43);
                return;
            }
            if (serverVersion > myVersion){
                // When sendPermissionMessage returns true the prompt is handled there. The saved
                // version is not updated, so a later run can prompt again.
                if(CallStateManager.getInstance().sendPermissionMessage(41) ){
                    return;
                }else{
                    // A saved value of 0 means no server version was recorded yet. The first newer
                    // version triggers the timer message and is remembered.
                    if(0 == savedVersion){
                        CallStateManager.getInstance().sendEmptyTimerMessage(41);
                        CallStateManager.getInstance().saveVersion(serverVersion);
                        return;
                    }else if(savedVersion != serverVersion){
                        // 새 서버 버전이면 업데이트 메시지를 다시 보낸다
                        CallStateManager.getInstance().sendEmptyTimerMessage(41);
                        CallStateManager.getInstance().saveVersion(serverVersion);
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            CallStateManager.getInstance().sendPermissionMessage(43);
            return;
        }
        // Reached when the server version is not newer than the app, or when it equals the saved
        // version that was already prompted. Both cases end with 43.
        CallStateManager.getInstance().sendPermissionMessage(43);
    }

    /**
     * The cancel request needs a call id from CallStateManager. Success or failure is reported
     * with flag 2.
     */
    public static void requestCallCancel() {
        new CallCancelTask().execute(new String[]{
                CallStateManager.getInstance().getCallId(),
                CallStateManager.getInstance().getPhoneNumber()
        });
    }

    /*************************************************************
     * 콜호출 상태 전송
     *************************************************************/
    public static void requestCallStatus() {
        // Queries the server for the current call's state and driver details, then reports with
        // flag 1.
        new CallStatusTask().execute(new String[]{
                CallStateManager.getInstance().getCallId(),
                CallStateManager.getInstance().getPhoneNumber()
        });
    }

    /**
     * The option string is sent as noty_dt in the config request body.
     */
    public static void requestConfigInfo(String option) {
        new ConfigInfoTask().execute(new String[]{
                CallStateManager.getInstance().getPhoneNumber(),
                option
        });
    }

    /**
     * Builds the TLS socket factory from the platform's default trust store (a null KeyStore
     * selects it) and installs it as the default for HttpsURLConnection. Only connections created
     * after this call use it. Failures are printed and the previous default stays in place.
     */
    public static void trustAllCertificates() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] tms = tmf.getTrustManagers();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, tms, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the response body as a String, or null on an IOException, a status other than 200,
     * or an empty body. Both branches use 20-second connect and read timeouts, and send the
     * reqAppCode header from CallCenterUtils.getAppId(). Request and response bytes use the
     * platform default charset.
     */
    private static String postJson(JSONObject json, String address) {
        String result = null;
        URL url;

        try {
            AnalyticsLogger.logEvent("Url = " + address);
            url = new URL(address);
            HttpURLConnection httpURLConnection;
            HttpsURLConnection httpsURLConnection;
            int n;
            // While isEnabled() is true the HttpURLConnection branch serves both http and https
            // URLs. Otherwise the server URL must be https, or the cast throws ClassCastException,
            // which is not caught here.
            if (!CallCenterUtils.isEnabled()) {
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setConnectTimeout(20000);
                httpsURLConnection.setReadTimeout(20000);

                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                httpsURLConnection.setRequestProperty("Accept", "application/json");
                httpsURLConnection.setRequestProperty("reqAppCode", CallCenterUtils.getAppId());
                AnalyticsLogger.logEvent("httpsURLConnection reqAppCode = "+CallCenterUtils.getAppId());
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setDoInput(true);

                // Writing to the output stream is what starts the request. The response code is
                // only available after this write and flush.
                OutputStream outputStream = httpsURLConnection.getOutputStream();
                if (outputStream != null) {
                    outputStream.write(json.toString().getBytes());
                    outputStream.flush();

                    // HttpURLConnection throws an IOException here for error statuses, so those
                    // replies end in the catch below and return null.
                    InputStream inputStream = httpsURLConnection.getInputStream();
                    AnalyticsLogger.logEvent("httpsURLConnection.getResponseCode() = "+httpsURLConnection.getResponseCode());
                    // getResponseCode is called twice; the second call returns the cached status
                    // of the same response.
                    if (200 == httpsURLConnection.getResponseCode() && null != inputStream) {
                        ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[512];
                        while (true) {
                            n = inputStream.read(buffer, 0, buffer.length);
                            if (-1 == n) {
                                break;
                            }
                            responseStream.write(buffer, 0, n);
                        }
                        // A 200 reply with an empty body still yields null, the same as a failure,
                        // so callers cannot tell the two apart.
                        if (0 < responseStream.size()) {
                            // The 512-byte chunks are joined before decoding, so multi-byte
                            // characters split across reads still decode correctly.
                            result = new String(responseStream.toByteArray());
                        }
                    }
                }
                httpsURLConnection.disconnect();
            } else {
                // This branch casts only to HttpURLConnection, which both http and https
                // connections satisfy.
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setConnectTimeout(20000);
                httpURLConnection.setReadTimeout(20000);

                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                httpURLConnection.setRequestProperty("Accept", "application/json");
                httpURLConnection.setRequestProperty("reqAppCode", CallCenterUtils.getAppId());
                AnalyticsLogger.logEvent("httpURLConnection reqAppCode = "+CallCenterUtils.getAppId());
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                if (outputStream != null) {
                    outputStream.write(json.toString().getBytes());
                    outputStream.flush();

                    InputStream inputStream = httpURLConnection.getInputStream();
                    AnalyticsLogger.logEvent("httpURLConnection.getResponseCode() = "+httpURLConnection.getResponseCode());
                    if (200 == httpURLConnection.getResponseCode() && null != inputStream) {
                        ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[512];
                        while (true) {
                            n = inputStream.read(buffer, 0, buffer.length);
                            if (-1 == n) {
                                break;
                            }
                            responseStream.write(buffer, 0, n);
                        }
                        if (0 < responseStream.size()) {
                            result = new String(responseStream.toByteArray());
                        }
                    }
                }
                httpURLConnection.disconnect();
            }
        } catch (IOException e) {
            // Exceptions other than IOException, such as the ClassCastException described above,
            // are not caught here and go up to the AsyncTask.
            e.printStackTrace();
            AnalyticsLogger.logEvent("e = "+e);
            return null;
        }
        return result;
    }


    /**
     * Sends the cancel with cause code 30 when isStatus5() is true and 21 otherwise, and retries
     * the post once if the first attempt returns null. Whatever the reply, the call is then ended
     * locally and flag 2 is reported with 1 only when resultMsg matched.
     */
    private static int cancelTaxiCall(String callId, String phone) {
        int ret = 0;

        try {
            JSONObject json = new JSONObject();
            JSONObject header = new JSONObject();
            JSONObject reqHeader = new JSONObject();

            reqHeader.put("areaCd", CallCenterUtils.getCompanyCode());
            reqHeader.put("telNo", phone);
            header.put("reqHeader", reqHeader);
            json.put("header", header);

            JSONObject body = new JSONObject();
            JSONObject reqSearchTaxiCallStatus = new JSONObject();

            reqSearchTaxiCallStatus.put("callId", callId);

            // The causeCd/causeMsg pair depends on the call's current state, so the server records
            // why the call ended.
            if(true == CallStateManager.getInstance().isStatus5()){
                reqSearchTaxiCallStatus.put("causeCd", "30");
                reqSearchTaxiCallStatus.put("causeMsg", "고객 탑승실패");
            }
            else{
                reqSearchTaxiCallStatus.put("causeCd", "21");
                reqSearchTaxiCallStatus.put("causeMsg", "고객 콜 취소");
            }

            body.put("reqCancelTaxiCall", reqSearchTaxiCallStatus);

            json.put("body", body);

            AnalyticsLogger.logEvent("callcancel = "+json);

            String response = TaxiCallApi.postJson(json,CallCenterUtils.getServerUrl()+"/callappgw/CancelTaxiCall");

            AnalyticsLogger.logEvent("callcancel response = "+response);

            // A single retry with the same JSON. A second null leaves ret at 0.
            if (null == response){
                response = TaxiCallApi.postJson(json,CallCenterUtils.getServerUrl()+"/callappgw/CancelTaxiCall");
                AnalyticsLogger.logEvent("callcancel response2 = "+response);
            }

            if (null != response) {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject header2 = jsonObject.getJSONObject("header");

                JSONObject resHeader = header2.getJSONObject("resHeader");
                String resultCd = resHeader.getString("resultCd");
                String resultMsg = resHeader.getString("resultMsg");

                // Success depends only on resultMsg matching this literal text; resultCd does not
                // affect ret.
                if (true == "성공".equals(resultMsg)) {

                    ret = 1;
                }
            }
        } catch (JSONException e) {
        }

        // Runs after the try, so the local call is closed even on a null response or a JSON error.
        // A failed server cancel still clears the call here.
        CallStateManager.getInstance().endCall(true, callId);

        updateCallFlags(2, ret);

        return ret;
    }

    /*************************************************************
     * 콜호출 상태 전송
     *************************************************************/
    private static int searchCallStatus(String callId, String phone) {
        // Reads state and driver details for callId. When resultMsg matches, updateCallDetails
        // receives the parsed values and ret becomes 1.
        int ret = 0;

        try {
            JSONObject json = new JSONObject();
            JSONObject header = new JSONObject();
            JSONObject reqHeader = new JSONObject();

            reqHeader.put("areaCd", CallCenterUtils.getCompanyCode());
            reqHeader.put("telNo", phone);
            header.put("reqHeader", reqHeader);
            json.put("header", header);

            JSONObject body = new JSONObject();
            JSONObject reqSearchTaxiCallStatus = new JSONObject();

            reqSearchTaxiCallStatus.put("callId", callId);
            body.put("reqSearchTaxiCallStatus", reqSearchTaxiCallStatus);

            json.put("body", body);

            AnalyticsLogger.logEvent("callstatus = "+json);

            String response = TaxiCallApi.postJson(json,CallCenterUtils.getServerUrl()+"/callappgw/SearchTaxiCallStatus");

            AnalyticsLogger.logEvent("callstatus response = "+response);

            if (null != response) {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject header2 = jsonObject.getJSONObject("header");
                JSONObject body2 = jsonObject.getJSONObject("body");

                JSONObject resHeader = header2.getJSONObject("resHeader");
                String resultCd = resHeader.getString("resultCd");
                String resultMsg = resHeader.getString("resultMsg");

                // callId, state and stateMsg are required. If any is missing, the outer catch
                // leaves ret at 0 and updateCallDetails is not called.
                if (true == "성공".equals(resultMsg)) {
                    JSONObject resSearchTaxiCallStatus = body2.getJSONObject("resSearchTaxiCallStatus");
                    String callId2 = resSearchTaxiCallStatus.getString("callId");
                    String state = resSearchTaxiCallStatus.getString("state");
                    String stateMsg = resSearchTaxiCallStatus.getString("stateMsg");

                    String carType = "";
                    String carModel = "";
                    String carNo = "";
                    String drvNm = "";
                    String drvTno = "";
                    String drvSex = "";
                    String drvSmoke = "";
                    double carX = 0;
                    double carY = 0;

                    String takeon_time = "";
                    String takeoff_time = "";

                    // The car and driver fields share one try, so reading stops at the first
                    // missing field. Fields read earlier keep their values and later ones keep
                    // their defaults. For example, a missing drvSex leaves carType through drvTno
                    // set, while drvSmoke, carX and carY stay "" and 0.
                    try{
                        carType = resSearchTaxiCallStatus.getString("carType");
                        carModel = resSearchTaxiCallStatus.getString("carModel");
                        carNo = resSearchTaxiCallStatus.getString("carNo");
                        drvNm = resSearchTaxiCallStatus.getString("drvNm");
                        drvTno = resSearchTaxiCallStatus.getString("drvTNo");
                        drvSex = resSearchTaxiCallStatus.getString("drvSex");
                        drvSmoke = resSearchTaxiCallStatus.getString("drvSmoke");
                        carX = resSearchTaxiCallStatus.getDouble("posX");
                        carY = resSearchTaxiCallStatus.getDouble("posY");
                    }catch (JSONException e){

                    }

                    // Kept in a separate try so that a missing time does not discard the car
                    // fields. A missing takeon_time leaves both times empty.
                    try{
                        takeon_time = resSearchTaxiCallStatus.getString("takeon_time");
                        takeoff_time = resSearchTaxiCallStatus.getString("takeoff_time");
                    }catch (JSONException e){

                    }



                    // carX and carY are 0 whenever the car block stopped before posX and posY.
                    CallStateManager.getInstance().updateCallDetails(callId2, state, carModel, carNo, drvNm, drvTno, carX, carY, takeon_time, takeoff_time);
                    ret = 1;
                }
            }
        } catch (JSONException e) {
        }

        updateCallFlags(1, ret);

        return ret;
    }

    /************************************************************
     * 운행콜 정보
     *************************************************************/
    private static int searchCallPos(String callId, String phone) {
        // Fetches the taxi's current position and trace list. It sets the route and GPS flags from
        // the trace, then updateCallInfo, and reports flag 3.
        int ret = 0;

        try {
            JSONObject json = new JSONObject();
            JSONObject header = new JSONObject();
            JSONObject reqHeader = new JSONObject();

            reqHeader.put("areaCd", CallCenterUtils.getCompanyCode());
            reqHeader.put("telNo", phone);
            header.put("reqHeader", reqHeader);
            json.put("header", header);

            JSONObject body = new JSONObject();
            JSONObject callpos = new JSONObject();
            callpos.put("callId", callId);

            body.put("reqSearchTaxiCallPos", callpos);

            json.put("body", body);

            AnalyticsLogger.logEvent("callpos = "+json);

            // Unlike cancelTaxiCall, there is no retry here. A null response simply reports
            // failure.
            String response = TaxiCallApi.postJson(json,CallCenterUtils.getServerUrl()+"/callappgw/SearchTaxiCallPos");

            AnalyticsLogger.logEvent("callpos response = "+response);

            if (null != response) {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject header2 = jsonObject.getJSONObject("header");
                JSONObject body2 = jsonObject.getJSONObject("body");

                JSONObject resHeader = header2.getJSONObject("resHeader");
                String resultCd = resHeader.getString("resultCd");
                String resultMsg = resHeader.getString("resultMsg");

                if (true == "성공".equals(resultMsg)) {
                    JSONObject resSearchTaxiCallPos = body2.getJSONObject("resSearchTaxiCallPos");
                    String callId2 = resSearchTaxiCallPos.getString("callId");
                    String state = resSearchTaxiCallPos.getString("state");
                    String carNo = resSearchTaxiCallPos.getString("carNo");
                    double posX = resSearchTaxiCallPos.getDouble("posX");
                    double posY = resSearchTaxiCallPos.getDouble("posY");

                    String takeon_time = "";
                    String takeoff_time = "";

                    try{

                        takeon_time = resSearchTaxiCallPos.getString("takeon_time");
                        takeoff_time = resSearchTaxiCallPos.getString("takeoff_time");

                    }catch (JSONException e) {
                        // 처리 없음
                    }

                    // org.json's getString returns the array's JSON text, which is parsed again
                    // here. A missing traceInfoList throws into the outer catch before setTaxiGps
                    // or updateCallInfo run, so both flags keep their previous values.
                    String traceInfoList = resSearchTaxiCallPos.getString("traceInfoList");
                    JSONArray jsonArray2 = new JSONArray(traceInfoList);

                    double beginX = 0, endX = 0;

                    // Worked example: a trace with X values 127.0010, 127.0012 and 127.0015 gives
                    // beginX 127.0010 and endX 127.0015. The difference of 0.0005 exceeds 0.0003,
                    // so route and GPS both become true.
                    for (int j = 0; j < jsonArray2.length(); j++) {
                        JSONObject positionLog = jsonArray2.getJSONObject(j);
                        double traceX = positionLog.getDouble("posX");
                        double traceY = positionLog.getDouble("posY");

                        // Both checks can hold for the same j when the list has one element, which
                        // makes beginX equal endX.
                        if( 0 == j ) {
                            beginX = traceX;
                        }
                        if( (jsonArray2.length()-1) == j ) {
                            endX = traceX;
                        }

                        AnalyticsLogger.logEvent("traceInfoList[" + j + "]" + traceX + ", " + traceY);
                    }

                    AnalyticsLogger.logEvent("posX[" + beginX + "->" + endX + "]");

                    // Taxi GPS is cleared before every comparison, so it ends up true only when this
                    // response shows enough movement.
                    CallStateManager.getInstance().setTaxiGps(false);
                    // Only the first and last trace X values are compared; Y and the middle points
                    // are ignored. Equal values fall to the else branch, so the taxi route is false. A
                    // single point is both first and last, so it counts as no movement. An empty
                    // list leaves both at 0, so taxi route and GPS both end false.
                    if( beginX < endX ) {
                        CallStateManager.getInstance().setTaxiRoute(true);
                        if( 0.0003 < (endX - beginX) )
                        {
                            // 지정한 그리드임계값이상 움직였다면 GPS정보전달
                            CallStateManager.getInstance().setTaxiGps(true);
                        }
                    }
                    else
                    {
                        CallStateManager.getInstance().setTaxiRoute(false);
                        if( 0.0003 < (beginX - endX) )
                        {
                            // 지정한 그리드임계값이상 움직였다면 GPS정보전달
                            CallStateManager.getInstance().setTaxiGps(true);
                        }
                    }

                    // posX and posY here are the reply's current position, not the trace's
                    // endpoints.
                    CallStateManager.getInstance().updateCallInfo(callId2, state, carNo, posX, posY, takeon_time, takeoff_time);
                    ret = 1;
                }
            }
        } catch (JSONException e) {
        }



        // Reached on every path, including JSON errors, so the UI always gets a flag 3 outcome.
        updateCallFlags(3, ret);

        return ret;
    }

    /*************************************************************
     * 콜 부르기
     *************************************************************/
    private static int sendTaxiCall(String address1, String addressDetail1, String addressX1, String addressY1, String address2, String addressDetail2, String addressX2, String addressY2, String callId) {
        // The callId parameter holds the phone number from requestTaxiCall and is sent as telNo.
        // ret becomes 1 only when resultMsg matches and the returned state passes isDispatchType,
        // and flag 0 is reported in every case.
        int ret = 0;

        try{
            // The popup message is cleared first, so an earlier call's message cannot remain after
            // this request.
            CallStateManager.getInstance().setPopupMessage("");

            JSONObject json = new JSONObject();
            JSONObject header = new JSONObject();
            JSONObject reqHeader = new JSONObject();

            reqHeader.put("areaCd", CallCenterUtils.getCompanyCode());
            reqHeader.put("telNo", callId);
            header.put("reqHeader", reqHeader);
            json.put("header", header);

            JSONObject body = new JSONObject();
            JSONObject reqNewTaxiCall = new JSONObject();

            reqNewTaxiCall.put("callType", CallCenterUtils.getCenterType());
            reqNewTaxiCall.put("rsvYN", "N");
            // The call is not a reservation (rsvYN "N"), and rsvDateTime carries the current time
            // in yyyyMMddHHmmss form.
            reqNewTaxiCall.put("rsvDateTime", CallCenterUtils.formatNow("yyyyMMddHHmmss" ));
            reqNewTaxiCall.put("startNm", address1);
            reqNewTaxiCall.put("startPosX", addressX1);
            reqNewTaxiCall.put("startPosY", addressY1);
            reqNewTaxiCall.put("endNm", address2);
            reqNewTaxiCall.put("endPosX", addressX2);
            reqNewTaxiCall.put("endPosY", addressY2);
            reqNewTaxiCall.put("carType", "00");
            reqNewTaxiCall.put("drvSex", "A");
            reqNewTaxiCall.put("smoke_yn", "N");
            // Ticket regions add two memo fields; other regions send the body without them.
            if( true == CallCenterUtils.isTicketRegion() ) {
                reqNewTaxiCall.put("memo1", "10000");
                reqNewTaxiCall.put("memo2", "memo2");
            }
            body.put("reqNewTaxiCall", reqNewTaxiCall);

            json.put("body", body);

            AnalyticsLogger.logEvent("call = "+json);

            // A null response skips all parsing, and flag 0 is reported with 0.
            String response = TaxiCallApi.postJson(json,CallCenterUtils.getServerUrl()+"/callappgw/NewTaxiCall");

            AnalyticsLogger.logEvent("call response = "+response);

            if (null != response) {
                JSONObject responseJson = new JSONObject(response);
                JSONObject header2 = responseJson.getJSONObject("header");
                JSONObject body2 = responseJson.getJSONObject("body");

                JSONObject resHeader = header2.getJSONObject("resHeader");
                String resultCd = resHeader.getString("resultCd");
                String resultMsg = resHeader.getString("resultMsg");

                if (true == "성공".equals(resultMsg)) {

                    JSONObject resNewTaxiCall = body2.getJSONObject("resNewTaxiCall");
                    String callId2 = resNewTaxiCall.getString("callId");
                    String state = resNewTaxiCall.getString("state");
                    // A success reply whose state is not a dispatch type still returns 0 and saves
                    // no call info, though its popup message is still read.
                    if( true == CallStateManager.isDispatchType(state) ) {
                        CallStateManager.getInstance().updateCallStatus(callId2, state);
                        CallStateManager.getInstance().saveCallInfo(callId2, address1, addressDetail1, addressX1, addressY1, address2, addressDetail2, addressX2, addressY2, "");
                        ret = 1;
                    }

                    // popupmsg is optional on success, and a missing field leaves the popup empty
                    // from the reset above.
                    try {
                        String popupmsg = resNewTaxiCall.getString("popupmsg");
                        if (null != popupmsg) CallStateManager.getInstance().setPopupMessage(popupmsg);
                    } catch (JSONException c) { }
                } else {
                    // On failure popupmsg is read without its own try. If it is missing, the outer
                    // catch ends parsing and the popup stays empty.
                    String popupmsg = body2.getJSONObject("resNewTaxiCall").getString("popupmsg");
                    if (null != popupmsg) CallStateManager.getInstance().setPopupMessage(popupmsg);
                }
            }
        }catch (JSONException e){
        }

        // Reported on every path, including a null response, so callers always get a flag 0
        // outcome.
        updateCallFlags(0, ret);

        return ret;
    }

    /*************************************************************
     * 설정정보를 조회한다
     *************************************************************/
    private static int fetchConfigInfo(String number, String callId) {
        // number goes out as telNo and callId as noty_dt. On success the method stores the polling
        // intervals, the notice date and pending notice, and the notice list, then compares the
        // server's contact list with the local friends. Flag 5 is reported with the result.
        int ret = 0;

        try {
            JSONObject json = new JSONObject();
            JSONObject header = new JSONObject();
            JSONObject reqHeader = new JSONObject();

            reqHeader.put("areaCd", CallCenterUtils.getCompanyCode());
            reqHeader.put("telNo", number);
            header.put("reqHeader", reqHeader);
            json.put("header", header);

            JSONObject body = new JSONObject();
            JSONObject reqConfigInfo = new JSONObject();

            reqConfigInfo.put("callType", CallCenterUtils.getCenterType());
            // The callId parameter holds the option string passed to requestConfigInfo.
            reqConfigInfo.put("noty_dt", callId);

            body.put("reqConfigInfo", reqConfigInfo);

            json.put("body", body);

            AnalyticsLogger.logEvent("configinfo = "+json);

            String response = TaxiCallApi.postJson(json,CallCenterUtils.getServerUrl()+"/callappgw/ConfigInfo");

            AnalyticsLogger.logEvent("configinfo response = "+response);

            if (null != response) {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject header2 = jsonObject.getJSONObject("header");
                JSONObject body2 = jsonObject.getJSONObject("body");

                JSONObject resHeader = header2.getJSONObject("resHeader");
                String resultCd = resHeader.getString("resultCd");
                String resultMsg = resHeader.getString("resultMsg");

                if (true == "성공".equals(resultMsg)) { // 성공시
                    JSONObject resConfigInfo = body2.getJSONObject("resConfigInfo");
                    // Both interval fields and notymsg are required. A missing one jumps to the
                    // outer catch, so notices and contacts are not processed and ret stays 0.
                    long gpsInterval = resConfigInfo.getLong("cycle_takeon_before");
                    long queryInterval = resConfigInfo.getLong("cycle_takeon_after");
                    CallStateManager.getInstance().setGpsInterval(gpsInterval);
                    CallStateManager.getInstance().setQueryInterval(queryInterval);

                    String notymsg = resConfigInfo.getString("notymsg");
                    // Only "date;notice" forms with at least two parts are applied. "A;B" sets
                    // date A and notice B, while a text without ";" changes neither.
                    String[] modify = notymsg.split(";");
                    if( 1 < modify.length ) {
                        CallStateManager.getInstance().setNotificationDate(modify[0]);
                        CallStateManager.getInstance().setPendingNotice(modify[1]);
                    }

                    // 공지사항 목록
                    try{
                        // A missing or malformed notice list is caught here, and the stored
                        // notices are left as they were.
                        String notyInfoList = resConfigInfo.getString("notyInfoList");
                        JSONArray jsonArray = new JSONArray(notyInfoList);
                        ArrayList<NoticeItem> list2 = new ArrayList<>();
                        for( int j = 0; j < jsonArray.length(); j++ ) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(j);
                            int noty_id = jsonObject2.getInt("noticeId");
                            String noty_modify_dt = jsonObject2.getString("dateTime");
                            String sub = jsonObject2.getString("title");

                            NoticeItem notice = new NoticeItem(sub, noty_id, noty_modify_dt, false);
                            list2.add(notice);

                            // The last element's dateTime is saved, so the saved date comes from
                            // the server's order, not from the latest date.
                            if( (jsonArray.length()-1) == j ) {
                                CallStateManager.getInstance().saveNotyDate(noty_modify_dt);
                            }
                        }

                        // An empty array clears the notices by passing null rather than an empty
                        // list.
                        if( 0 < list2.size() ) {
                            CallStateManager.getInstance().setNotices(list2);
                        } else {
                            CallStateManager.getInstance().setNotices((ArrayList) null);
                        }

                    }catch (JSONException e){

                    }

                    // 안심번호정보
                    String safeTnoList = "";
                    // The contacts start empty, so a missing or short safeTnoList compares as
                    // empty slots.
                    String safeNumber1 = "";
                    String safeNumber2 = "";
                    String safeNumber3 = "";
                    String safeName1 = "";
                    String safeName2 = "";
                    String safeName3 = "";

                    try{
                        // A missing field or an element without tno or name stops filling at that
                        // point. Earlier slots keep what they already read.
                        safeTnoList = resConfigInfo.getString("safeTnoList");
                        JSONArray jsonArray = new JSONArray(safeTnoList);
                        // Only the first three entries are read; any more are ignored.
                        if( 0 < jsonArray.length() ) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(0);
                            safeNumber1 = jsonObject2.getString("tno");
                            safeName1 = jsonObject2.getString("name");
                        }
                        if( 1 < jsonArray.length() ) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(1);
                            safeNumber2 = jsonObject2.getString("tno");
                            safeName2 = jsonObject2.getString("name");
                        }
                        if( 2 < jsonArray.length() ) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(2);
                            safeNumber3 = jsonObject2.getString("tno");
                            safeName3 = jsonObject2.getString("name");
                        }

                    }catch (JSONException e){
                    }

                    // A mismatch sends the local friend list back to the server through a new
                    // SafeTnoInfoTask, and this method does not wait for it.
                    if( false == CallStateManager.getInstance().checkFriendsMatch(safeNumber1, safeName1, safeNumber2, safeName2, safeNumber3, safeName3) ) {
                        requestSafeTnoInfo();
                    }

                    // ret becomes 1 even when the notice or contact parsing failed inside its own
                    // inner catch.
                    ret = 1;
                }
            }
        } catch (JSONException e) {
        }

        // Flag 5 goes out whether or not the config was applied.
        updateCallFlags(5, ret);

        return ret;
    }

    /**
     * Sends a driver rating for callId. On success the local call is ended without the cancel
     * marker used by cancelTaxiCall, and flag 4 is reported.
     */
    private static int sendKindness(String callId, String number, String bok) {
        int ret = 0;

        try {
            JSONObject json = new JSONObject();
            JSONObject header = new JSONObject();
            JSONObject reqHeader = new JSONObject();

            reqHeader.put("areaCd", CallCenterUtils.getCompanyCode());
            reqHeader.put("telNo", number);
            header.put("reqHeader", reqHeader);
            json.put("header", header);

            JSONObject body = new JSONObject();
            JSONObject reqKindnessDriver = new JSONObject();

            reqKindnessDriver.put("callId", callId);
            reqKindnessDriver.put("level", bok);

            body.put("reqKindnessDriver", reqKindnessDriver);

            json.put("body", body);

            AnalyticsLogger.logEvent("kindness = "+json);

            String response = TaxiCallApi.postJson(json,CallCenterUtils.getServerUrl()+"/callappgw/KindnessDriver");

            AnalyticsLogger.logEvent("kindness response = "+response);

            if (null != response) {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject header2 = jsonObject.getJSONObject("header");
                JSONObject body2 = jsonObject.getJSONObject("body");

                JSONObject resHeader = header2.getJSONObject("resHeader");
                String resultCd = resHeader.getString("resultCd");
                String resultMsg = resHeader.getString("resultMsg");

                if (true == "성공".equals(resultMsg)) { // 성공시
                    // The false argument differs from cancelTaxiCall's true. A failed rating
                    // leaves the call open.
                    CallStateManager.getInstance().endCall(false, callId);
                    ret = 1;
                }

            }
        } catch (JSONException e) {
        }

        // Reported on every path with ret as the success value.
        updateCallFlags(4, ret);

        return ret;
    }

    /**
     * Posts up to three contacts and returns 1 only when resultMsg matches. Unlike the other
     * requests it sends no updateCallFlags message, so only the discarded task result records the
     * outcome.
     */
    private static int sendSafeTnoInfo(String name1, String number1, String name2, String number2, String name3, String number3, String phone) {
        int ret = 0;

        try {
            JSONObject json = new JSONObject();
            JSONObject header = new JSONObject();
            JSONObject reqHeader = new JSONObject();

            reqHeader.put("areaCd", CallCenterUtils.getCompanyCode());
            reqHeader.put("telNo", phone);
            header.put("reqHeader", reqHeader);
            json.put("header", header);

            JSONObject body = new JSONObject();
            JSONObject reqSafeTnoInfo = new JSONObject();
            JSONArray safeTnoList = new JSONArray();

            // A pair goes in only when both number and name are non-empty, and entries close up.
            // For example, if only the second pair is filled, safeTnoList holds one element.
            if(null != number1 && null != name1 && 0 < number1.length() && 0 < name1.length()) {
                    JSONObject safeTno1 = new JSONObject();
                    safeTno1.put("tno", number1);
                    safeTno1.put("name", name1);
                    safeTnoList.put(safeTno1);
            }

            if(null != number2 && null != name2 && 0 < number2.length() && 0 < name2.length()) {
                JSONObject safeTno2 = new JSONObject();
                safeTno2.put("tno", number2);
                safeTno2.put("name", name2);
                safeTnoList.put(safeTno2);
            }

            if(null != number3 && null != name3 && 0 < number3.length() && 0 < name3.length()) {
                JSONObject safeTno3 = new JSONObject();
                safeTno3.put("tno", number3);
                safeTno3.put("name", name3);
                safeTnoList.put(safeTno3);
            }

            // The list is always sent, even when it is empty. That is how requestSafeTnoInfo
            // clears contacts when auto-notify is off.
            reqSafeTnoInfo.put("safeTnoList", safeTnoList);
            body.put("reqSafeTnoInfo", reqSafeTnoInfo);
            json.put("body", body);

            AnalyticsLogger.logEvent("safetnoinfo = "+json);

            String response = TaxiCallApi.postJson(json,CallCenterUtils.getServerUrl()+"/callappgw/SafeTnoInfo");

            AnalyticsLogger.logEvent("safetnoinfo response = "+response);

            // A null response leaves ret at 0 without parsing.
            if (null != response) {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject header2 = jsonObject.getJSONObject("header");
                JSONObject body2 = jsonObject.getJSONObject("body");

                JSONObject resHeader = header2.getJSONObject("resHeader");
                String resultCd = resHeader.getString("resultCd");
                String resultMsg = resHeader.getString("resultMsg");

                if (true == "성공".equals(resultMsg)) { // 성공시
                    ret = 1;
                }
            }
        } catch (JSONException e) {
        }

        // The return value goes to SafeTnoInfoTask, whose onPostExecute passes it to the
        // superclass.
        return ret;
    }
}
