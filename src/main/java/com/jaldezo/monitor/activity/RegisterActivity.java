/*
 * Collects a new account's user name, password, confirmation and security question and answer,
 * checks them locally and sends a registration request from a background thread. The register
 * button is enabled only while the agreement checkbox is ticked, and a tap on the agreement text
 * opens PrivacyActivity. The worker thread posts the integer result on the default EventBus, which
 * this activity subscribes to in onCreate and leaves in onDestroy. onEventMainThread then either
 * shows the matching error text or posts a RegisterSucc with the credentials and closes the
 * screen.
 */
package com.jaldezo.monitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitorpresenter.AppPresenter;

import de.greenrobot.event.EventBus;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, Handler.Callback{

	public static final int REGION_SELECT = 1;
	public static final int VERFIED_ERR = 100;

	private DialogUtil mPdWait;            //正在注册；

	private ImageButton   btn_title_left;
	private Button  btn_title_right;
	private TextView tv_top_title;
	private TextView  btn_send_code;

	private EditText et_verify;
	private EditText et_user_name;
	private TextView tv_reg_reget;
	private EditText et_password;
	private EditText et_password_confirm;
	private EditText et_question;     //密保问题
	private EditText et_answer;       //密保答案
	private Button bto_regist;
	private String account;
	private String pwd;
	private String question;
	private String answer;
	private Thread registerThread = null;
	private Handler mHandler = new Handler();
	private int registerResult = -1;
	private TextView tv_region_modify;
	private CheckBox mReadCheckbox;
	private TextView mReadTv;
	private LinearLayout mReadParentLL;
	private long lastTime=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);

		initView();
		// Subscribes this activity so onEventMainThread receives the Integer posted by the
		// registration thread; it is paired with unregister in onDestroy.
		EventBus.getDefault().register(this);
		mPdWait=new DialogUtil(this);

		initSDK();
	}

	/**
	 * Event posted on the default EventBus after a successful registration, carrying the account
	 * and password just registered; autoSave starts as true and is not changed here.
	 */
	public static class RegisterSucc {
		public String user; 
		public String pwd;
		public boolean autoSave = true;
	}

	private void initSDK() {
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}


	private void initView(){
		tv_top_title=findViewById(R.id.textview_title);
		tv_top_title.setText(getString(com.common.gooclient.R.string.kAccountRegister));
		btn_title_left=findViewById(R.id.button_back);
		btn_title_left.setOnClickListener(this);
		bto_regist=findViewById(R.id.bto_regist);
		bto_regist.setOnClickListener(this);


		et_user_name= findViewById(R.id.et_user_name);

		et_password= findViewById(R.id.et_password);
		et_password_confirm= findViewById(R.id.et_password_confirm);
		et_question= findViewById(R.id.et_question);
		et_answer= findViewById(R.id.et_answer);
		tv_reg_reget= findViewById(R.id.tv_reg_reget);

		mReadCheckbox = findViewById(R.id.read_checkbox);
		mReadTv = findViewById(R.id.have_read_tv);
		mReadParentLL = findViewById(R.id.read_parent);
		mReadTv.setOnClickListener(this);
		mReadParentLL.setOnClickListener(this);
		// Keeps the register button's enabled state and look in step with the agreement checkbox:
		// ticked gives the blue selector background, unticked disables the button and greys it
		// out.
		mReadCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					bto_regist.setEnabled(true);
					bto_regist.setBackground(getResources().getDrawable(com.common.gooclient.R.drawable.ez_sign_in_btn_blue_selector));
				}else{
					bto_regist.setEnabled(false);
					bto_regist.setBackgroundColor(getResources().getColor(com.common.gooclient.R.color.bg_aaaaaa));
				}
			}
		});
	}

	public void onClick(View v) {
		int id=v.getId();
       if(id==R.id.bto_regist){
		   //只有勾选已读协议后才去注册
		   if(mReadCheckbox.isChecked()){
			   validInputTryRegist();
		   }
	   }else if(id==R.id.button_back){
		   finish();
	   }else if(id==R.id.have_read_tv || id==R.id.read_parent){
		   //隐私权限
		   if(System.currentTimeMillis()-lastTime>1000){
			   // Reached only when more than 1000 ms have passed since the last launch, so a quick
			   // double tap on the text or its parent row starts PrivacyActivity once; lastTime is
			   // updated only here.
			   Intent intent=new Intent(this, PrivacyActivity.class);
			   startActivity(intent);
			   lastTime =System.currentTimeMillis();
		   }
	   }

	}

	/**
	 * Validates the form in order and stops at the first failing field with a message, so only one
	 * shows per tap. Spaces are removed from the user name before its length check, so "ab c"
	 * counts as 3 characters and passes while "ab" fails; the password is only trimmed.
	 */
	private void validInputTryRegist() {
		String user = et_user_name.getText().toString().trim().replace(" ", "");
		String password = et_password.getText().toString().trim();

		//校验用户名称
		if(user.length() <= 2 || user.length() >= 19){
			// Accepted user names are 3 to 18 characters long after spaces are removed.
			ToastUtil.showToast(getApplicationContext(),getString(com.common.gooclient.R.string.NewLoginUsernamelength));
			return;
		}
		//校验密码长度
		if (password.length() <= 5 ||password.length() >= 13) {
			// Accepted passwords are 6 to 12 characters after trimming: "12345" is rejected,
			// "123456" passes, and 13 characters are rejected again.
			Toast.makeText(getApplicationContext(), getString(com.common.gooclient.R.string.kSP7PasswordLengthLimit), Toast.LENGTH_SHORT).show();
			return;
		}
		//校验重复密码密码
		String repass = et_password_confirm.getText().toString().trim();
		if (!repass.equals(password)) {
			Toast.makeText(getApplicationContext(), getString(com.common.gooclient.R.string.kErrorApplicationPasswordNotMatch), Toast.LENGTH_SHORT).show();
			return;
		}
		// The account is built from the field the same way as user above and kept in fields that
		// the worker thread and the success handler read later.
		account=et_user_name.getText().toString().trim();
		account=account.replace(" ", "");
		pwd=password;
		//校验密保问题
		question=et_question.getText().toString().trim();
		if(TextUtils.isEmpty(question)){
			Toast.makeText(getApplicationContext(), getString(com.common.gooclient.R.string.NewReQuestionCustomisempty), Toast.LENGTH_SHORT).show();
			return;
		}
		answer=et_answer.getText().toString().trim();
		if(TextUtils.isEmpty(answer)){
			Toast.makeText(getApplicationContext(), getString(com.common.gooclient.R.string.NewReQuestionCustomAnswerisempty), Toast.LENGTH_SHORT).show();
			return;
		}
		// Reached only when every check passed and account, pwd, question and answer are all set.
		register();
	}



	/**
	 * Starts at most one registration at a time: a new worker is created only when none exists or
	 * the previous one has ended, so taps while a request runs are ignored. The wait dialog stays
	 * up until onEventMainThread dismisses it.
	 */
	private void register() {
		if (registerThread == null || !registerThread.isAlive()) {
			LogUtil.v("FreecamPro", "begin to register");
			registerThread = new Thread(new Runnable() {
				public void run() {
					// Built on the worker thread from the fields set by validInputTryRegist, plus
					// the app language, push token and phone type.
					BeanCollections.RegisterBean bean = new BeanCollections.RegisterBean();
					bean.plang=MonitorApp.getLanguage();
					bean.ua=account;
					bean.up=pwd;
					bean.token =AppPresenter.getPushToken();
					bean.ptype=MonitorApp.getPhoneType();
					bean.securityQu=question;
					bean.securityAn=answer;

					// The network call blocks this worker thread; its int result is boxed and
					// posted, reaching onEventMainThread(Integer) on the main thread.
					int result = ProtocolInteractive.getInstance().register(bean);
					EventBus.getDefault().post(result);
					LogUtil.v("FreecamPro", "result=" + result);
				}
			});
			registerThread.start();
			mPdWait.showDialog();
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * greenrobot EventBus delivers any posted Integer to this method on the main thread. A result
	 * of 1 means success; any other value indexes the register_result string array, with -1 first
	 * mapped to 0, so -1 shows entry 0 and 3 shows entry 3.
	 */
	public void onEventMainThread(final Integer result){
		mPdWait.dismiss();

		if(result!= 1){
			int resultId=result==-1? 0 : result;
			AppPresenter.showMessage(getResources().getStringArray(com.common.gooclient.R.array.register_result)[resultId]);
		}else{
			// On success the credentials are posted as a RegisterSucc event for other subscribers,
			// and the screen closes.
			RegisterSucc parmas = new RegisterSucc();
			parmas.user = account;
			parmas.pwd = pwd;
			EventBus.getDefault().post(parmas);
			finish();
		}

	}



}
