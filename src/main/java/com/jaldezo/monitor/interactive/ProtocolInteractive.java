/*
 * Wraps the account, device, favorite, collection-package, VIP and ad-reward calls to a remote
 * server behind one shared instance. Most request methods build a JSON body from a Gson bean or a
 * hand-built object and pass it to ProtocolUtil.encoderJson. They send the result with a
 * ProtocolUtil post call, run the reply through ProtocolUtil.decoderJson and return its integer
 * "re" field, or -1 when parsing throws. The static init must run before any request, because it
 * builds every server-relative URL from the base it reads. Results also go out through a static
 * IProtocolInteractive listener, a LoginSuccess callback, EventBus posts and the shared sVIPList.
 */
package com.jaldezo.monitor.interactive;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.monitor.IConfigure;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.LogToFile;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.ULog;

import de.greenrobot.event.EventBus;

import glnk.client.GlnkClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state here is static and shared by every caller. Only the context and the login callback
 * belong to the instance that getInstance hands out.
 */
public class ProtocolInteractive {
	private static final String TAG = "ProtocolInteractive";
	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	private static ProtocolInteractive instance;
	/**
	 * Set by init. login() and register() read the push token from it, so calling them before init
	 * fails on a null reference.
	 */
	private static IConfigure appInstance;
	/**
	 * Null until init runs. Every URL field built in init is this value plus a path.
	 */
	public static String SERVER_BASE;
	// url
	private static String REGISTER_URL;
	/**
	 * Shared by login and getDeviceList. Both post the same kind of bean here and differ only in
	 * how they handle the reply.
	 */
	private static String LOGIN_URL;
	private static String ADD_DEV_URL;
	private static String EDIT_DEV_URL;
	private static String DEL_DEV_URL; // 删除设备url
	private static String GLOBAL_SHOW_URL; // 全局展示
	private static String EDIT_USER_URL; // 修改用户信息
	private static String GET_PWD_FROM_EMAIL_URL; // 通过邮箱获取密码
	private static String GET_PWD_FROM_PHONE_URL; // 通过手机获取密码
	private static String ADD_FAVORITE_URL; // 添加收藏
	private static String DEL_FAVORITE_URL; // 删除收藏
	private static String EXIT_URL;
	private static String CANCEL_AFTER_FIRST_LOGIN_URL;
	private static String CHECK_USER_ONLINE_URL;
	private static String GET_VALIDATE_CODE_URL; // 获取验证码
	private static String ALARM_SETTING_URL; // 报警推送设置
	private static String GET_SECURITY_QUESTION; // 获取用户安全问题
	private static String GET_SECURITY_QUESTION_ANSWER; // 获取用户安全问题答案
	private static String EDIT_SECURITY_QUESTION; // 修改用户安全问题答案
	private static String COLLECTION_CHANNEL_URL; //收藏通道
	private static String SET_COLLECTION_PACKAGE_URL; //设置收藏包
	private static String GET_COLLECTION_PACKAGE_URL; //获取收藏包

	/**
	 * Holds the same value as CHECK_VERSION_URL below. Both are fixed and do not depend on init.
	 */
	public static final String GET_VERSON = "https://version.camvendor.example/get_version.php";
	public static final String CHECK_CLOUD_BUY = "https://service.camvendor.example/cloud/buy";
	public static final String RECOMMEND_DOWNLOAD = "https://vip.camvendor.example/cloud/recommend";
	public static final String CONGRATULATIONS = "https://service.camvendor.example/cloud/buy/Congratulations";

	/**
	 * Static, so one listener serves every instance. Each callback site checks it for null, so
	 * results are silently dropped while it is unset.
	 */
	private static IProtocolInteractive protocolListener;
	/**
	 * Called without a null check from login and getDeviceList when re is 1 or 5. If it is unset
	 * there, the call throws, the catch swallows it, and the method returns -1 even though the
	 * server accepted the login.
	 */
	private LoginSuccess mLoginSuccess;
	/**
	 * Ends in an open devno query parameter, so a device number has to be appended to it before
	 * use.
	 */
	public static final String WECHAT_PAY_EWSULT = "https://service.camvendor.example/cloud/buy/finish?devno=";
	private static final String CHECK_VERSION_URL = "https://version.camvendor.example/get_version.php";
	private static final String GET_VIP_GID_INFO = "https://vip.camvendor.example/cloud/Gidinfos";
	public static final String REWARD = "https://vip.camvendor.example/cloud/Reward";
	/**
	 * volatile only makes the list reference visible across threads; the ArrayList itself is not
	 * synchronized. getVIPInfo replaces its contents and getSingleVIPInfo appends to them.
	 */
	public static volatile List<BeanCollections.VIPInfoBean> sVIPList = new ArrayList<>();
	private Context context;

	/**
	 * Posted as a plain String event on EventBus after sVIPList is refilled. Subscribers tell it
	 * apart by this exact value.
	 */
	public static final String GET_VIP_STATUS_SUCCESS = "getVIPStatusSuccess";

	private long lastChangeTime = 0L;

	public void setLoginSuccess(LoginSuccess loginSuccess) {
		this.mLoginSuccess = loginSuccess;
	}

