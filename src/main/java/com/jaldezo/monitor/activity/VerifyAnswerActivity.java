/*
 * Shows an account's security question, takes the answer and asks the server for the password on a
 * background thread. On success it opens UpdatePasswordActivity with the recovered password, the
 * user name and classFlag 1, then closes itself and FindPwdActivity. The static instance field
 * lets UpdatePasswordActivity close this screen once the password has been changed, and a tap on
 * the outer layout hides the soft keyboard.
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
import android.widget.Toast;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitor.util.ULog;

public class VerifyAnswerActivity extends BaseActivity {

	private static final String TAG = "VerifyAnswerActivity";
	private TextView tv_top_title;
	private ImageButton btn_title_left;
	private EditText et_answer;//密保答案
	private Button btn_get_commit;
	private TextView tv_verifyquestion;
	private String question;//密保问题
	private LinearLayout ll_verifyanswer;
	private DialogUtil mGetPwd;
	private Thread getPwdThread = null;
	private Handler mHandler = new Handler();
	private int getPwdResult = -1;
	private String username;
	private String answer;//答案
	private DialogUtil mPdWait;	
	private String pwdValue = "";
	/**
	 * Sent as classFlag so UpdatePasswordActivity hides its old-password field and uses pwdValue
	 * as the old password.
	 */
	private int CLASS_FLAG = 1;
	/**
	 * Set in onCreate to the most recently created screen; other activities read it to finish this
	 * one.
	 */
	public static VerifyAnswerActivity instance;
	private Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.verifyanswer);
		instance=this;
		tv_top_title = findViewById(R.id.textview_title);
		tv_top_title.setText(getString(com.common.gooclient.R.string.kGetPwd));
		ll_verifyanswer = findViewById(R.id.ll_verifyanswer);
		ll_verifyanswer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hintKbTwo();
			}
		});
		btn_title_left = findViewById(R.id.button_back);
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// question fills the question text and the answer hint; username is sent to the server
		// together with the answer.
		question = bundle.getString("question");
		username = bundle.getString("username");
		initView();
	}
	
	/**
	 * Hides the keyboard only when the input method is active and a focused view with a window
	 * token exists, so no call is made with a null token.
	 */
	private void hintKbTwo() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()&&getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

	}
	private void initView() {
		tv_verifyquestion = findViewById(R.id.tv_verifyquestion);
		et_answer = findViewById(R.id.et_answer);
		btn_get_commit = findViewById(R.id.btn_get_commit);
		tv_verifyquestion.setText(question);
		et_answer.setHint(getString(com.common.gooclient.R.string.NewQuestion)+":"+question);
		// afterTextChanged enables the commit button whenever the trimmed answer is non-empty;
		// beforeTextChanged disables it only when the text before an edit is empty.
		et_answer.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if("".equals(et_answer.getText().toString().trim())){
					btn_get_commit.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(!"".equals(et_answer.getText().toString().trim())){
					btn_get_commit.setEnabled(true);
				}
			}
		});
		btn_get_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled after getPwd returns and enabled again by the posted
				// result handler.
				getPwd();
				btn_get_commit.setEnabled(false);
			}
		});
	}

	/**
	 * Rejects an empty trimmed answer with a message before any network work. Each accepted call
	 * shows a new wait dialog, and a worker starts only when no earlier one is alive.
	 */
	private void getPwd(){
		answer=et_answer.getText().toString().trim();
		if("".equals(answer)||answer==null){
			ToastUtil.showToast(getApplicationContext(), getString(com.common.gooclient.R.string.NewverifyAnswerNotEmpty));
			return;
		}
		mGetPwd = new DialogUtil(this);
		mGetPwd.showDialog();
		if (getPwdThread == null || !getPwdThread.isAlive()) {
			LogUtil.v("FreecamPro", "begin to get pwd");
			getPwdThread = new Thread(new Runnable() {
				@Override
				public void run() {
					StringBuilder key = new StringBuilder();
					// Blocking call on the worker thread; key is filled by the call, and its
					// trimmed text becomes pwdValue.
					getPwdResult = ProtocolInteractive.getInstance().fetchAnswerByQuestion(username, answer,key);
					pwdValue = key.toString().trim();
					ULog.v(TAG, "getPwdResult=" + getPwdResult);
					// mHandler belongs to the main thread, so the result is handled where views
					// can be changed.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							btn_get_commit.setEnabled(true);
							mGetPwd.dismiss();
							// -1 is mapped to 0 to index the get_pwd_result string array; other
							// results index it directly. Only a result other than 1 shows the
							// message.
							if (getPwdResult == -1) {
								getPwdResult = 0;
							}
							String msg=getResources().getStringArray(com.common.gooclient.R.array.get_pwd_result)[getPwdResult];
							if (getPwdResult == 1) {
								msg+=getString(com.common.gooclient.R.string.kPassword)+":"+pwdValue;
							}
							if(getPwdResult!=1){
								ToastUtil.showToast(getApplicationContext(), msg);
							}else{
								// On success (1) the recovered password and user name go to
								// UpdatePasswordActivity with classFlag 1, and both this screen
								// and FindPwdActivity close after it starts.
								Intent intent=new Intent();
								Bundle bundle=new Bundle(); 
								bundle.putString("pwdValue", pwdValue);
								bundle.putString("username", username);
								bundle.putInt("classFlag", CLASS_FLAG);
								intent.setClass(VerifyAnswerActivity.this, UpdatePasswordActivity.class);
								intent.putExtras(bundle);
								startActivity(intent);
							}
							if(getPwdResult==1){
								finish();
								FindPwdActivity.instance.finish();
							}
						}
					});
				}
			});
			getPwdThread.start();
		}
	}
}
