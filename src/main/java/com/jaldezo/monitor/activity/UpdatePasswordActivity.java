/*
 * Lets the user set a new password, reached either from the security-answer recovery flow or from
 * a normal change-password entry, as chosen by the classFlag extra. With classFlag 1 the
 * old-password field is hidden and the recovered password passed in as pwdValue is sent as the old
 * one; otherwise the old password is typed. After local checks, updatepwd calls editAccount on a
 * background thread and posts the outcome back through mHandler to the main thread, where success
 * posts an UpdatePasswordResult and closes the screen.
 */
package com.jaldezo.monitor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitor.util.ULog;

import de.greenrobot.event.EventBus;

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton   btn_title_left;
	private TextView tv_top_title;
	private EditText et_old_pwd;
	private EditText et_new_pwd;
	private EditText et_confirm_pwd;
	private Button bt_yes;
	private DialogUtil mGetPwd;
	private Thread updatePwdThread=null;
	private int getUpdatePwdResult=-1;
	private Handler mHandler=new Handler();
	private String username;
	private String oldpwd;
	private String newpwd;
	private String conpwd;
	private String userpwd;
	private int classFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.updatepwd);
		et_old_pwd= findViewById(R.id.et_old_pwd);
		Bundle bundle=getIntent().getExtras();
		// Defaults to -1 when the extra is absent, which takes the typed-old-password path; 1 is
		// the value VerifyAnswerActivity sends.
		classFlag=bundle.getInt("classFlag", -1);
		if(1==classFlag){
			username=bundle.getString("username");
			userpwd=bundle.getString("pwdValue");
			et_old_pwd.setVisibility(View.GONE);
		}else{
			et_old_pwd.setVisibility(View.VISIBLE);
			username=bundle.getString("savedName");
			userpwd=bundle.getString("savedPwd");
		}
		tv_top_title=findViewById(R.id.textview_title);
		tv_top_title.setText(getString(com.common.gooclient.R.string.NewUpdatePwd));
		bt_yes=findViewById(R.id.bt_yes);
		et_new_pwd= findViewById(R.id.et_new_pwd);
		et_confirm_pwd= findViewById(R.id.et_confirm_pwd);
        btn_title_left=findViewById(R.id.button_back);
        btn_title_left.setOnClickListener(this);
		bt_yes.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_back:
			back();
			break;
		case R.id.bt_yes:
			if(1==classFlag){
				oldpwd=userpwd;
			}else{
				oldpwd=et_old_pwd.getText().toString().trim();
			}
			newpwd=et_new_pwd.getText().toString().trim();
			conpwd=et_confirm_pwd.getText().toString().trim();
			if("".equals(newpwd)||"".equals(conpwd)){
				ToastUtil.showToast(getApplicationContext(), getString(com.common.gooclient.R.string.NewUpdatePasswordNewpwdEmpty));
				return;
			}
			// Together with the equality check below, this limits the new password to 6 to 20
			// characters: "abc12" fails here, and so does a 21-character confirmation.
			if(newpwd.length()<6||conpwd.length()>20){
				ToastUtil.showToast(getApplicationContext(), getString(com.common.gooclient.R.string.NewUpdatePasswordNewpwdLength));
				return;
			}
			if(!conpwd.equals(newpwd)){
				ToastUtil.showToast(getApplicationContext(), getString(com.common.gooclient.R.string.NewUpdatePasswordNoSame));
				return;
			}
			// Stays disabled until the worker's result runs on the main thread, where it is
			// enabled again.
			bt_yes.setEnabled(false);
			updatepwd();
			break;
		}
	}
	private void back(){
		// After a recovery, leaving shows a dialog with the password-reset message and closes only
		// when its button is pressed; otherwise the screen closes at once.
		if(classFlag==1){
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.App_Name))
			.setIcon(android.R.drawable.ic_lock_power_off)
			.setMessage(getString(com.common.gooclient.R.string.kPasswordHasBeenReset))
			.setPositiveButton(getString(com.common.gooclient.R.string.NewDialogYes), new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();					
					finish();
				}
			}).show();
		}else{
			finish();
		}
	}

	@Override 
	public void onBackPressed() {
		back();
	}
	/**
	 * A new wait dialog is created and shown on every call, while a worker thread starts only if
	 * no earlier one is still alive.
	 */
	private void updatepwd(){
		mGetPwd = new DialogUtil(this);
		mGetPwd.showDialog();
		if (updatePwdThread == null || !updatePwdThread.isAlive()) {
			ULog.v("FreecamPro", "begin to updatePwd");
			updatePwdThread=new Thread(new Runnable() {
				@Override
				public void run() {
					StringBuilder key=new StringBuilder();
					// Blocking call on the worker thread; the result is kept in a field and read
					// by the posted Runnable.
					getUpdatePwdResult=ProtocolInteractive.getInstance().editAccount(username,oldpwd,newpwd);
					// mHandler was created with the activity on the main thread, so this Runnable
					// runs there and may touch views.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mGetPwd.dismiss();
							bt_yes.setEnabled(true);
							// -1 is mapped to 0 so it can index the get_updatepwd string array;
							// every other result is used as its own index.
							if (getUpdatePwdResult == -1) {
								getUpdatePwdResult = 0;
							}
							String msg=getResources().getStringArray(com.common.gooclient.R.array.get_updatepwd)[getUpdatePwdResult];
							ULog.v("FreecamPro", "msg="+msg);
							ToastUtil.showToast(getApplicationContext(), msg);
							if(getUpdatePwdResult==1){
								// On the recovery path the two earlier screens of that flow are
								// closed through their static instance fields before result 102 is
								// posted; the change-password path posts 101.
								if(1==classFlag){
									VerifyAnswerActivity.instance.finish();
									FindPwdActivity.instance.finish();
									//从找回密码页面跳转过来
									EventBus.getDefault().post(new UpdatePasswordResult(102));

								}else{
									//修改密码页面跳转过来
									EventBus.getDefault().post(new UpdatePasswordResult(101));
								}
								finish();
							}
						}
					});
				}
			});
			updatePwdThread.start();
		}
	}
	
	/**
	 * EventBus payload telling subscribers which path finished a successful update: 102 from
	 * recovery, 101 from a normal change.
	 */
	public class UpdatePasswordResult{
		public int result;
		public UpdatePasswordResult(int result){
			this.result=result;
		}
	}
}