	/**
	 * @Title: init
	 * @Description: 初始化userURL
	 * @return：void
	 */
	public static void init(IConfigure app) {
		// Keeping the app reference here lets later login and register calls fetch the current
		// push token at request time instead of at init time.
		appInstance = app;
		SERVER_BASE = appInstance.getUserURl();
		// Each endpoint is the base plus a fixed script path; a base B gives B + "/reg.php".
		// Calling init again rebuilds every URL from the new base.
		REGISTER_URL = SERVER_BASE + "/reg.php";
		LOGIN_URL = SERVER_BASE + "/sign.php";
		ADD_DEV_URL = SERVER_BASE + "/devadd.php";
		EDIT_DEV_URL = SERVER_BASE + "/devedit.php";
		DEL_DEV_URL = SERVER_BASE + "/devdel.php";
		GLOBAL_SHOW_URL = SERVER_BASE + "/vlist.php";
		EDIT_USER_URL = SERVER_BASE + "/uinfoedit.php";
		GET_PWD_FROM_EMAIL_URL = SERVER_BASE + "/getpwd_e.php";
		GET_PWD_FROM_PHONE_URL = SERVER_BASE + "/getpwd_m.php";
		ADD_FAVORITE_URL = SERVER_BASE + "/collection.php";
		DEL_FAVORITE_URL = SERVER_BASE + "/colldel.php";

		EXIT_URL = SERVER_BASE + "/quit.php";
		CANCEL_AFTER_FIRST_LOGIN_URL = SERVER_BASE + "/cancel.php";
		CHECK_USER_ONLINE_URL = SERVER_BASE + "/useronline.php";
		GET_VALIDATE_CODE_URL = SERVER_BASE + "/getcode.php";
		ALARM_SETTING_URL = SERVER_BASE + "/setpush.php";
		GET_SECURITY_QUESTION = SERVER_BASE + "/getSecurityQu.php";
		GET_SECURITY_QUESTION_ANSWER = SERVER_BASE + "/getpwd_security.php";
		EDIT_SECURITY_QUESTION = SERVER_BASE + "/editSecurity.php";
		COLLECTION_CHANNEL_URL = SERVER_BASE + "/setChannel.php";
		SET_COLLECTION_PACKAGE_URL = SERVER_BASE + "/setPackage.php";
		GET_COLLECTION_PACKAGE_URL = SERVER_BASE + "/getPackageList.php";
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ProtocolInteractive getInstance() {
		if (instance == null) {
			instance = new ProtocolInteractive();
		}
		return instance;
	}

	public static void initProtocolListener(IProtocolInteractive listener) {
		protocolListener = listener;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	/**
	 * @Title: login
	 * @Description: 登录消息
	 * @return：int
	 */
	public int login(String gid) {
		// Credentials come from the "Settings" preferences keys "user" and "pwd", defaulting to
		// empty strings. With nothing saved, the request goes out with empty ua and up rather than
		// failing locally.
		BeanCollections.LoginBean lb = new BeanCollections.LoginBean();
		lb.plang = 1 + "";
		AppPreferences settings = AppPreferences.getPreferences(context, "Settings");
		lb.ua = settings.getStringPreferences("user", "");
		lb.up = settings.getStringPreferences("pwd", "");
		lb.token = appInstance.getPushToken();
		lb.ptype = 3 + "";
		// The session token is the account name followed directly by the gid, so ua "u1" and gid
		// "G7" give "u1G7".
		lb.stoken = lb.ua + gid;
		lb.ugps = "39.123001,116.000312";
		lb.flag = "1";
		lb.apns2_flag = 1;
		// Passes the stored context along. The overload then sets it again, so a null context set
		// earlier stays null.
		return login(lb, context);
	}

	public int register() {
		// Fills the same plang, ua, up, token and ptype fields as login(String), from the same
		// preferences. It omits the login-only stoken, ugps and flag fields.
		BeanCollections.RegisterBean rb = new BeanCollections.RegisterBean();
		rb.plang = 1 + "";
		AppPreferences settings = AppPreferences.getPreferences(context, "Settings");
		rb.ua = settings.getStringPreferences("user", "");
		rb.up = settings.getStringPreferences("pwd", "");
		rb.token = appInstance.getPushToken();
		rb.ptype = 3 + "";
		return register(rb);
	}

	/**
	 * 注册
	 *
	 * @param rb
	 * @return 服务器返回的re，解析失败为-1
	 */
	public int register(BeanCollections.RegisterBean rb) {
		// Only parsing sits inside the try. If the encode, post or decode calls throw, the
		// exception reaches the caller rather than turning into -1.
		String inputString = new Gson().toJson(rb);
		int isSuccess = -1;
		String baseResult = ProtocolUtil.encoderJson(inputString);
		ULog.d(TAG, "baseResult = " + baseResult);
		String httpResult = ProtocolUtil.postOkHttp(REGISTER_URL, baseResult);
		String decoderResult = ProtocolUtil.decoderJson(httpResult);
		ULog.d(TAG, "decoder result = " + decoderResult);
		try {
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(decoderResult);
			JsonObject jsonObject = element.getAsJsonObject();
			// A reply without "re" makes get return null and getAsInt throw. The catch then leaves
			// isSuccess at -1.
			isSuccess = jsonObject.get("re").getAsInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * @Description 推荐接口
	 */
	public String recommend(String getUrl) {
		// Uses a plain GET on the caller's URL and decodes with the VIP key string instead of the
		// default decoder. It returns the decoded text unparsed.
		String httpResult = ProtocolUtil.getOkHttp(getUrl);
		String decoderResult = ProtocolUtil.decoderJson(httpResult, "VIP_KEY_PLACEHOLDER");
		ULog.d(TAG, "recommend result = " + decoderResult);
		return decoderResult;
	}

	/**
	 * @Description 检查是否需要购买cloud
	 */
	public static String getCheckCloudBuy(String appName, String gid, String lang) {
		// The query value is built in three steps: the JSON object is encoded with the VIP key,
		// URL-encoded, and then appended after "?info=".
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appname", appName);
			jsonObject.put("gid", gid);
			jsonObject.put("lang", lang);
			// The fixed "browser" type is the only field this request adds over
			// getCongratulations.
			jsonObject.put("type", "browser");
			String keyString = jsonObject.toString();
			ULog.d(TAG, "getCheckCloudBuy json = " + keyString);
			String resultJsonBase = ProtocolUtil.encoderJson(keyString, "VIP_KEY_PLACEHOLDER");
			// The single-argument URLEncoder.encode uses the platform default charset, so
			// characters such as '+' and '/' in the encoded text become %2B and %2F.
			String encode = URLEncoder.encode(resultJsonBase);
			String url = CHECK_CLOUD_BUY + "?info=" + encode;
			ULog.d(TAG, "getCheckCloudBuy url = " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only when building the JSON throws. The caller then gets the bare page address
		// with no info parameter.
		return CHECK_CLOUD_BUY;
	}

	/**
	 * @Description 生成购买成功页地址
	 */
	public static String getCongratulations(String appName, String gid, String lang) {
		// Builds the same appname, gid and lang payload as getCheckCloudBuy, without the type
		// field, and points it at the success page.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appname", appName);
			jsonObject.put("gid", gid);
			jsonObject.put("lang", lang);
			String keyString = jsonObject.toString();
			ULog.d(TAG, "getCheckCloudBuy json = " + keyString);
			String resultJsonBase = ProtocolUtil.encoderJson(keyString, "VIP_KEY_PLACEHOLDER");
			String encode = URLEncoder.encode(resultJsonBase);
			String url = CONGRATULATIONS + "?info=" + encode;
			ULog.d(TAG, "getCheckCloudBuy url = " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return CONGRATULATIONS;
	}

	/**
	 * @Description 生成推荐页地址
	 */
	public static String getCloudRecommend(String appName) {
		// The payload carries only the app name and the number 2 under "os". It is encoded the
		// same way as the other page URLs.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appname", appName);
			jsonObject.put("os", 2);
			String keyString = jsonObject.toString();
			ULog.d(TAG, "getCheckCloudRecommend json = " + keyString);
			String resultJsonBase = ProtocolUtil.encoderJson(keyString, "VIP_KEY_PLACEHOLDER");
			String encode = URLEncoder.encode(resultJsonBase);
			String url = RECOMMEND_DOWNLOAD + "?info=" + encode;
			ULog.d(TAG, "getCheckCloudRecommend url = " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return RECOMMEND_DOWNLOAD;
	}

	/**
	 * @Description 解码播放参数
	 */
	public static String getEncordPlay(String keyString) {
		// The steps mirror the page-URL builders in reverse: the input is URL-decoded as UTF-8
		// first, then decoded with the VIP key. A literal '+' in the input therefore turns into a
		// space before decoding.
		String result = "";
		try {
			keyString = URLDecoder.decode(keyString, "utf-8");
			result = ProtocolUtil.decoderJson(keyString, "VIP_KEY_PLACEHOLDER");
			ULog.d(TAG, "getEncordPlay result = " + result);
			return result;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Returns "" only if UTF-8 is reported unsupported. A failure inside decoderJson is not
		// caught here.
		return result;
	}

	/**
	 * @Description 获取VIP信息
	 */
	public void getVIPInfo(ArrayList<BeanCollections.DeviceBean> dList) {
		// A null or empty list returns before any request, and sVIPList keeps its previous
		// contents.
		if (dList == null || dList.size() <= 0) {
			return;
		}
		ArrayList<String> gids = new ArrayList<>();
		for (int i = 0; i < dList.size(); i++) {
			// Device numbers containing a dot are left out, so [A1, x.y] sends only A1. If every
			// entry has a dot, an empty gids array is still posted.
			if (!dList.get(i).devno.contains(".")) {
				gids.add(dList.get(i).devno);
			}
		}
		VIPInfo vipInfo = new VIPInfo(gids);
		Gson gson = new Gson();
		// Gson writes only the gids field of the inner class, giving {"gids":["A1"]}.
		String json = gson.toJson(vipInfo);
		ULog.d(TAG, "getVIPInfo json = " + json);
		String encoderResult = ProtocolUtil.encoderJson(json, "VIP_KEY_PLACEHOLDER");
		String httpResult = ProtocolUtil.postOkHttp(GET_VIP_GID_INFO, encoderResult);
		String decoderResult = ProtocolUtil.decoderJson(httpResult, "VIP_KEY_PLACEHOLDER");
		ULog.d(TAG, "getVIPInfo decoderResult = " + decoderResult);
		// Gson returns null for an empty reply. That case is caught by the check below, so a
		// failed request simply leaves sVIPList as it was.
		BeanCollections.VIPInfos fromJson = gson.fromJson(decoderResult, BeanCollections.VIPInfos.class);
		if (fromJson != null) {
			// Only a "200" code with non-null data replaces the list. Any other code leaves the
			// old entries and posts no event.
			if ("200".equals(fromJson.getCode()) && fromJson.getData() != null) {
				// The clear and addAll are separate steps. Another thread reading sVIPList in
				// between can see it empty.
				sVIPList.clear();
				sVIPList.addAll(fromJson.getData());
				//回调通知刷新
				EventBus.getDefault().post(GET_VIP_STATUS_SUCCESS);
				ULog.d(TAG, "getVIPInfo sVIPList.size() = " + sVIPList.size());
			}
		}
	}

	/**
	 * Non-static inner class used only as the Gson shape of the VIP request body.
	 */
	class VIPInfo {
		ArrayList<String> gids;

		public VIPInfo(ArrayList<String> gids) {
			this.gids = gids;
		}
	}

	/**
	 * (广告奖励)
	 */
	public static String adReward(String gid, int action_flag) {
		// Returns "" when building the JSON throws. Otherwise it returns whatever decoderJson
		// gives back, without checking a result code.
		String decoderResult = "";
		JSONObject mObject = new JSONObject();
		try {
			mObject.put("gid", gid);
			mObject.put("action_flag", action_flag);
			String json = mObject.toString();
			ULog.d(TAG, "adReward json = " + json);
			String encoderResult = ProtocolUtil.encoderJson(json, "VIP_KEY_PLACEHOLDER");
			// These two lines go to LogToFile rather than ULog, so the encoded request and decoded
			// reply are kept in the log file.
			LogToFile.d(TAG, "adReward encoderResult = " + encoderResult);
			// Uses the reward-specific post call, not postOkHttp, and the same VIP key string on
			// both ends.
			String httpResult = ProtocolUtil.postOkHttpReward(REWARD, encoderResult);
			decoderResult = ProtocolUtil.decoderJson(httpResult, "VIP_KEY_PLACEHOLDER");
			LogToFile.d(TAG, "adReward decoderResult = " + decoderResult);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return decoderResult;
	}

	/**
	 * @Description 获取VIP信息
	 */
	public void getSingleVIPInfo(String gid, final String deviceName) {
		// Empty or null gid returns before any request.
		if (TextUtils.isEmpty(gid)) {
			return;
		}
		ArrayList<String> gids = new ArrayList<>();
		// A gid containing a dot is not added, but the request is still sent with an empty gids
		// array.
		if (!gid.contains(".")) {
			gids.add(gid);
		}
		VIPInfo vipInfo = new VIPInfo(gids);
		Gson gson = new Gson();
		String json = gson.toJson(vipInfo);
		ULog.d(TAG, "getVIPInfo json = " + json);
		String encoderResult = ProtocolUtil.encoderJson(json, "VIP_KEY_PLACEHOLDER");
		String httpResult = ProtocolUtil.postOkHttp(GET_VIP_GID_INFO, encoderResult);
		String decoderResult = ProtocolUtil.decoderJson(httpResult, "VIP_KEY_PLACEHOLDER");
		ULog.d(TAG, "getVIPInfo decoderResult = " + decoderResult);
		final BeanCollections.VIPInfos fromJson = gson.fromJson(decoderResult, BeanCollections.VIPInfos.class);
		if (fromJson != null) {
			if ("200".equals(fromJson.getCode()) && fromJson.getData() != null && fromJson.getData().size() > 0) {
				// Appends without clearing, so fetching the same gid twice leaves two entries for
				// it in sVIPList.
				sVIPList.addAll(fromJson.getData());
				ULog.d(TAG, "getVIPInfo sVIPList.size() = " + sVIPList.size());
				// The event posts on a ThreadPoolUtil thread after a 2 second pause, not on the
				// calling thread. Unlike getVIPInfo, the event is a VIPInfoBean object, not the
				// status string.
				ThreadPoolUtil.execute(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2*1000);
							// Only the first returned entry is sent. It is tagged with the
							// caller's device name so subscribers can show it; an interrupt during
							// the sleep skips the post.
							BeanCollections.VIPInfoBean infoBean = (BeanCollections.VIPInfoBean) fromJson.getData().get(0);
							infoBean.deviceName = deviceName;
							//回调通知刷新
							EventBus.getDefault().post(infoBean);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	/**
	 * @Title: login
	 * @Description: 登录接口
	 * @return：int
	 */
	public int login(BeanCollections.LoginBean rb, Context context) {
		try {
			// Overwrites the instance context with the one passed in, which later calls such as
			// login(String) will reuse.
			setContext(context);
			ArrayList<BeanCollections.FavoriteDeviceBean> flist = new ArrayList<BeanCollections.FavoriteDeviceBean>();
			ArrayList<BeanCollections.DeviceBean> dlist = new ArrayList<BeanCollections.DeviceBean>();
			// 使用gson来转换数据
			Gson gson = new Gson();
			String inputString = gson.toJson(rb);

			// 先加密
			String baseResult = ProtocolUtil.encoderJson(inputString);
			String httpResult = ProtocolUtil.postOkHttp(LOGIN_URL, baseResult);
			String decoderResult = ProtocolUtil.decoderJson(httpResult);
			// 解密返回结果
			ULog.e(TAG, "login response = " + decoderResult);
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(decoderResult);
			JsonObject jsonObject = element.getAsJsonObject();
			// 解析收藏列表
			if (jsonObject.get("clist").isJsonArray()) {
				JsonArray jarr = jsonObject.get("clist").getAsJsonArray();
				BeanCollections.FavoriteDeviceBean fb;
				if (jarr != null) {
					for (JsonElement e : jarr) {
						fb = gson.fromJson(e, BeanCollections.FavoriteDeviceBean.class);
						flist.add(fb);
						ULog.d(TAG, "favor desc = " + fb.description);
					}
				}
			}
			// 解析设备列表
			if (jsonObject.get("dlist").isJsonArray()) {
				BeanCollections.DeviceBean deviceB = null;
				JsonArray jsonArr = jsonObject.get("dlist").getAsJsonArray(); 
				if (jsonArr != null) {
					for (JsonElement e : jsonArr) {
						deviceB = gson.fromJson(e, BeanCollections.DeviceBean.class);
						dlist.add(deviceB);
					}
				}
			}
			// 返回数值
			int iRe = jsonObject.get("re").getAsInt();
			ULog.e(TAG, "login re = " + iRe);
			// Codes 1 and 5 both count as success. In order, the callback gets the full decoded
			// JSON, the listener gets devices and then favorites, and each device number is
			// registered with GlnkClient. On any other code the parsed lists are discarded.
			if (iRe == 1 || iRe == 5) {
				mLoginSuccess.loginSuccess(decoderResult);
				if (protocolListener != null) {
					protocolListener.onGetDeviceList(dlist);
					protocolListener.onGetFavoriteList(flist);
				}
				for (BeanCollections.DeviceBean deviceBean : dlist) {
					GlnkClient.getInstance().addGID(deviceBean.devno);
				}
			}
			return iRe;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * @Title: getDeviceList
	 * @Description: 获取设备列表
	 * @return：int
	 */
	public int getDeviceList(BeanCollections.LoginBean rb, Context context) {
		try {
			setContext(context);
			// 使用gson来转换数据
			Gson gson = new Gson();
			String inputString = gson.toJson(rb);

			// 先加密
			String baseResult = ProtocolUtil.encoderJson(inputString);
			// Uses the login endpoint again but only hands the raw reply to the LoginSuccess
			// callback. It does not notify the listener or register GIDs.
			String httpResult = ProtocolUtil.postOkHttp(LOGIN_URL, baseResult);
			// 返回为空时重试一次
			if(TextUtils.isEmpty(httpResult)){
				httpResult = ProtocolUtil.postOkHttp(LOGIN_URL, baseResult);
			}
			String decoderResult = ProtocolUtil.decoderJson(httpResult);
			// 解密返回结果
			ULog.e(TAG, "login response === " + decoderResult);

			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(decoderResult);
			JsonObject jsonObject = element.getAsJsonObject();
			ArrayList<BeanCollections.DeviceBean> dlist = new ArrayList<BeanCollections.DeviceBean>();
			// 返回数值
			int iRe = jsonObject.get("re").getAsInt();
			ULog.e(TAG, "login re = " + iRe);
			if (iRe == 1 || iRe == 5) {
				mLoginSuccess.loginSuccess(decoderResult);
			}
			return iRe;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	
	
	/**
	 * @Title: addDevice
	 * @Description: 添加设备
	 * @return：int
	 */
	public int addDevice(BeanCollections.AddDeviceBean rb) {  
		try {
			// Despite its name, this holds a single DeviceBean describing the added device.
			BeanCollections.DeviceBean dlist = new BeanCollections.DeviceBean();
			// 使用gson来转换数据
			Gson gson = new Gson();
			String inputString = gson.toJson(rb);
			// 编码
			String baseResult = ProtocolUtil.encoderJson(inputString);
			String httpResult = ProtocolUtil.postOkHttp(ADD_DEV_URL, baseResult);
			String decoderResult = ProtocolUtil.decoderJson(httpResult);
			// 解析结果
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(decoderResult);
			JsonObject jsonObject = element.getAsJsonObject();
			int iRe = jsonObject.get("re").getAsInt();
			// On success the bean combines the server-assigned devid and comid with the request
			// fields. If either id is missing, the method throws before the listener is called and
			// returns -1.
			if (iRe == 1) {
				String devid = jsonObject.get("devid").getAsString();
				dlist.comid = jsonObject.get("comid").getAsString();
				dlist.did = devid;
				dlist.chanums = rb.dchanums;
				dlist.devname = rb.dname;
				dlist.devno = rb.dev;
				dlist.devuser = rb.duser;
				dlist.devpwd = rb.dpwd;
				dlist.gidtype = rb.gidtype;
				dlist.pushflag = rb.pushflag;
				if (protocolListener != null) {
					protocolListener.onAddDeviceSucceed(dlist);
				}
				//添加GID
				ULog.v("add_device", "预连接，Gid = " + rb.dev);
				// The GID is registered with GlnkClient only after the listener has been told, and
				// only on re 1.
				GlnkClient.getInstance().addGID(rb.dev);
			}
			return iRe;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * @Title: editDevice
	 * @Description: 修改设备
	 * @return：int
	 */
	public int editDevice(BeanCollections.EditDeviceBean rb) {
		try {
			// 使用gson来转换数据
			Gson gson = new Gson();
			String inputString = gson.toJson(rb);
			// 编码
			String baseResult = ProtocolUtil.encoderJson(inputString);
			String httpResult = ProtocolUtil.postOkHttp(EDIT_DEV_URL, baseResult);

			String decoderResult = ProtocolUtil.decoderJson(httpResult);
			ULog.v(TAG, "decoderResult=====" + decoderResult);
			// 解析结果
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(decoderResult);
			JsonObject jsonObject = element.getAsJsonObject();
			// 解析编辑结果
			int iRe = jsonObject.get("re").getAsInt();
			// On success the bean is built entirely from the request fields, including did and
			// comid, because the reply is read only for "re".
			if (iRe == 1) {
				BeanCollections.DeviceBean dlist = new BeanCollections.DeviceBean();
				dlist.chaname = rb.chaname;
				dlist.chanums = rb.dchanums;
				dlist.devname = rb.dname;
				dlist.devno = rb.dev;
				dlist.devuser = rb.duser;
				dlist.devpwd = rb.dpwd;
				dlist.did = rb.did;
				dlist.comid = rb.comid;
				dlist.gidtype = rb.gidtype;
				dlist.pushflag = rb.pushflag;
				dlist.status = rb.status;
				if (protocolListener != null) {
					protocolListener.onEditDeviceSucceed(dlist);
				}
			}
			return iRe;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * 收藏通道
	 * @param rb
	 * @return
	 */
	public int collectionChannel(BeanCollections.CollectionChannel rb) {
		try {
			// 使用gson来转换数据
			Gson gson = new Gson();
			String inputString = gson.toJson(rb);
			String baseResult = ProtocolUtil.encoderJson(inputString);
			String httpResult = ProtocolUtil.postOkHttp(COLLECTION_CHANNEL_URL, baseResult);
			String decoderResult = ProtocolUtil.decoderJson(httpResult);
			LogUtil.v(TAG, "decoderResult=====" + decoderResult);
			// 解析返回结果
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(decoderResult);
			JsonObject jsonObject = element.getAsJsonObject();
			// 解析收藏返回结果
			int iRe = jsonObject.get("re").getAsInt();
			// The element is turned into text by string concatenation. A missing key gives the
			// string "null", and an array gives its JSON text, such as ["1","2"].
			String channels = jsonObject.get("channelList") + "";
			if (iRe == 1) {
				if (protocolListener != null) {
					protocolListener.onCollectionChannel(rb.devno, channels);
				}
			}
			return iRe;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 设置收藏包
	 * @param rb
	 * @return
	 */
	public int setCollectionPackage(BeanCollections.SetCollectionPackage rb) {
		try {
			// 使用gson来转换数据
			Gson gson = new Gson();
			String inputString = gson.toJson(rb);
			// Gson writes the field name jaldezoPackage1, and the key is renamed in the text
			// because package is a Java keyword. The replace works on the whole string, so a value
			// containing that word is changed too.
			if (inputString.contains("jaldezoPackage1")) {
				inputString = inputString.replace("jaldezoPackage1", "package");
			}
			ULog.d(TAG, "收藏包json ====" + inputString);
			String baseResult = ProtocolUtil.encoderJson(inputString);
			String httpResult = ProtocolUtil.postOkHttp(SET_COLLECTION_PACKAGE_URL, baseResult);
			String decoderResult = ProtocolUtil.decoderJson(httpResult);
			LogUtil.v(TAG, "decoderResult=====" + decoderResult);
			// 解析返回结果
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(decoderResult);
			JsonObject jsonObject = element.getAsJsonObject();
			// 解析收藏返回结果
			int iRe = jsonObject.get("re").getAsInt();
			return iRe;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}




	/**
	 * 获取收藏包
	 * @param ua
	 * @return
	 */
	public int getCollectionPackage(String ua) {
		try {
			JSONObject jsonObject = new JSONObject();
			// The request body is just {"ua": ua}.
			jsonObject.put("ua", ua);
			String inputString = jsonObject.toString();
			String baseResult = ProtocolUtil.encoderJson(inputString);

			String httpResult = ProtocolUtil.postOkHttp(GET_COLLECTION_PACKAGE_URL, baseResult);
			String decoderResult = ProtocolUtil.decoderJson(httpResult);
			ULog.d(TAG, "getCollectionPackage decoderResult = " + decoderResult);

			// 解析返回结果
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(decoderResult);
			JsonObject resultJsonBase = element.getAsJsonObject();
			// 解析收藏返回结果
			int iRe = resultJsonBase.get("re").getAsInt();
			if (iRe == 1) {
				// getAsJsonObject throws when packList is missing or not an object, giving -1.
				JsonElement packList = resultJsonBase.get("packList").getAsJsonObject();
				String packListStr = packList.toString();
				if (packList != null) {
					ArrayList<BeanCollections.CollectionPackage> collectionPackages = new ArrayList<>();
					// The Gson object is reparsed with org.json to walk its keys. Each top-level
					// key is one package whose value is an object of device entries plus a
					// packageName.
					JSONObject mobj = new JSONObject(packListStr);
					Iterator<?> iteratorPackList = mobj.keys();
					while (iteratorPackList.hasNext()) {
						List<BeanCollections.Devno> collectionPackage = new ArrayList<>();
						BeanCollections.CollectionPackage packList1 = new BeanCollections.CollectionPackage();
						Object nextPackList = iteratorPackList.next();
						packList1.jaldezoPackage = nextPackList.toString();
						String optStringPackList = mobj.optString(packList1.jaldezoPackage);
						// optString returns the inner object's JSON text, which is parsed again to
						// iterate its keys.
						JSONObject mobjPackList = new JSONObject(optStringPackList);
						Iterator<?> iterator = mobjPackList.keys();
						while (iterator.hasNext()) {
							Object nextSon = iterator.next();
							String sonStr = nextSon.toString();
							String sonString = mobjPackList.optString(sonStr);
							// 形如 ["1","2"] 的值为设备的通道列表
							if (sonString.contains("[\"") && sonString.contains("\"]")){
								BeanCollections.Devno devno = new BeanCollections.Devno();
								ArrayList<Integer> channel = new ArrayList<>();
								// For ["1","12"], removing quotes gives [1,12], the substring
								// gives "1,12", and the split yields channels 1 and 12. A
								// non-numeric entry throws and the whole call returns -1.
								String sonStringReplace = sonString.replace("\"", "");
								devno.devno = sonStr;
								String s = sonStringReplace.substring(1, sonStringReplace.length() - 1);
								if (!s.contains(",")){
									channel.add(Integer.parseInt(s));
								} else {
									String[] channelStrs = s.split(",");
									for (int i = 0; i < channelStrs.length; i++) {
										channel.add(Integer.parseInt(channelStrs[i]));
									}
								}
								devno.channel = channel;
								collectionPackage.add(devno);
							} else {
								// Any other non-list key except packageName is ignored.
								if (sonStr.equals("packageName")){
									packList1.packageName = sonString;
								}
							}
						}
						packList1.mDevnoList = collectionPackage;
						collectionPackages.add(packList1);
					}
					if (protocolListener != null) {
						protocolListener.onCollectionPackages(collectionPackages);
					}
				}
			} else if (iRe == 2) {
				ArrayList<BeanCollections.CollectionPackage> collectionPackages = new ArrayList<>();
				if (protocolListener != null) {
					protocolListener.onCollectionPackages(collectionPackages);
				}
			}
			return iRe;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}




	/**
	 * @Title: delDevice
	 * @Description: 删掉指定设备
	 * @return：int
	 */
	public int delDevice(String s, String dev) {
		// Starts at -1 and is reset to -1 on any exception. Unlike most methods here, the
		// exception is not printed.
		int re = -1;
		try {
			Gson gson = new Gson();

			// 生成JSON
			JsonObject jsonObj = new JsonObject();
			jsonObj.addProperty("ua", s);
			jsonObj.addProperty("devno", dev);
			jsonObj.addProperty("apns2_flag",1);
			String inputString = jsonObj.toString();

			// 编码并提交到服务器
			String baseResult = ProtocolUtil.encoderJson(inputString);
			String httpResult = ProtocolUtil.postOkHttp(DEL_DEV_URL, baseResult);
			String decoderResult = ProtocolUtil.decoderJson(httpResult);

			// 解析返回结果
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(decoderResult);
			JsonObject jo = element.getAsJsonObject();
			re = jo.get("re").getAsInt();
			// The listener gets the device number that was passed in, not anything read from the
			// reply.
			if(re ==1){
				if (protocolListener != null) {
					protocolListener.onDeleteDeviceSucceed(dev);
				}
			}
		} catch (Exception e) {
			re = -1;
		}
		return re;
	}

	/**
	 * @Title: getGlobalShow
	 * @Description: 得到全局展示列
	 * @return：int
	 */
	public int getGlobalShow() {
		try {
			// 使用gson来转换数据
			Gson gson = new Gson();
			// 生成JSON
			JsonObject jsonObj = new JsonObject();
			// Sends a fixed tid. The request carries no user data.
			jsonObj.addProperty("tid", "9999");
			String inputString = jsonObj.toString();
			ULog.d(TAG, "input json = " + inputString);
			// 编码并提交到服务器
			String baseResult = ProtocolUtil.encoderJson(inputString);
			String httpResult = ProtocolUtil.postOkHttp(GLOBAL_SHOW_URL, baseResult);
			String decoderResult = ProtocolUtil.decoderJson(httpResult);
			ULog.v(TAG, decoderResult);
			// 解析返回结果
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(decoderResult);
			JsonObject jsonObject = element.getAsJsonObject();

			// 解析列表
			int iRe = jsonObject.get("re").getAsInt();
			if (iRe == 1) {
				// "vlist" must be an array when re is 1, or the call throws and returns -1.
				JsonArray moduleArr = jsonObject.get("vlist").getAsJsonArray();
				Iterator<JsonElement> it = moduleArr.iterator();
				ArrayList<BeanCollections.GlobalShowBean> gb = new ArrayList<BeanCollections.GlobalShowBean>();
				while (it.hasNext()) {
					JsonElement e = (JsonElement) it.next();
					BeanCollections.GlobalShowBean globb = gson.fromJson(e,
							BeanCollections.GlobalShowBean.class);
					gb.add(globb);
					ULog.v(TAG, "bean.devname=" + globb.devname + " gid=" + globb.devno + " imageurl = " + globb.imgurl + " ");
				}
				if (protocolListener != null) {
					protocolListener.onGetGlobalShowList(gb); 
				}
			}
			return iRe;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * @Title: editSecurityQuestion
	 * @Description: 修改用户安全问题
	 * @return：int
	 */
	public int editSecurityQuestion(String ua, String up,
			String securityQu, String securityAn) {
		try {
			Gson gson = new Gson();
			// 生成JSON
			JsonObject jsonObj = new JsonObject();
			// Sends the new question and answer together with the account credentials. Only "re"
			// is read back.
			jsonObj.addProperty("ua", ua);
			jsonObj.addProperty("up", up);
			jsonObj.addProperty("securityQu", securityQu);
			jsonObj.addProperty("securityAn", securityAn);
			String inputString = jsonObj.toString();

			// 编码并提交到服务器
			String baseResult = ProtocolUtil.encoderJson(inputString);
			String httpResult = ProtocolUtil.postOkHttp(EDIT_SECURITY_QUESTION, baseResult);
			String decoderResult = ProtocolUtil.decoderJson(httpResult);
			// 解析返回结果
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(decoderResult);
			JsonObject jo = element.getAsJsonObject();
			return jo.get("re").getAsInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * @Title: editAccount
	 * @Description: 修改账号
	 * @return：int
	 */
	public int editAccount(String ua, String up0, String up) {
		try {
			Gson gson = new Gson();

			// 生成JSON
			JsonObject jsonObj = new JsonObject();
			jsonObj.addProperty("ua", ua);
			jsonObj.addProperty("userpwd0", up0);
			jsonObj.addProperty("userpwd", up);
			String inputString = jsonObj.toString();

			// 编码并提交到服务器
			String baseResult = ProtocolUtil.encoderJson(inputString);
			String httpResult = ProtocolUtil.postOkHttp(EDIT_USER_URL, baseResult);
			String decoderResult = ProtocolUtil.decoderJson(httpResult);
			// 解析返回结果
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(decoderResult);
			JsonObject jo = element.getAsJsonObject();
			int re = jo.get("re").getAsInt();
			// Override to 5 happens only after the reply has parsed and contained "re". Any
			// earlier throw has already returned -1.
			if (httpResult.equals(""))
				re = 5;
			return re;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * @Title: fetchPwdByEmail
	 * @Description: 通过Email获取密码
	 * @return：int
	 */
	public int fetchPwdByEmail(String s) {
		int re = -1;
		try {
			// 生成JSON
			JsonObject jsonObj = new JsonObject();
			jsonObj.addProperty("ua",s);
			String inputString = jsonObj.toString();

			// 编码
			String baseResult = ProtocolUtil.encoderJson(inputString);
			// 提交并解析返回结果
			String httpResult = ProtocolUtil.post(GET_PWD_FROM_EMAIL_URL, baseResult);
			String decoderResult = ProtocolUtil.decoderJson(httpResult);
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(decoderResult);
			JsonObject jo = element.getAsJsonObject();
			re = jo.get("re").getAsInt();
		} catch (Exception e) {
			re = -1;
			e.printStackTrace();
		}
		return re;
	}

	/**
	 * @Title: fetchPwdByPhone
	 * @Description: 通过手机获取密码
	 * @return：int
	 */
	public int fetchPwdByPhone(String s, StringBuilder sb) {
		int re = -1;
		try {
			// 生成JSON
			JsonObject jsonObj = new JsonObject();
			jsonObj.addProperty("ua",s);
			String inputString = jsonObj.toString();

			// 编码
			String baseResult = ProtocolUtil.encoderJson(inputString);
			// 提交并解析返回结果
			String httpResult = ProtocolUtil.post(GET_PWD_FROM_PHONE_URL, baseResult);
			String decoderResult = ProtocolUtil.decoderJson(httpResult);
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(decoderResult);
			JsonObject jo = element.getAsJsonObject();
			re = jo.get("re").getAsInt();
			// The "up" value is appended to the caller's builder whenever present, whatever re is.
			// Existing builder content is kept.
			if (jo.has("up"))
				sb.append(jo.get("up").getAsString());
		} catch (Exception e) {
			re = -1;
			e.printStackTrace();
		}
		return re;
	}

	/**
	 * @Description: 得到用户安全问题
	 * @param : 参数
	 * @return：错误号
	 */
	public int fetchPwdByQuestion(String s, StringBuilder question) {
		int re = -1;
		try {
			// 生成JSON
			JsonObject jsonObj = new JsonObject();
			jsonObj.addProperty("ua",s);
			String inputString = jsonObj.toString();

			// 编码
			String baseResult = ProtocolUtil.encoderJson(inputString);
			// 提交并解析返回结果
			String httpResult = ProtocolUtil.post(GET_SECURITY_QUESTION, baseResult);
			String decoderResult = ProtocolUtil.decoderJson(httpResult);
			ULog.v(TAG, "decoderResult=" + decoderResult);
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(decoderResult);
			JsonObject jo = element.getAsJsonObject();
			re = jo.get("re").getAsInt();
			ULog.v(TAG, "re" + re);
			// Only re 1 reads info.securityQu. A missing info object or question then throws and
			// turns re into -1.
			if (re == 1) {
				JsonObject info = jo.get("info").getAsJsonObject();
				String securityQu = info.get("securityQu").getAsString();
				ULog.v(TAG, "question" + securityQu);
				question.append(securityQu);
			}
		} catch (Exception e) {
			re = -1;
			e.printStackTrace();
		}
		return re;
	}

	/**
	 * @Description: 得到用户安全问题答案
	 * @param : 参数
	 * @return：错误号
	 */
	public int fetchAnswerByQuestion(String s, String an, StringBuilder question) {
		int re = -1;
		try {
			// 生成JSON
			JsonObject jsonObj = new JsonObject();
			jsonObj.addProperty("ua",s);
			jsonObj.addProperty("securityAn", an);
			String inputString = jsonObj.toString();
			
			// 编码
			String baseResult = ProtocolUtil.encoderJson(inputString);
			// 提交返回结果
			String httpResult = ProtocolUtil.post(GET_SECURITY_QUESTION_ANSWER, baseResult);
			String decoderResult = ProtocolUtil.decoderJson(httpResult);
			// 解析返回结果
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(decoderResult);
			JsonObject jo = element.getAsJsonObject();
			re = jo.get("re").getAsInt();
			// 判断用户是否可用
			if (httpResult.equals(""))
				re = 5;
			// The "up" value is appended to the caller's builder, as in fetchPwdByPhone.
			if (jo.has("up"))
				question.append(jo.get("up").getAsString());
		} catch (Exception e) {
			re = -1;
			e.printStackTrace();
		}
		return re;
	}

	/**
	 * @Description: 添加收藏
	 * @param : 参数
	 * @return：错误号
	 */
	public int favoriteDevice(String s, BeanCollections.FavoriteDeviceBean favoDevBean) {
		try {
			// 生成JSON字符串
			JsonObject jsobObj = new JsonObject();
			jsobObj.addProperty("devid", favoDevBean.rid);
			jsobObj.addProperty("dev", favoDevBean.devno);
			jsobObj.addProperty("dtype", favoDevBean.dtype);
			jsobObj.addProperty("cname",favoDevBean.cname);
			jsobObj.addProperty("chaname", favoDevBean.chaname);
			String jsonString = jsobObj.toString();

			// 生成JSON
			JsonObject jsonObj = new JsonObject();
			jsonObj.addProperty("ua",s);
			// clist is added as a string property, so the array is sent as escaped text inside
			// quotes, e.g. "clist":"[{\"devid\":...}]". It is not sent as a nested JSON array.
			jsonObj.addProperty("clist", "[" + jsonString + "]");
			String favoriteString = jsonObj.toString();
			ULog.v(TAG, "favoriteString=" + favoriteString);

			// 加密,上传至服务器
			String baseResult = ProtocolUtil.encoderJson(favoriteString);
			// 提交返回结果
			String httpResult = ProtocolUtil.postOkHttp(ADD_FAVORITE_URL, baseResult);
			String decoderResult = ProtocolUtil.decoderJson(httpResult);
			ULog.v(TAG, "decoderResult=" + decoderResult);
			// 解析返回结果
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(decoderResult);
			JsonObject jo = element.getAsJsonObject();
			return jo.get("re").getAsInt();
		} catch (Exception e) {
			// Failures are logged by message only and give -1.
			ULog.v(TAG, "err=" + e.getMessage());
		}
		return -1;
	}

	/**
	 * @Description: 取消收藏
	 * @param : 参数
	 * @return：错误号
	 */
	public int cancelFavorite(String s, BeanCollections.FavoriteDeviceBean bean) {
		try {
			// 生成JSON
			JsonObject jsonObj = new JsonObject();
			// Identifies the favorite by rid, devno and dtype. cname and chaname are not sent,
			// unlike favoriteDevice.
			jsonObj.addProperty("ua", s);
			jsonObj.addProperty("devid", bean.rid);
			jsonObj.addProperty("dev", bean.devno);
			jsonObj.addProperty("dtype", bean.dtype);
			String inputString = jsonObj.toString();

			// 加密,上传至服务器
			String baseResult = ProtocolUtil.encoderJson(inputString);
			// 提交返回结果
			String httpResult = ProtocolUtil.postOkHttp(DEL_FAVORITE_URL, baseResult);
			String decoderResult = ProtocolUtil.decoderJson(httpResult);
			// 解析返回结果
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(decoderResult);
			JsonObject jo = element.getAsJsonObject();

			return jo.get("re").getAsInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * @Description: 退出登录
	 * @param : 参数
	 * @return：错误号
	 */
	public int exit(String s) {
		ULog.v(TAG, "on exit ua=" + s);
		try {
			// The listener's onExit runs before the request is sent, so local cleanup happens even
			// if the logout request then fails.
			if (protocolListener != null) {
				ULog.v(TAG, "清除已存在的push地址");
				protocolListener.onExit();
			}
			// 生成JSON
			JsonObject jsonObj = new JsonObject();
			jsonObj.addProperty("ua", s);
			jsonObj.addProperty("apns2_flag",1);
			String inputString = jsonObj.toString();

			// 加密,上传至服务器
			String baseResult = ProtocolUtil.encoderJson(inputString);
			// 提交返回结果
			String httpResult = ProtocolUtil.postOkHttp(EXIT_URL, baseResult);
			String decoderResult = ProtocolUtil.decoderJson(httpResult);
			// 解析返回结果
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(decoderResult);
			JsonObject jo = element.getAsJsonObject();

			return jo.get("re").getAsInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * @Description: 取消上次登录信息
	 * @param : 参数
	 * @return：错误号
	 */
	public int cancelOldInfo(String token) { 
		try {
			// 生成JSON
			JsonObject jsonObj = new JsonObject();
			// Identified only by the push token, with no account name.
			jsonObj.addProperty("token", token);
			jsonObj.addProperty("apns2_flag",1);
			String inputString = jsonObj.toString();

			// 加密,上传至服务器
			String baseResult = ProtocolUtil.encoderJson(inputString);
			// 提交返回结果
			String httpResult = ProtocolUtil.postOkHttp(CANCEL_AFTER_FIRST_LOGIN_URL, baseResult);
			String decoderResult = ProtocolUtil.decoderJson(httpResult);
			// 解析返回结果
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(decoderResult);
			JsonObject jo = element.getAsJsonObject();

			return jo.get("re").getAsInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * @Title: isUserOnline
	 * @Description: 判断用户是否在线
	 * @return:int
	 */
	public int isUserOnline(String s, String stoken) {
		try {
			// 生成JSON
			JsonObject jsonObj = new JsonObject();
			// Sends the session token together with the account. The result code is returned
			// unchanged.
			jsonObj.addProperty("stoken",stoken);
			jsonObj.addProperty("ua", s);
			String inputString = jsonObj.toString();

			// 加密,上传至服务器
			String baseResult = ProtocolUtil.encoderJson(inputString);
			// 提交返回结果
			String httpResult = ProtocolUtil.postOkHttp(CHECK_USER_ONLINE_URL, baseResult);
			String decoderResult = ProtocolUtil.decoderJson(httpResult);
			// 解析返回结果
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(decoderResult);
			JsonObject jo = element.getAsJsonObject();
			return jo.get("re").getAsInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * @Description: 获取验证码
	 * @param : s为邮箱或者手机号
	 * @return：错误号
	 */
	public int getValidateCode(String s, String lang, StringBuilder sb) {
		try {
			// 生成json
			JsonObject jsonObj = new JsonObject();
			jsonObj.addProperty("ua", s);
			jsonObj.addProperty("plang",lang);
			String inputString = jsonObj.toString();

			// 编码
			String baseResult = ProtocolUtil.encoderJson(inputString);

			// Uses postInThread instead of postOkHttp.
			String httpResult = ProtocolUtil.postInThread(GET_VALIDATE_CODE_URL, baseResult);
			String decoderResult = ProtocolUtil.decoderJson(httpResult);
			ULog.v(TAG, "email result  = " + decoderResult);
			JsonElement isJson = new JsonParser().parse(decoderResult);
			// A reply that parses to anything other than an object returns -1.
			if (isJson.isJsonObject()) {
				JsonObject jo = isJson.getAsJsonObject();
				int re = jo.get("re").getAsInt();
				// "code" must be present or the call throws and returns -1, even if "re" was read.
				// The code is appended to the caller's builder.
				String code = jo.get("code").getAsString();
				sb.append(code);
				ULog.v(TAG, "email getvalidcode  = " + sb.toString());
				return re;
			}
		} catch (Exception e) {
			ULog.v(TAG, "getvalidcode err = " + e.getMessage());
		}
		return -1;
	}

	/**
	 * @Description: 报警推送
	 * @return：错误号
	 */
	public int alarmSetting(String ua, String pem, ArrayList<BeanCollections.DeviceBean> deviceList) {
		// A null or empty device list returns 6 without contacting the server.
		if (deviceList == null || deviceList.size() == 0)
			return 6;
		try {
			// 生成json
			JsonObject jsonObj = new JsonObject();
			jsonObj.addProperty("ua",ua);
			jsonObj.addProperty("pem",pem);
			jsonObj.addProperty("apns2_flag",1);

			JsonArray dlist = new JsonArray();
			JsonObject dObj;
			for (int i = 0; i < deviceList.size(); i++) {
				dObj = new JsonObject();
				dObj.addProperty("comid", deviceList.get(i).comid);
				dObj.addProperty("devno", deviceList.get(i).devno);
				dObj.addProperty("devname", deviceList.get(i).devname);
				// Each device's pushflag is sent under the key "flag".
				dObj.addProperty("flag", deviceList.get(i).pushflag);
				dObj.toString();
				dlist.add(dObj);
			}
			String str = dlist.toString();
			ULog.v(TAG, "str = " + str);
			JsonParser parser = new JsonParser();
			// Unlike favoriteDevice, the device list is attached as a real JSON array, not as
			// text.
			jsonObj.add("dlist", dlist);
			String inputString = jsonObj.toString();
			// 加密,上传至服务器
			String baseResult = ProtocolUtil.encoderJson(inputString);
			// 提交返回结果
			String httpResult = ProtocolUtil.postOkHttp(ALARM_SETTING_URL, baseResult);
			String decoderResult = ProtocolUtil.decoderJson(httpResult);
			ULog.v(TAG, "decoderResult = " + decoderResult);
			JsonElement isJson = parser.parse(decoderResult);
			// A non-object reply returns -1.
			if (isJson.isJsonObject()) {
				JsonObject jsonobject = isJson.getAsJsonObject();
				int re = jsonobject.get("re").getAsInt();
				return re;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Implemented by the caller and set with setLoginSuccess. It receives the whole decoded login
	 * reply after a re of 1 or 5.
	 */
	public interface LoginSuccess {

		 /**
		 * 参数为解密之后的json登录返回值信息
		 */
		void loginSuccess(String response);
	}

	/**
	 * 设备状态
	 *
	 */
	public static class DeviceStatus {
		/**
		 * gid 设备联网码
		 */
		public String gid;
		/**
		 * 设备状态
		 */
		public int status;

		/**
		 * The constructor's devno argument is stored in the gid field.
		 */
		public DeviceStatus(String devno, int status) {
			this.gid = devno;
			this.status = status;
		}
	}
	/**
	 * LBS分配推送服务和端口
	 *
	 */
	public static class LBSAddressQuery {
		/**
		 * 分配到推送服务器的IP
		 */
		public String pushSever;
		/**
		 * 分配到推送服务器对应ip的port
		 */
		public int pushPort;

		/**
		 * The port argument is stored in pushPort.
		 */
		public LBSAddressQuery(String pushSever, int port) {
			this.pushSever = pushSever;
			this.pushPort = port;
		}
	}
}
