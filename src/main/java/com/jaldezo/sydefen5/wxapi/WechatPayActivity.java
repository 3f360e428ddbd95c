/*
 * Starts a WeChat payment from an encoded order passed in the launching intent and returns the
 * outcome to the caller through setResult. onCreate first checks that the installed WeChat
 * supports payment. If it does not, a dialog is shown that finishes the activity on confirm.
 * Otherwise the activity registers a local receiver for the broadcast sent by WXPayEntryActivity,
 * then decodes the order and sends the pay request. The receiver turns the returned code into a
 * result and finishes.
 */
package com.jaldezo.sydefen5.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ULog;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WechatPayActivity extends Activity {

	private static final String TAG = "WechatPayActivity";
	private IWXAPI mWxApi;
	/**
	 * Set once in onCreate; when false, no receiver is registered and no pay request is ever sent.
	 */
	private boolean isPaySupport;
	/**
	 * Becomes true as soon as any result broadcast arrives, after which initFromIntent will not
	 * send another request.
	 */
	private boolean isPayResult = false; // 是否有返回结果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wechat_pay);
		mWxApi = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id));
		mWxApi.registerApp(getString(R.string.wx_app_id)); // 将应用的appId注册到微信
		// The installed WeChat's supported API level must be at least the SDK's payment minimum
		// for payment to proceed.
		isPaySupport = mWxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
		ULog.d(TAG, "onCreate mWxApi.getWXAppSupportAPI() = " + mWxApi.getWXAppSupportAPI() + "\nBuild.PAY_SUPPORTED_SDK_INT = " + Build.PAY_SUPPORTED_SDK_INT);
		ULog.d(TAG, "onCreate isPaySupport = " + isPaySupport);
		if (!isPaySupport) {
			showTipsDialog(getString(R.string.err_wx_version), true);
		} else {
			LocalBroadcastManager.getInstance(this).registerReceiver(mWechatPayResultReceiver,
					new IntentFilter("com.wxchatpay.result"));
			initFromIntent(getIntent());
		}
	}
	
	/**
	 * 解析从上个页面传递过来的内容
	 */
	private void initFromIntent(Intent intent) {
		// A null intent returns without a toast, a request or finish, leaving the activity open.
		if (intent == null) return;
		String sourceWxParam = intent.getStringExtra("wx_encode_param");
		// A missing or empty parameter closes the activity without calling setResult, so the
		// caller receives the default RESULT_CANCELED.
		if (TextUtils.isEmpty(sourceWxParam)) {
			Toast.makeText(this, getString(R.string.parametr_error), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		try {
			// The extra goes through getEncordPlay before being parsed as JSON; any exception is
			// only printed, and the activity stays open with no request sent.
			String wxParam = ProtocolInteractive.getEncordPlay(sourceWxParam);
			ULog.d(TAG, "initFromIntent s = " + wxParam);
			if (isPaySupport && !isPayResult) {
				analyWechatOrder(wxParam);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
     * 显示提示弹出框
     */
    public void showTipsDialog(final String msg, final boolean finish) {
        // Posting to the UI thread lets this method be called from any thread; the isDestroyed
        // check avoids showing a dialog on a dead activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                Dialog dialog = DialogUtil.getConfirmDialog(WechatPayActivity.this, msg, getString(R.string.yes), new DialogUtil.onPositiveListener() {
                    @Override
                    public void showDialogPositive(Dialog dlg) {
                        dlg.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finish) {
                                    finish();
                                }
                            }
                        });
                    }
                });
                dialog.show();
            }
        });

    }

	private BroadcastReceiver mWechatPayResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// If the extra is missing, the default of -1 makes the broadcast count as a failure.
			int result = intent.getIntExtra("result", -1);
			ULog.d(TAG, "onReceive result = " + result);
			isPayResult = true;
			// Code 0 returns RESULT_OK with a success message. Code -1 also returns RESULT_OK,
			// with the failure message followed by the code, for example text ending in "-1". Code
			// -2 returns RESULT_CANCELED with no data. Any other code only sets isPayResult and
			// leaves the activity open.
			if (result == 0) {
				// 支付成功
				Intent intent1 = new Intent();
				intent1.putExtra("msg", getString(R.string.pay_succ_restart));
				intent1.putExtra("result", result);
				WechatPayActivity.this.setResult(RESULT_OK, intent1);
				finish();
			} else if (result == -1) {
				// 支付失败
				Intent intent1 = new Intent();
				intent1.putExtra("msg", getString(R.string.err_wxpay_fail) + result);
				intent1.putExtra("result", result);
				WechatPayActivity.this.setResult(RESULT_OK, intent1);
				finish();
			} else if (result == -2) {
				// 支付取消，关闭当前界面
				WechatPayActivity.this.setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mWechatPayResultReceiver);
		super.onDestroy();
	}

	/**
	 * 解析微信订单并发起支付
	 */
	private void analyWechatOrder(String s) {
		try {
			final JSONObject json = new JSONObject(s);
			PayReq request = new PayReq();
			// getString throws if any of the seven keys is missing; the catch below then swallows
			// it, so no request is sent.
			request.appId = json.getString("appid");
			request.partnerId = json.getString("partnerid");
			request.prepayId = json.getString("prepayid");
			request.nonceStr = json.getString("noncestr");
			request.timeStamp = json.getString("timestamp");
			request.packageValue = json.getString("package");
			request.sign = json.getString("sign");
			request.extData = "app data";
			mWxApi.sendReq(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
