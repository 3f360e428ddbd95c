/*
 * Changes the account's security question and answer. The username and password come from the
 * launch extras. The commit button checks the typed current password against the saved one and
 * that the question and answer are non-empty, then updateQuestion calls ProtocolInteractive on a
 * worker thread. The result is posted back through mHandler to the main thread, where it picks a
 * message from the edit_security array and closes the screen when it is 1.
 */
package com.jaldezo.monitor.activity;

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
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ToastUtil;

public class ReQuestionActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_requestion_pwd, et_requestion_question, et_requestion_answer;
    private Button bt_requestion_commit;
    private TextView tv_top_title;
    private ImageButton btn_title_left;

    private String username;
    private String userpwd;
    private String nowpwd;
    private String question;
    private String answer;

    private Thread updateQuestionThread = null;

    /**
     * Written by the worker thread and read in the posted runnable; -1 is the starting value.
     */
    private int getUpdateQuestionResult = -1;
    /**
     * Created on the main thread, so posted runnables run there, where toasts, resources and
     * finish() are used.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.requestion);

        // The launch intent must carry extras; without them getExtras returns null and this line
        // throws.
        Bundle bundle = this.getIntent().getExtras();
        username = bundle.getString("savedName");
        userpwd = bundle.getString("savedPwd");
        et_requestion_pwd = findViewById(R.id.et_requestion_pwd);
        et_requestion_question = findViewById(R.id.et_requestion_question);
        et_requestion_answer = findViewById(R.id.et_requestion_answer);
        bt_requestion_commit = findViewById(R.id.bt_requestion_commit);
        tv_top_title = findViewById(R.id.textview_title);
        tv_top_title.setText(getString(com.common.gooclient.R.string.NewReQuestion));
        btn_title_left = findViewById(R.id.button_back);

        btn_title_left.setOnClickListener(this);
        bt_requestion_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bt_requestion_commit) {
            nowpwd = et_requestion_pwd.getText().toString().trim();
            question = et_requestion_question.getText().toString().trim();
            answer = et_requestion_answer.getText().toString().trim();
            // 相关的校验
            if (!"".equals(nowpwd) && nowpwd != null) {
                // The password is compared exactly with the savedPwd extra; ProtocolInteractive is
                // not called at this step.
                if (!nowpwd.equals(userpwd)) {
                    ToastUtil.showToast(getApplicationContext(), getString(com.common.gooclient.R.string.NewRestQuestionCurrentpwdIswrong));
                } else {
                    if ("".equals(question) || question == null) {
                        ToastUtil.showToast(getApplicationContext(), getString(com.common.gooclient.R.string.NewReQuestionCustomisempty));
                    } else {
                        if ("".equals(answer) || answer == null) {
                            ToastUtil.showToast(getApplicationContext(), getString(com.common.gooclient.R.string.NewReQuestionCustomAnswerisempty));
                        } else {
                            updateQuestion();
                        }

                    }

                }
            } else {
                ToastUtil.showToast(getApplicationContext(), getString(com.common.gooclient.R.string.NewRestQuestionCurrentpwd));
            }
        } else if (id == R.id.button_back) {
            finish();
        }

    }

    private void updateQuestion() {
        // A click while an earlier request thread is alive is ignored, so one request runs at a
        // time.
        if (updateQuestionThread != null && updateQuestionThread.isAlive()) {

        } else {
            LogUtil.v("FreecamPro", "begin to updateQuestion");
            updateQuestionThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    StringBuilder result = new StringBuilder();
                    // 协议接口获取数据
                    getUpdateQuestionResult = ProtocolInteractive.getInstance().editSecurityQuestion(username, nowpwd, question, answer);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // A result of -1 is shown as the message at index 0.
                            if (getUpdateQuestionResult == -1) {
                                getUpdateQuestionResult = 0;
                            }
                            // The result doubles as an index: result 2 shows the third entry of
                            // edit_security.
                            String msg = getResources().getStringArray(com.common.gooclient.R.array.edit_security)[getUpdateQuestionResult];
                            LogUtil.v("FreecamPro", "msg=" + msg);
                            ToastUtil.showToast(getApplicationContext(), msg);

                            // Only result 1 closes the screen; any other result leaves it open for
                            // another try.
                            if (getUpdateQuestionResult == 1) {
                                finish();
                            }

                        }
                    });
                }
            });
            updateQuestionThread.start();

        }
    }

}
