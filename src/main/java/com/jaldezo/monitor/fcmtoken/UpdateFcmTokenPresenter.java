/*
 * Registers a push token on the server for the user whose ua is held in
 * AppPresenter.loginInstance. updateFcmToken checks both values, builds a JSON body, encodes it
 * with ProtocolUtil.encoderJson, posts it with ProtocolUtil.postOkHttp, and passes the reply's
 * "re" field to the callback given at construction.
 */
package com.jaldezo.monitor.fcmtoken;

import android.content.Context;
import android.text.TextUtils;

import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.ProtocolUtil;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.AppPresenter;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFcmTokenPresenter implements IUpdateFcmTokenPresenter {

    public static final String TAG = "UpdateFcmTokenPresenter";
    private Context mContext;
    /**
     * Raw-typed callback that receives exactly one String, the server's "re" value.
     */
    private FcmPresenterCallBack callback;

    public UpdateFcmTokenPresenter(Context context, FcmPresenterCallBack callback) {
        mContext = context;
        this.callback = callback;
    }

    /**
     * Field initializers run before the constructor body, so url is set even though it is declared
     * below the constructor.
     */
    private String url = ProtocolInteractive.SERVER_BASE + "/updateGCMToken.php";

    @Override
    public boolean updateFcmToken(String fcmtoken) {
        // TextUtils.isEmpty treats null and "" alike, and in either case nothing is sent and false
        // is returned.
        if (TextUtils.isEmpty(fcmtoken)) {
            ULog.e(TAG, "fcmtokenisEmpty");
            return false;
        }

        // Reads shared login state, so the method returns false until a non-empty ua is present
        // there.
        if (TextUtils.isEmpty(AppPresenter.loginInstance.ua)) {
            ULog.e(TAG, "userName_isEmpty");
            return false;

        }

        // The body holds ua, token and apns2_flag set to the string "1".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ua", AppPresenter.loginInstance.ua);
            jsonObject.put("token", fcmtoken);
            jsonObject.put("apns2_flag", "1");

        } catch (Exception e) {
            e.printStackTrace();
        }
        String param = ProtocolUtil.encoderJson(jsonObject.toString());

        // The returned string is parsed straight away, so the reply must be in hand when
        // postOkHttp returns.
        String s = ProtocolUtil.postOkHttp(url, param);
        JSONObject jo = null;
         String result = "";
        try {
            jo = new JSONObject(s);
            // optString yields "" when "re" is absent, so the callback then receives an empty
            // string, not null.
            result = jo.optString("re");
            callback.onActivityResult(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // true means the request was made, not that the server accepted the token.
        return true;
    }
}
