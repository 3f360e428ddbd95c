/*
 * Lets a user start password recovery by entering an account name. The Next button is enabled only
 * while the trimmed input is non-empty. Pressing it strips all spaces and asks ProtocolInteractive
 * for the account's security question on a worker thread. The worker stores the result code and
 * question text in fields, then posts back to the main-thread Handler, which dismisses the
 * progress dialog and either shows an error toast or opens VerifyAnswerActivity. Tapping the
 * layout background hides the soft keyboard.
 */
package com.jaldezo.monitor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ToastUtil;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Points at the most recently created instance; it is assigned in onCreate.
	 */
	public static FindPwdActivity instance = null;

	private TextView tv_top_title;
	private ImageButton btn_title_left;// 导航条左侧按钮
	private String username;
	private LinearLayout ll_retrieve_password;
	private EditText et_username;
	private Button bt_next;

	private Thread getPwdThread = null;
	/**
	 * Result code from fetchPwdByQuestion, -1 until a call returns; written on the worker thread
	 * and read inside the Runnable posted back to the UI thread.
	 */
	private int getQuResult = -1;
	/**
	 * Created with no Looper argument while the activity is constructed on the main thread, so
	 * posted Runnables run on the UI thread, where the dialog, toasts and startActivity are
	 * called.
	 */
	private Handler mHandler = new Handler();
	private ToastUtil toastUtil;
	private String account;
	/**
	 * Receives the question text that fetchPwdByQuestion appends into its StringBuilder argument.
	 */
	private String quValue = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findpassword);
		instance = this;
		toastUtil = new ToastUtil();
		initView();
	}

	private void initView() {
		tv_top_title = findViewById(R.id.textview_title);
		tv_top_title.setText(getString(com.common.gooclient.R.string.kForgetPassword));// 忘记密码
		ll_retrieve_password = findViewById(R.id.ll_retrieve_password);
		ll_retrieve_password.setOnClickListener(this);
		btn_title_left = findViewById(R.id.button_back);// 返回按钮
		btn_title_left.setOnClickListener(this);
		et_username = findViewById(R.id.et_username);
		bt_next = findViewById(R.id.bt_next);
		username = bt_next.getText().toString().trim();
		// All three callbacks apply the same rule, so after every edit Next is disabled when the
		// text is empty or only whitespace, and enabled otherwise.
		et_username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ("".equals(et_username.getText().toString().trim())) {
					bt_next.setEnabled(false);
				} else if (!"".equals(et_username.getText().toString().trim())) {
					bt_next.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if ("".equals(et_username.getText().toString().trim())) {
					bt_next.setEnabled(false);
				} else if (!"".equals(et_username.getText().toString().trim())) {
					bt_next.setEnabled(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!"".equals(et_username.getText().toString().trim())) {
					bt_next.setEnabled(true);
				} else if ("".equals(et_username.getText().toString().trim())) {
					bt_next.setEnabled(false);
				}
			}
		});
		bt_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.ll_retrieve_password:
			hintKbTwo();
			break;
		case R.id.bt_next:
			// The input is trimmed and then every remaining space is removed, so " ab c " becomes
			// "abc"; an empty result shows a toast and sends no request.
			account = et_username.getText().toString().trim();
			String usernameString = account.replace(" ", "");
			account = usernameString;
			if (account == null || "".equals(account)) {
				toastUtil.showToast(getApplicationContext(),
						getString(com.common.gooclient.R.string.NewLoginUsernameEmpty));
				return;
			}
			getPwd();
			break;
		default:
			break;
		}
	}

	// 隐藏键盘
	private void hintKbTwo() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	private void getPwd() {
		final DialogUtil dialogUtil = new DialogUtil(this);
		dialogUtil.showDialog();
		// Only one lookup thread runs at a time: while the previous one is still alive, no new
		// request is started.
		if (getPwdThread != null && getPwdThread.isAlive()) {
			return;
		}
		getPwdThread = new Thread(new Runnable() {
			public void run() {
				StringBuilder value = new StringBuilder();
				// Runs on the worker thread, off the UI thread; the returned code and the question
				// text are copied into fields for the posted Runnable.
				getQuResult = ProtocolInteractive.getInstance().fetchPwdByQuestion(account, value);
				quValue = value.toString();
				mHandler.post(new Runnable() {
					public void run() {
						dialogUtil.dismiss();
						// -1 is folded into 0. Code 0 shows entry 5 of get_pwd_result. Code 1
						// means a question was found. Any other code indexes get_securityqu_result
						// directly, so code 3 shows its entry 3.
						if (getQuResult == -1)
							getQuResult = 0;

						if (getQuResult != 1) {
							if(getQuResult == 0){
								String msg = getResources().getStringArray(com.common.gooclient.R.array.get_pwd_result)[5];
								ToastUtil.showToast(getApplicationContext(),
										msg);
							} else {
								String msg = getResources().getStringArray(com.common.gooclient.R.array.get_securityqu_result)[getQuResult];
								ToastUtil.showToast(getApplicationContext(),
										msg);
							}
						} else {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// VerifyAnswerActivity receives the question and the space-stripped
							// account under the keys "question" and "username".
							bundle.putString("question", quValue);
							bundle.putString("username", account);
							intent.setClass(getApplicationContext(), VerifyAnswerActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
			}
		});
		getPwdThread.start();
	}

}
