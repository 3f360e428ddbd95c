/*
 * Groups helpers for encoding payloads and making HTTP calls. A JSON string and a key go through
 * the RC4 or RC4Test routines and the returned bytes are Base64-encoded, while decoding
 * Base64-decodes first and hands the bytes to the matching routine. Each request helper builds a
 * fresh OkHttp client with 30-second timeouts, runs the call synchronously and returns the body
 * text, or "" on IOException. postInThread runs postOkHttp on a new thread and bounds the caller's
 * wait, and TLSSocketFactory wraps the default TLS factory so its sockets also enable TLSv1.1 and
 * TLSv1.2.
 */
package com.jaldezo.monitor.interactive;

import com.jaldezo.monitor.util.ULog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ProtocolUtil {
    public static final String TAG = "ProtocolUtil";

    /**
     * This media type is used for every request body built here, so posts carry Content-Type
     * application/json and the body string is encoded as UTF-8.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The one-argument encoderJson and decoderJson use this key. It is public and not final, so
     * assigning it changes the key for every later call.
     */
    public static String RC4_KEY = "RC4_KEY_PLACEHOLDER";

    /**
     * 30 000 ms, read only by postInThread. It limits how long the caller waits, not the request
     * itself, which has its own OkHttp timeouts.
     */
    private static final int WAIT_TIMEOUT = 30 * 1000;

    /**
     * Passes json and RC4_KEY to RC4.encry_RC4_byte and encodes the returned bytes with Base64
     * DEFAULT flags. Those flags wrap lines at 76 characters and end with a newline, so the output
     * contains line breaks.
     */
    public static String encoderJson(String json){
        ULog.v(TAG, "encoderJson");
        return android.util.Base64.encodeToString(RC4.encry_RC4_byte(json, RC4_KEY), android.util.Base64.DEFAULT);
    }

    public static String encoderJson(String json, String key){
        ULog.d(TAG, "encoderJson with key");
        return android.util.Base64.encodeToString(RC4.encry_RC4_byte(json, key), android.util.Base64.DEFAULT);
    }
    //对json字符串进行加密
    public String encryptJson(String str, String key){
        if (str == null) {
            return null;
        }
        // Unlike encoderJson, this uses the platform default charset for getBytes, RC4Test instead
        // of RC4, and the package's own Base64 class rather than android.util.Base64.
        return new String(Base64.encode(RC4Test.RC4(str.getBytes(), key)));
    }

    //对json字符串进行解密
    public String decryptStoredJson(String str){
        if (str == null) {
            return null;
        }
        // Reverses encryptJson but with a fixed key literal instead of a parameter, so only
        // strings produced with that same key decode correctly.
        return new String(RC4Test.RC4(Base64.decode(str.getBytes()),"STORAGE_KEY_PLACEHOLDER"));
    }

    /**
     * There is no try block here, so malformed Base64 makes android.util.Base64.decode throw
     * IllegalArgumentException to the caller. The two-argument overload instead catches any
     * exception and returns "".
     */
    public static String decoderJson(String json){
        return RC4.decry_RC4(android.util.Base64.decode(json, android.util.Base64.DEFAULT), RC4_KEY);
    }

    public static String decoderJson(String json, String key){
        try{
            return RC4.decry_RC4(android.util.Base64.decode(json, android.util.Base64.DEFAULT), key);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 在子线程中提交请求，最多等待 WAIT_TIMEOUT 毫秒
     *
     * @param url_inner 请求地址
     * @param json_inner 请求json 已加密的
     * @return String 响应json 已加密的
     */

    public static String postInThread(final String url_inner, final String json_inner){
        // Single-element arrays let the anonymous Runnable write its result back, since captured
        // locals must be effectively final; both are touched only while holding lock.
        final String[] result = {""};
        final boolean[] done = {false};
        final Object lock = new Object();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String r = postOkHttp(url_inner,json_inner);
                synchronized (lock){
                    result[0] = r;
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        }).start();
        synchronized (lock){
            try {
                ULog.v(TAG, "start wait");
                long deadline = System.currentTimeMillis() + WAIT_TIMEOUT;
                long remaining = WAIT_TIMEOUT;
                // Waits again after a spurious wakeup with the time left; for example, a wakeup at
                // 5 s leaves 25 000 ms. If the worker finished before the caller took the lock,
                // done is already true and no wait happens.
                while (!done[0] && remaining > 0) {
                    lock.wait(remaining);
                    remaining = deadline - System.currentTimeMillis();
                }
                ULog.v(TAG, "end wait");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // On timeout result[0] is still "", so the caller gets the same empty string as for a
            // failed request. The worker thread keeps running and its later result is discarded.
            return result[0];
        }
    }

    private static String postResult;
    private static String waitFlag = "waitFlag";
    /**
     * Posts json and returns the response body without checking the status code, so error bodies
     * come back as normal results. The URL, the full request body and the result are logged at
     * debug level.
     */
    public static String postOkHttp(String url, String json) {
        try {
            ULog.d(TAG, "postOkHttp url = " + url + "\njson = " +json);
            OkHttpClient.Builder bulder = new OkHttpClient.Builder();
            bulder.connectTimeout(30, TimeUnit.SECONDS);
            bulder.readTimeout(30, TimeUnit.SECONDS);
            bulder.writeTimeout(30, TimeUnit.SECONDS);
            RequestBody requestBody = RequestBody.create(JSON, json);
            Request request = new Request.Builder().url(url).post(requestBody).build();
            Response response = bulder.build().newCall(request).execute();
            String result = response.body().string();
            ULog.d(TAG, "postOkHttp url = " + url + "\nresult = "+ result + "\ncode = " + response.code());
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends the same request as postOkHttp, with no logging.
     */
    public static String postOkHttpReward(String url, String json) {
        try {
            OkHttpClient.Builder bulder = new OkHttpClient.Builder();
            bulder.connectTimeout(30, TimeUnit.SECONDS);
            bulder.readTimeout(30, TimeUnit.SECONDS);
            bulder.writeTimeout(30, TimeUnit.SECONDS);
            RequestBody requestBody = RequestBody.create(JSON, json);
            Request request = new Request.Builder().url(url).post(requestBody).build();
            Response response = bulder.build().newCall(request).execute();
            String result = response.body().string();
            response.code();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * GET version of postOkHttp, with the same timeouts and "" on IOException; the body is
     * returned whatever the status.
     */
    public static String getOkHttp(String url) {
        try {
            ULog.d(TAG, "getOkHttp url = " + url);
            OkHttpClient.Builder bulder = new OkHttpClient.Builder();
            bulder.connectTimeout(30, TimeUnit.SECONDS);
            bulder.readTimeout(30, TimeUnit.SECONDS);
            bulder.writeTimeout(30, TimeUnit.SECONDS);
            Request.Builder request = new Request.Builder().url(url).get();
            Response response = bulder.build().newCall(request.build()).execute();
            String result = response.body().string();
            ULog.d(TAG, "getOkHttp url = " + url + "\nresult = "+ result + "\ncode = " + response.code());
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same request as postOkHttp, but only the URL and the response are logged, at verbose level.
     */
    public static String post(String url , String params) {
        try {
            ULog.v(TAG, "begin to post request,url " + url);
            OkHttpClient.Builder bulder = new OkHttpClient.Builder();
            bulder.connectTimeout(30, TimeUnit.SECONDS);
            bulder.readTimeout(30, TimeUnit.SECONDS);
            bulder.writeTimeout(30, TimeUnit.SECONDS);
            RequestBody requestBody = RequestBody.create(JSON, params);
            Request request = new Request.Builder().url(url).post(requestBody).build();
            Response response = bulder.build().newCall(request).execute();
            String result = response.body().string();
            ULog.v(TAG, "get response = " + result);
            return result;
        }catch (IOException ex){
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Delegates to the socket factory of a default TLS SSLContext, where init(null, null, null)
     * takes the platform's default key managers, trust managers and random source. Every
     * createSocket variant passes its socket through enableTLSOnSocket before returning it.
     */
    public static class TLSSocketFactory extends SSLSocketFactory {
        private SSLSocketFactory delegate;

        public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            delegate = context.getSocketFactory();
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws
                IOException {
            return enableTLSOnSocket(delegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String s, int i) throws IOException {
            return enableTLSOnSocket(delegate.createSocket(s, i));
        }

        @Override
        public Socket createSocket(String s, int i, InetAddress inetAddress, int i1) throws
                IOException {
            return enableTLSOnSocket(delegate.createSocket(s, i, inetAddress, i1));
        }

        @Override
        public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
            return enableTLSOnSocket(delegate.createSocket(inetAddress, i));
        }

        @Override
        public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress1, int
                i1) throws IOException {
            return enableTLSOnSocket(delegate.createSocket(inetAddress, i, inetAddress1, i1));
        }


        // 在已启用协议之外追加 TLSv1.1 和 TLSv1.2
        private Socket enableTLSOnSocket(Socket socket) {
            // A null socket or one that is not an SSLSocket is returned unchanged.
            if (socket != null && (socket instanceof SSLSocket)) {
                SSLSocket ss = (SSLSocket) socket;
                String[] prosArray = ss.getEnabledProtocols();
                List<String> supportPros = new ArrayList<String>();
                if (prosArray != null && prosArray.length > 0) {
                    supportPros.addAll(Arrays.asList(prosArray));
                }
                // Appends to the socket's current list, so [TLSv1] becomes [TLSv1, TLSv1.1,
                // TLSv1.2], and a protocol already enabled appears twice. setEnabledProtocols
                // throws IllegalArgumentException if the platform does not support one of the
                // names.
                Collections.addAll(supportPros, new String[]{"TLSv1.1", "TLSv1.2"});
                ss.setEnabledProtocols(supportPros.toArray(new String[supportPros.size()]));
            }
            return socket;
        }
    }
}
