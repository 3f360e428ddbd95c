package com.jaldezo.monitorpresenter.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.device.entry.FirmwareVersionBean;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP calls to the firmware version server, whose address is the string resource firmware_url.
 */
public class APIInteractive {

    private static final String TAG = "APIInteractive";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient sClient;

    /**
     * Builds the shared HTTP client; no request is made here.
     */
    public static synchronized void initRetrofit() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
    }

    /**
     * POSTs the device firmware version, each part encrypted (FirmwareVersionBean.getEncryptionBody),
     * as JSON {"AppCom","SolCom","ReleaseTime","HDVersion"} to firmware_url. The server answers
     * JSON {re, downurl, version, md5} with encrypted values; that text is passed to
     * response.onSucceed on the main thread. A failed call gives onFailure with the HTTP status,
     * or -1 when no reply arrived.
     */
    public static void getFirmwareVersion(FirmwareVersionBean bean, final INetworkResponse response) {
        initRetrofit();
        String url = AppPresenter.APPContext.getString(com.jaldezo.sydefen5.R.string.firmware_url);
        String body = new Gson().toJson(bean.getEncryptionBody());
        ULog.d(TAG, "getFirmwareVersion url = " + url + "\nbody = " + body);
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ULog.e(TAG, "getFirmwareVersion failed: " + e.getMessage());
                postFailure(mainHandler, response, -1);
            }

            @Override
            public void onResponse(Call call, Response httpResponse) throws IOException {
                final int code = httpResponse.code();
                if (!httpResponse.isSuccessful()) {
                    httpResponse.close();
                    postFailure(mainHandler, response, code);
                    return;
                }
                final String result = httpResponse.body().string();
                ULog.d(TAG, "getFirmwareVersion result = " + result);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        response.onSucceed(result);
                    }
                });
            }
        });
    }

    private static void postFailure(Handler mainHandler, final INetworkResponse response, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                response.onFailure(code);
            }
        });
    }
}
