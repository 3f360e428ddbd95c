/*
 * Shows either a login form or a logged-in panel, chosen by whether AppPresenter.loginInstance is
 * set, and drives account login, built-in (native) login and logout from it. Cloud login runs on
 * the thread pool and hands its result back through mHandler1, where credentials are saved,
 * "Login_Success" is posted on EventBus and a recent-play list is sent for playback. Native login
 * rebuilds the shared collection lists from JSON kept in the "Settings" preferences. EventBus
 * handlers react to registration, password-change and login events; they are registered in
 * onCreateView and unregistered in onDestroyView, so they only fire while a view exists.
 */
package com.jaldezo.monitor.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.FindPwdActivity;
import com.jaldezo.monitor.activity.ReQuestionActivity;
import com.jaldezo.monitor.activity.RegisterActivity;
import com.jaldezo.monitor.activity.UpdatePasswordActivity;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.db.DBDiviceInfoBean;
import com.jaldezo.monitorpresenter.db.LocalLastPlay;
import com.jaldezo.monitorpresenter.db.PwdLastPlay;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Listens to its own buttons and is handed to ProtocolInteractive as the LoginSuccess callback
 * before each login, so loginSuccess stores the device data that login returns.
 */
public class FragmentCloud extends FragmentWithListener implements
		View.OnClickListener, ProtocolInteractive.LoginSuccess {

	private static final String TAG = "FragmentCloud";
	EditText ce_ezviz_login_account;
	EditText ce_ezviz_login_pwd;
	Button btn_ezviz_login_login;
	LinearLayout ll_ezviz_login_reg;
	Button btn_native_login_login;
	TextView tv_ezviz_login_forget;
	/**
	 * Holds the login form; shown only while no login instance exists.
	 */
	private RelativeLayout rl_login_first;
	/**
	 * Holds the logged-in panel; setLoginLayout always makes exactly one of the two panels
	 * visible.
	 */
	private RelativeLayout rl_login_second;
	private LinearLayout password_updatepwd;//修改密码
	private LinearLayout password_requestion;//密保改密码
	Button bt_exit;
	/**
	 * Stays null until onCreateView runs; onHiddenChanged checks it so it never touches views that
	 * do not exist yet.
	 */
	private View rootView;//缓存Fragment view
	/**
	 * Blocks a second login while one is running; only the result runnable posted at the end of
	 * the login task sets it back to false.
	 */
	private boolean isLogin = false;
	/**
	 * Waiting dialog shown while login or logout runs; the main-thread result runnables and the
	 * "Login_Success"/"Login_Failure" events dismiss it.
	 */
	private DialogUtil mPdWait;
	/**
	 * Kept from onAttach so the login result runnable can send its broadcast.
	 */
	private Context mContext;
	/** 用户名 */
	private String savedName;
	/** 密码 */
	private String savedPwd;
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that builds the
	 * fragment; worker threads post their UI updates through it.
	 */
	private Handler mHandler1 = new Handler();
	/**
	 * Written by the login worker and read in the runnable it posts; -1 is turned into 0 before it
	 * is used as an array index.
	 */
	private int loginResult = -1;
	/**
	 * Kept so logout can see whether an earlier exit thread is still alive.
	 */
	private Thread exitThread  = null;
	private int exitResult = -1;
	private Handler mHandler = new Handler();
	/**
	 * Cleared by a successful logout and set again when a registration is confirmed; login saves
	 * it under "autoSave" after success.
	 */
	private Boolean autoSave=true;


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The context stays valid only while attached; mContext is used later for the
		// alarm-setting broadcast.
		this.mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// A new view is inflated on each call, and the saved "user" and "pwd" from "Settings" are
		// copied into the two fields.
		rootView = inflater.inflate(R.layout.fragment_login, container, false);
		ce_ezviz_login_account = (EditText) rootView
				.findViewById(R.id.ce_ezviz_login_account);
		ce_ezviz_login_pwd = (EditText) rootView
				.findViewById(R.id.ce_ezviz_login_pwd);
		btn_ezviz_login_login = (Button) rootView
				.findViewById(R.id.btn_ezviz_login_login);
		btn_native_login_login = (Button) rootView
				.findViewById(R.id.btn_native_login_login);
		ll_ezviz_login_reg = (LinearLayout) rootView
				.findViewById(R.id.ll_ezviz_login_reg);
		tv_ezviz_login_forget = (TextView) rootView
				.findViewById(R.id.tv_ezviz_login_forget);
		rl_login_first = (RelativeLayout) rootView
				.findViewById(R.id.rl_login_first);
		rl_login_second = (RelativeLayout) rootView
				.findViewById(R.id.rl_login_second);
		password_updatepwd = rootView.findViewById(R.id.password_updatepwd);
		password_requestion = rootView.findViewById(R.id.password_requestion);
		bt_exit = (Button) rootView
				.findViewById(R.id.bt_exit);
		btn_ezviz_login_login.setOnClickListener(this);
		ll_ezviz_login_reg.setOnClickListener(this);
		btn_native_login_login.setOnClickListener(this);
		tv_ezviz_login_forget.setOnClickListener(this);
		password_updatepwd.setOnClickListener(this);
		password_requestion.setOnClickListener(this);
		bt_exit.setOnClickListener(this);
		AppPreferences setPreferences = AppPreferences.getPreferences(getActivity(), "Settings");
		savedName = setPreferences.getStringPreferences("user", "");
		savedPwd = setPreferences.getStringPreferences("pwd", "");

		ce_ezviz_login_account.setText(savedName);
		ce_ezviz_login_pwd.setText(savedPwd);
		mPdWait = new DialogUtil(getActivity());
		// Paired with the unregister in onDestroyView, so each created view registers once.
		EventBus.getDefault().register(this);
		// A login instance that already exists, for example after the view is recreated, goes
		// straight to the logged-in panel.
		if (AppPresenter.loginInstance != null) {
			setLoginLayout(true);
		} else {
			setLoginLayout(false);
		}
		//处理login dialog显示
		  if(setPreferences.getLoginState() == 2){
                // Login state 2 reopens the waiting dialog, which the "Login_Success" or
                // "Login_Failure" string event later dismisses.
                mPdWait.showDialog();
          }
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * true shows the logged-in panel and hides the form; false does the opposite.
	 */
	private void setLoginLayout(boolean b) {
		if (b) {
			rl_login_first.setVisibility(View.GONE);
			rl_login_second.setVisibility(View.VISIBLE);
		} else {
			rl_login_first.setVisibility(View.VISIBLE);
			rl_login_second.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posts PlayInfoMessage codes 2 and then 3, in that order, to the default bus; login and
	 * logout both call this before they change the account.
	 */
	private void closeLiveAndBack() {
		EventBus eventBus = EventBus.getDefault();
		eventBus.post(new PlayInfoMessage(2));
		eventBus.post(new PlayInfoMessage(3));
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if(!hidden && rootView != null){

			if (AppPresenter.loginInstance != null) {
				setLoginLayout(true);
			} else {
				setLoginLayout(false);
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Each case opens a screen or starts an action; the update-password and security-question
		// cases pass the trimmed field texts as "savedName" and "savedPwd".
		case R.id.tv_ezviz_login_forget:
			Intent intent = new Intent(getActivity(), FindPwdActivity.class);
			startActivity(intent);
			break;
		// Native login needs no network login: it hides the keyboard, switches MainActivity to
		// live view, saves login state 1 and then rebuilds the shared collection lists.
		case R.id.btn_native_login_login:

			//关闭键盘
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			View localView = getActivity().getCurrentFocus();
			if (localView != null){
				imm.hideSoftInputFromWindow(localView.getWindowToken(), 0);
			}
			((MainActivity) getActivity()).switchLiveShow();

			AppPreferences setPreferences1 = AppPreferences.getPreferences(getActivity(), "Settings");
			if (setPreferences1 != null) {
				setPreferences1.saveLoginState(1);
			}

			// Keeps only the devices that appear both in the native device list and in the local
			// recent-play table, matched by devno equal to gid. A device with two recent-play rows
			// adds two entries, one per row with its own channel.
			final ArrayList<DeviceInfo> selectedChildren = new ArrayList<>();
			List<LocalLastPlay> loadAll = AppPresenter.getDaoSession().getLocalLastPlayDao().loadAll();
			ArrayList<BeanCollections.DeviceBean> nativeDeviceList = MonitorApp.mBeanCollections.nativeDeviceList;
			if (nativeDeviceList != null && nativeDeviceList.size() > 0 && loadAll != null && loadAll.size() > 0) {
				for (BeanCollections.DeviceBean deviceBean:nativeDeviceList) {
					for (LocalLastPlay pwdLastPlay:loadAll) {
						//只能显示最近播放和本地设备的交集
						if (deviceBean.devno.equals(pwdLastPlay.getGid())) {
							selectedChildren.add(new DeviceInfo(deviceBean.devno, deviceBean.devname,
									deviceBean.devuser, deviceBean.devpwd, pwdLastPlay.getChannel(),
									pwdLastPlay.getChannelName(), deviceBean.gidtype, Integer.valueOf(deviceBean.chanums),deviceBean.status));
						}
					}
				}
			}
			// Playback starts only when the "autoPlay" preference is true. After one second the
			// list is posted with type 1 and a window count from getChannelNum, so 3 entries give
			// 2.
			boolean autoPlay = setPreferences1.getBooleanPreferences("autoPlay", false);

			if (autoPlay) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ULog.d(TAG, "run selectedChildren.size() = " + selectedChildren.size());
						EventBus.getDefault().post(new PlayInfoMessage(selectedChildren, 1, getChannelNum(selectedChildren.size())));
					}
				}, 1000);
			}

			//获取增值服务的VIP信息
			ThreadPoolUtil.execute(new Runnable() {
									   @Override
									   public void run() {
										   // The VIP lookup runs on a pool thread and is given the
										   // native device list, not the cloud dlist.
										   ProtocolInteractive.getInstance().getVIPInfo(AppPresenter.BeanCollections.nativeDeviceList);
									   }
								   }
			);


			//读取内置账号收藏信息
			AppPreferences setPreferences = AppPreferences.getPreferences(this.getContext(), "Settings");
			// Collections for the native account are rebuilt from two JSON strings held by
			// AppPreferences.
			if (setPreferences == null) {
				return;
			}
			// Each NCChannel entry is copied into a NativeCollectionChannel. An empty string
			// installs an empty list so older entries do not remain, while a JsonSyntaxException
			// leaves the previous shared list in place.
			String collection_channel = setPreferences.getNativeCollectionChannel();
			if (!TextUtils.isEmpty(collection_channel)) {
				try {
					ArrayList<BeanCollections.NativeCollectionChannel> mNativeCollectionChannelArrayList = new ArrayList<>();
					NCChannel mNCChannel = new Gson().fromJson(collection_channel, NCChannel.class);
					for (int i = 0; i < mNCChannel.getMList().size(); i++) {
						BeanCollections.NativeCollectionChannel mNativeCollectionChannel = new BeanCollections.NativeCollectionChannel();
						mNativeCollectionChannel.devno = mNCChannel.getMList().get(i).getDevno();
						mNativeCollectionChannel.channelList = mNCChannel.getMList().get(i).getChannelList();
						mNativeCollectionChannelArrayList.add(mNativeCollectionChannel);
					}
					AppPresenter.BeanCollections.mNativeCollectionChannelArrayList = mNativeCollectionChannelArrayList;
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			} else {
				ArrayList<BeanCollections.NativeCollectionChannel> mNativeCollectionChannelArrayList = new ArrayList<>();
				AppPresenter.BeanCollections.mNativeCollectionChannelArrayList = mNativeCollectionChannelArrayList;
			}

			// Packages are copied two levels deep, package then device. For each device only devno
			// and channel are carried over into Devno.
			String service_collection_package = setPreferences.getNativeCollectionPackage();
			if (!TextUtils.isEmpty(service_collection_package)) {
				try {
					ArrayList<BeanCollections.CollectionPackage> mCollectionPackageArrayList = new ArrayList<>();
					NCPackage mNCPackage = new Gson().fromJson(service_collection_package, NCPackage.class);
					for (int i = 0; i < mNCPackage.getMList().size(); i++) {
						BeanCollections.CollectionPackage mCollectionPackage = new BeanCollections.CollectionPackage();
						mCollectionPackage.packageName = mNCPackage.getMList().get(i).getPackageName();
						ArrayList<BeanCollections.Devno> mDevnoList = new ArrayList<>();
						for (int j = 0; j < mNCPackage.getMList().get(i).getMDevnoList().size(); j++) {
							BeanCollections.Devno mDevno = new BeanCollections.Devno();
							mDevno.devno = mNCPackage.getMList().get(i).getMDevnoList().get(j).getDevno();
							mDevno.channel = mNCPackage.getMList().get(i).getMDevnoList().get(j).getChannel();
							mDevnoList.add(mDevno);
						}
						mCollectionPackage.mDevnoList = mDevnoList;
						mCollectionPackageArrayList.add(mCollectionPackage);
					}
					AppPresenter.BeanCollections.mCollectionPackageArrayList = mCollectionPackageArrayList;
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			} else {
				ArrayList<BeanCollections.CollectionPackage> mCollectionPackageArrayList = new ArrayList<>();
				AppPresenter.BeanCollections.mCollectionPackageArrayList = mCollectionPackageArrayList;
			}

			break;
		case R.id.btn_ezviz_login_login:
			// Checks the account field and starts the cloud login.
			validInputTryLogin();
			break;
		case R.id.ll_ezviz_login_reg:
			intent = new Intent(getActivity(), RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_exit:
			// Signs out of the cloud account on a separate thread.
			logout();
			break;
		case R.id.password_updatepwd://修改密码
			Intent mIntent2 = new Intent();
			mIntent2.setClass(getActivity(), UpdatePasswordActivity.class);
			Bundle mBundle2 = new Bundle();
			mBundle2.putString("savedName", ce_ezviz_login_account.getText().toString().trim());
			mBundle2.putString("savedPwd", ce_ezviz_login_pwd.getText().toString().trim());
			mIntent2.putExtras(mBundle2);
			startActivity(mIntent2);
			break;
		case R.id.password_requestion://密保改密码
			Intent mIntent3 = new Intent();
			mIntent3.setClass(getActivity(), ReQuestionActivity.class);
			Bundle mBundle3 = new Bundle();
			mBundle3.putString("savedName", ce_ezviz_login_account.getText().toString().trim());
			mBundle3.putString("savedPwd", ce_ezviz_login_pwd.getText().toString().trim());
			mIntent3.putExtras(mBundle3);
			startActivity(mIntent3);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs at most one exit thread at a time: while the previous one is alive, further clicks
	 * return at once.
	 */
	private void logout() {
		//防止多次点击
		if(exitThread != null && exitThread.isAlive()){
			return;
		}
		closeLiveAndBack();
		LogUtil.v("FreecamPro", "begin to updateQuestion");
		exitThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The exit call is given the ua field of the login instance, which login fills
				// with the account name.
				String sessionID = "";
				// With no login instance nothing is sent; only the waiting dialog is dismissed.
				if (AppPresenter.loginInstance == null) {
					mHandler1.post(new Runnable() {
						@Override
						public void run() {
							mPdWait.dismiss();
						}
					});
					return;
				}
				sessionID = AppPresenter.loginInstance.ua;
				exitResult = ProtocolInteractive.getInstance().exit(sessionID);
				mHandler1.post(new Runnable() {
					@Override
					public void run() {
						mPdWait.dismiss();
						LogUtil.v("FreecamPro", "exitResult=" + exitResult);
						// A result left at -1 counts as 0, and only 1 counts as a successful
						// logout.
						if (exitResult == -1) {
							exitResult = 0;
						}
						// On success the login instance, the cloud device list, both stored device
						// tables and the saved user and password are cleared. "logout_Success" is
						// then posted so other subscribers can react.
						if (exitResult == 1) {
							setLoginLayout(false);
							AppPresenter.loginInstance = null;
							MonitorApp.mBeanCollections.dlist = null;
							//改变注销
							EventBus.getDefault().post("logout_Success");
							AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().deleteAll();
							AppPresenter.getDaoSession().getPwdLastPlayDao().deleteAll();
							ce_ezviz_login_pwd.setText("");
							AppPreferences setPreferences = AppPreferences.getPreferences(getActivity(), "Settings");
							// Set to false here, and that value is written under "autoSave" the
							// next time a login succeeds.
							autoSave=false;
							if (setPreferences != null) {
								setPreferences.saveStringPreferences("user","");
								setPreferences.saveStringPreferences("pwd","");
							}
							AppPresenter.showMessage(com.common.gooclient.R.string.kSucceed);
						} else {
							AppPresenter.showMessage(com.common.gooclient.R.string.kFail);
						}
					}
				});
			}
		});
		exitThread.start();
		// The dialog is shown after the thread starts. Its dismiss goes through mHandler1, so when
		// that handler is on the calling thread the dismiss runs only after this method returns.
		mPdWait.showDialog();
	}


	/**
	 * Only the account is checked here: an empty account shows a message and stops, but an empty
	 * password is still sent.
	 */
	private void validInputTryLogin() {
		String useraccount = ce_ezviz_login_account.getText().toString().trim();
		if (useraccount.length() < 1) {
			AppPresenter.showMessage(com.common.gooclient.R.string.NewLoginInputUserName);
			return;
		}
		String password = ce_ezviz_login_pwd.getText().toString().trim();
		ProtocolInteractive.getInstance().setLoginSuccess(FragmentCloud.this);
		login(useraccount, password,autoSave);
	}


	/* 接收注册成功信息 */
	public void onEventMainThread(RegisterActivity.RegisterSucc result) {
		// The wording depends on whether an account is already logged in, since confirming will
		// replace it.
		String message;
		if (AppPresenter.loginInstance == null) {
			message = getString(com.common.gooclient.R.string.kRegisterSucc_LoginNow);
		} else {
			message = getString(com.common.gooclient.R.string.kRegisterSucc_LoginNow_WithNewAccount);
		}

		new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.App_Name))
		.setIcon(android.R.drawable.ic_lock_power_off)
		.setMessage(message)
		.setPositiveButton(getString(com.common.gooclient.R.string.kConfirm),
				new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 修改当前用户名密码
				ce_ezviz_login_account.setText(result.user);
				ce_ezviz_login_pwd.setText(result.pwd);
				autoSave=true;
				ProtocolInteractive.getInstance().setLoginSuccess(FragmentCloud.this);
				login(result.user, result.pwd,result.autoSave);
			}
		})
		.setNegativeButton(getString(com.common.gooclient.R.string.kCancel),
				new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();

	}

	public void onEventMainThread(BeanCollections.EventBus eventBus) {
		// Only res 1 shows a dialog, with the Password value of the event appended to the prompt
		// text.
		if (eventBus.res == 1) {
			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.App_Name))
					.setIcon(android.R.drawable.ic_lock_power_off)
					.setMessage(getString(com.common.gooclient.R.string.NewDialogPassword) + eventBus.Password)
					.setPositiveButton(getString(com.common.gooclient.R.string.NewDialogYes),
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}
	/**
	 * 接收登录消息
	 * @param str
     */
	public void onEventMainThread(String str) {
		// login posts "Login_Success" itself after a successful result, so this also runs for
		// logins started here. It refreshes the panel and closes the waiting dialog.
		if ("Login_Success".equals(str)) {
			
			if (AppPresenter.loginInstance != null) {
				setLoginLayout(true);
			} else {
				setLoginLayout(false);
			}
			
			mPdWait.dismiss();
		}else if("Login_Failure".equals(str)){
			mPdWait.dismiss();
		}
	}

	/* 修改密码返回结果 */
	public void onEventMainThread(UpdatePasswordActivity.UpdatePasswordResult result) {
		// Result 101 shows the success message, and confirming it logs out and clears the password
		// field. Result 102 shows the same message but only dismisses it and clears the field. Any
		// other value does nothing.
		if (result.result == 101) {//修改成功
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
			builder.setTitle(com.common.gooclient.R.string.kPrompt);
			builder.setMessage(com.common.gooclient.R.string.kpwdmodifysuccess);
			builder.setPositiveButton(com.common.gooclient.R.string.NewDialogYes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							logout();
							ce_ezviz_login_pwd.setText("");
						}
					});
			builder.show();
		} else if (result.result == 102) {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
			builder.setTitle(com.common.gooclient.R.string.kPrompt);
			builder.setMessage(com.common.gooclient.R.string.kpwdmodifysuccess);
			builder.setPositiveButton(com.common.gooclient.R.string.NewDialogYes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ce_ezviz_login_pwd.setText("");
						}
					});
			builder.show();
		}

	}

	/**
	 * The live view is closed and the keyboard hidden before any check. An empty account field
	 * then shows a warning, and a login already in progress makes the call return. Otherwise the
	 * work goes to the thread pool and the waiting dialog opens.
	 */
	private void login(String useraccount, String password, boolean savePwd) {
		closeLiveAndBack();

		//关闭键盘
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		View localView = getActivity().getCurrentFocus();
		if (localView != null){
			imm.hideSoftInputFromWindow(localView.getWindowToken(), 0);
		}

		String user = ce_ezviz_login_account.getText().toString().trim();
		if (user.length() == 0) {
			this.invalidUserPwdWarning();
			return;
		}
		// isLogin is set on the calling thread before the task is queued, so a second click made
		// before the worker starts is also refused.
		if (isLogin) {
			return;
		}

		isLogin = true;


		final Runnable loginRunnable = new Runnable() {
			@Override
			public void run() {
				// 报文时间戳
				Date date = new Date();
				// stoken is the account followed by this formatted time.
				final String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(date);
				final BeanCollections.LoginBean loginBeanInstance = new BeanCollections.LoginBean();
				loginBeanInstance.plang = MonitorApp.getLanguage();
				// The fields are read again on the worker thread, so the values used here are
				// whatever the fields hold when the task runs.
				loginBeanInstance.ua = ce_ezviz_login_account.getText().toString().trim();// 用户帐号
				loginBeanInstance.up = ce_ezviz_login_pwd.getText().toString().trim();// 用户密码
				loginBeanInstance.token = AppPresenter.getPushToken();
				loginBeanInstance.ptype = MonitorApp.getPhoneType();
				loginBeanInstance.stoken = loginBeanInstance.ua + timeStamp;
				loginBeanInstance.ugps = "39.123001,116.000312";// 用户经纬度
				loginBeanInstance.flag = "1";
				loginBeanInstance.apns2_flag = 1;
				loginResult = ProtocolInteractive.getInstance().login(loginBeanInstance,getActivity());// 调用账号登录协议
				//登录结果为4时先注销，再重新登录
				if (loginResult == 4) {
					// Result 4 triggers one exit for the account followed by one more login; the
					// second result replaces the first.
					ProtocolInteractive.getInstance().exit(ce_ezviz_login_account.getText().toString().trim());
					loginResult = ProtocolInteractive.getInstance().login(loginBeanInstance,getActivity());
				}
				// The collection-package request uses user, read from the field before the task
				// was queued.
				final int ret = ProtocolInteractive.getInstance().getCollectionPackage(user);

				// After 500 ms on mHandler1, the shared package list is saved as JSON, but only
				// when the request returned 1 and the list is not empty.
				mHandler1.postDelayed(new Runnable() {
					@Override
					public void run() {
						ArrayList<BeanCollections.CollectionPackage> mCollectionPackageArrayList = AppPresenter.BeanCollections.mCollectionPackageArrayList;
						if (ret == 1 && mCollectionPackageArrayList != null && mCollectionPackageArrayList.size() > 0) {
							String collectionPackage = new Gson().toJson(mCollectionPackageArrayList);
							AppPreferences setPreferences = AppPreferences.getPreferences(FragmentCloud.this
									.getContext(), "Settings");
							if (setPreferences != null) {
								setPreferences.saveServiceCollectionPackage(collectionPackage);
							}
						}
					}
				}, 500);

				// loginInstance stays null until the posted result runnable assigns it, and it is
				// set only when the login succeeds.
				AppPresenter.loginInstance = null;

				mHandler1.post(new Runnable() {
					@Override
					public void run() {
						// Results 1 and 5 both count as a successful login.
						if (loginResult == 1 || loginResult == 5) {

							// 当前账号密码最近登录正确则保存
							AppPreferences setPreferences = AppPreferences.getPreferences(getActivity(), "Settings");
							if (setPreferences != null) {
								setPreferences.saveStringPreferences("user", ce_ezviz_login_account.getText().toString().trim());
								setPreferences.saveStringPreferences("pwd", ce_ezviz_login_pwd.getText().toString().trim());
								setPreferences.saveBooleanPreferences("autoSave", autoSave);
								// Login state 3 is saved together with the credentials.
								setPreferences.saveLoginState(3);
							}

							AppPresenter.loginInstance = loginBeanInstance;

							String loginName = AppPresenter.loginInstance.ua;
							((MainActivity) getActivity()).switchLiveShow();
							EventBus.getDefault().post("Login_Success");
							Intent intent = new Intent("AlarmSettingChange");
							mContext.sendBroadcast(intent);

							// Same intersection as the native path, but it uses the cloud dlist
							// and the PwdLastPlay table.
							final ArrayList<DeviceInfo> selectedChildren = new ArrayList<>();
							List<PwdLastPlay> loadAll = AppPresenter.getDaoSession().getPwdLastPlayDao().loadAll();
							ArrayList<BeanCollections.DeviceBean> dlist = MonitorApp.mBeanCollections.dlist;
							if (dlist != null && dlist.size() > 0 && loadAll != null && loadAll.size() > 0) {
								for ( BeanCollections.DeviceBean deviceBean:dlist) {
									for (PwdLastPlay pwdLastPlay:loadAll) {
										//只能显示最近播放和云帐号的交集
										if (deviceBean.devno.equals(pwdLastPlay.getGid())) {
											selectedChildren.add(new DeviceInfo(deviceBean.devno, deviceBean.devname,
													deviceBean.devuser, deviceBean.devpwd, pwdLastPlay.getChannel(),
													pwdLastPlay.getChannelName(), deviceBean.gidtype, Integer.valueOf(deviceBean.chanums), deviceBean.status));
										}
									}
								}
							}

							// Unlike the native path, the play message is always posted here, even
							// for an empty list, which getChannelNum maps to 2 windows.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									EventBus.getDefault().post(new PlayInfoMessage(selectedChildren, 1, getChannelNum(selectedChildren.size())));
								}
							}, 1000);

							//获取增值服务的VIP信息
							ThreadPoolUtil.execute(new Runnable() {
													   @Override
													   public void run() {
														   ProtocolInteractive.getInstance().getVIPInfo(AppPresenter.BeanCollections.dlist);
													   }
												   }
							);

						}
						// This runs on every completion, success or not, so a new login can start
						// afterwards.
						isLogin = false;
						mPdWait.dismiss();
						// The result indexes the login_result string array. For example, 5 picks
						// the sixth entry and -1 falls back to the first.
						if (loginResult == -1) {
							loginResult = 0;
						}
						String[] loginTip = getResources().getStringArray(com.common.gooclient.R.array.login_result);
						String loginTipString = loginTip[loginResult];
						Toast toastTest = Toast.makeText(getActivity(), loginTipString, Toast.LENGTH_SHORT);
						toastTest.setGravity(Gravity.CENTER, 0, 0);
						toastTest.show();
					}
				});
			}
		};

		ThreadPoolUtil.execute(loginRunnable);
		mPdWait.showDialog();
	}

	/**
	 * Only shows a notice; its button does nothing but close the dialog.
	 */
	private void invalidUserPwdWarning() {
		new AlertDialog.Builder(getActivity())
		.setTitle(getString(com.common.gooclient.R.string.kPrompt))
		.setIcon(android.R.drawable.ic_lock_power_off)
		.setMessage(getString(com.common.gooclient.R.string.kUserPwdIsNull))
		.setPositiveButton(getString(com.common.gooclient.R.string.kConfirm),
				new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		}).show();
	}


	@Override
	public void loginSuccess(final String data) {
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().deleteAll();
				DBDiviceInfoBean dbDiviceInfoBean = new DBDiviceInfoBean(null, data);
				AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().insertOrReplace(dbDiviceInfoBean);
			}
		});
	}

	//获取窗口数量
	private int getChannelNum(int num) {
		// Maps the number of selected channels to a grid size: 1 gives 1; 0 and 2 to 4 give 2; 5
		// to 9 give 3; 10 or more give 4; negatives give 0. For example, 7 gives 3.
		if (num == 1) {
			return 1;
		} else if (1 < num && num < 5  || num == 0) {
			return 2;
		} else if (4 < num && num < 10 ) {
			return 3;
		} else if (9 < num) {
			return 4;
		}
		return 0;
	}


	/**
	 * Gson target for the native collection-channel JSON: an mList array whose items hold devno
	 * and a channelList of integers.
	 */
	class NCChannel {

		private ArrayList<MListBean> mList;

		public ArrayList<MListBean> getMList() {
			return mList;
		}

		public void setMList(ArrayList<MListBean> mList) {
			this.mList = mList;
		}

		public class MListBean {

			private String devno;
			private ArrayList<Integer> channelList;

			public String getDevno() {
				return devno;
			}

			public void setDevno(String devno) {
				this.devno = devno;
			}

			public ArrayList<Integer> getChannelList() {
				return channelList;
			}

			public void setChannelList(ArrayList<Integer> channelList) {
				this.channelList = channelList;
			}
		}
	}


	/**
	 * Gson target for the collection-package JSON: an mList of packages, each with a packageName
	 * and an mDevnoList of device entries.
	 */
	class NCPackage {

		private ArrayList<MListBean> mList;

		public ArrayList<MListBean> getMList() {
			return mList;
		}

		public void setMList(ArrayList<MListBean> mList) {
			this.mList = mList;
		}

		public class MListBean {

			private String packageName;
			private ArrayList<MDevnoListBean> mDevnoList;

			public String getPackageName() {
				return packageName;
			}

			public void setPackageName(String packageName) {
				this.packageName = packageName;
			}

			public ArrayList<MDevnoListBean> getMDevnoList() {
				return mDevnoList;
			}

			public void setMDevnoList(ArrayList<MDevnoListBean> mDevnoList) {
				this.mDevnoList = mDevnoList;
			}

			public class MDevnoListBean {

				private String devno;
				/**
				 * Read from the JSON, but not copied when packages are rebuilt in onClick.
				 */
				private int status;
				private ArrayList<Integer> channel;

				public String getDevno() {
					return devno;
				}

				public void setDevno(String devno) {
					this.devno = devno;
				}

				public int getStatus() {
					return status;
				}

				public void setStatus(int status) {
					this.status = status;
				}

				public ArrayList<Integer> getChannel() {
					return channel;
				}

				public void setChannel(ArrayList<Integer> channel) {
					this.channel = channel;
				}
			}
		}
	}
}
