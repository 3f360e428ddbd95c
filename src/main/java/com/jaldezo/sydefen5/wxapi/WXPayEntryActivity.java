/*
 * Receives WeChat's callback after a payment and passes the result code on to the rest of the app.
 * Both onCreate and onNewIntent give the incoming intent to the WeChat API object, which then
 * calls onResp. For pay responses, the error code is sent as a local broadcast with action
 * "com.wxchatpay.result" and int extra "result", and the activity closes. WechatPayActivity
 * listens for that broadcast.
 */
package com.jaldezo.sydefen5.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.util.ULog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "WXPayEntryActivity";
	
    private IWXAPI api;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wxpay_result);
        
    	api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id));
        api.registerApp(getString(R.string.wx_app_id));
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls see this newest callback rather
		// than the one that first started the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		ULog.d(TAG, "onPayFinish, 微信支付结果 errCode = " + resp.errCode);
		ULog.d(TAG, "onPayFinish, 微信支付结果 errStr = " + resp.errStr);

		// Only pay responses are forwarded; any other response type is logged but leaves this
		// activity open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			getWechatOrderResult(resp.errCode);
		}
	}
	private void getWechatOrderResult(int result){
		LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
		Intent intent = new Intent("com.wxchatpay.result");
		intent.putExtra("result", result);
		broadcaster.sendBroadcast(intent);
		// The activity finishes right after the broadcast, so this screen lasts only as long as
		// one callback.
		finish();
	}
	
	
}
