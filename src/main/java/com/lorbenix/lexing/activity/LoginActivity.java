/*
 * Login screen that prefills the last saved user name and password from the "Ble_data" preferences
 * and checks that both fields are filled. It then runs LoginCheckTask in the background to fetch
 * the user's record by name through LeXingHttpAPI.getInfo. The task's result is handled on the UI
 * thread. It either shows an error in linear_login_error and text_info, or saves the credentials
 * and the record and then messages Unity or opens MainActivity. Pressing login or touching the
 * scroll view hides the soft keyboard.
 */
package com.lorbenix.lexing.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorbenix.lexing.Constant;
import com.lorbenix.lexing.R;
import com.lorbenix.lexing.asynctask.BaseAsyncTask;
import com.lorbenix.lexing.bean.LoginInfo;
import com.lorbenix.lexing.http.HttpConstant;
import com.lorbenix.lexing.utils.LeXingHttpAPI;
import com.unity3d.player.UnityPlayer;

public class LoginActivity extends BaseActivity {
    private ScrollView activity_login;
    private Button btn_login;
    private SharedPreferences.Editor editor;
    private LinearLayout linear_login_error;
    private EditText password;
    private SharedPreferences sp;
    private TextView text_info;
    private EditText userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.sp = getSharedPreferences("Ble_data", Context.MODE_PRIVATE);
        this.editor = this.sp.edit();
        initView();
        setOnClick();
        hideSoft();
    }

    private void initView() {
        this.userName = (EditText) findViewById(R.id.userName);
        this.password = (EditText) findViewById(R.id.password);
        this.btn_login = (Button) findViewById(R.id.btn_login);
        this.linear_login_error = (LinearLayout) findViewById(R.id.linear_login_error);
        this.text_info = (TextView) findViewById(R.id.text_info);
        // The password is restored only when a last user name exists, so an empty or missing name
        // leaves both fields blank.
        if (!TextUtils.isEmpty(this.sp.getString("lastName", ""))) {
            this.userName.setText(this.sp.getString("lastName", ""));
            this.password.setText(this.sp.getString("lastPsw", ""));
        }
    }

    private void setOnClick() {
        this.btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the previous error first, so only the message from this attempt stays
                // visible.
                LoginActivity.this.linear_login_error.setVisibility(View.INVISIBLE);
                LoginActivity.this.text_info.setText("");
                LoginActivity.this.hideSystemKeyBoard(LoginActivity.this, LoginActivity.this.userName);
                LoginActivity.this.hideSystemKeyBoard(LoginActivity.this, LoginActivity.this.password);
                // Checks run in order: an empty name is reported before the password is looked at,
                // and the task starts only when both fields are non-empty. Only the user name is
                // passed to the task; the entered password is read later, in onPostExecute.
                if (TextUtils.isEmpty(LoginActivity.this.userName.getText().toString())) {
                    LoginActivity.this.text_info.setText("请输入用户名");
                    LoginActivity.this.linear_login_error.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(LoginActivity.this.password.getText().toString())) {
                    LoginActivity.this.text_info.setText("请输入密码");
                    LoginActivity.this.linear_login_error.setVisibility(View.VISIBLE);
                } else {
                    new LoginCheckTask(LoginActivity.this, "", "正在登录中").execute(LoginActivity.this.userName.getText().toString());
                }
            }
        });
    }

    public void hideSystemKeyBoard(Context mcontext, View v) {
        // Hides the keyboard attached to v's window token.
        InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void hideSoft() {
        this.activity_login = (ScrollView) findViewById(R.id.activity_login);
        this.activity_login.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Returns true, consuming the touch, only when some view has focus and the
                // keyboard was actually hidden; otherwise the scroll view handles the touch as
                // usual.
                return LoginActivity.this.getCurrentFocus() != null && imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(), 0);
            }
        });
    }

    // Fetches the user's info and compares the stored password with the one entered
    public class LoginCheckTask extends BaseAsyncTask<String, Object, LoginInfo> {
        /**
         * Assigned only by the three-argument constructor; the one-argument constructor leaves it
         * null.
         */
        private Context context;

        public LoginCheckTask(Context context) {
            super(context, null, null);
        }

        public LoginCheckTask(Context context, String proDiaTitle, String proDiaMsg) {
            super(context, proDiaTitle, proDiaMsg);
            this.context = context;
        }

        @Override
        protected void onPostExecute(LoginInfo loginInfo) {
            super.onPostExecute(loginInfo);
            // getPasswod carries either the network-error text, the network-exception text, the
            // no-such-user text, or the stored password. The three message texts are tested first,
            // in that order, before the stored password is compared with the entered one.
            if (HttpConstant.TEXT_NETWORK_ERROR.equals(loginInfo.getPasswod())) {
                LoginActivity.this.text_info.setText(HttpConstant.TEXT_NETWORK_ERROR);
                LoginActivity.this.linear_login_error.setVisibility(View.VISIBLE);
            } else if (HttpConstant.TEXT_NETWORK_EXCEPTION.equals(loginInfo.getPasswod())) {
                LoginActivity.this.text_info.setText(HttpConstant.TEXT_NETWORK_EXCEPTION);
                LoginActivity.this.linear_login_error.setVisibility(View.VISIBLE);
            } else if ("用户名不存在".equals(loginInfo.getPasswod())) {
                LoginActivity.this.text_info.setText("用户名不存在");
                LoginActivity.this.linear_login_error.setVisibility(View.VISIBLE);
            } else if (!loginInfo.getPasswod().equals(LoginActivity.this.password.getText().toString())) {
                LoginActivity.this.text_info.setText("对不起，密码错误");
                LoginActivity.this.linear_login_error.setVisibility(View.VISIBLE);
            } else if (loginInfo.getPasswod().equals(LoginActivity.this.password.getText().toString())) {
                Toast.makeText(this.context, "登录成功", Toast.LENGTH_SHORT).show();
                // On success it saves the name and password for prefilling next time, and the user
                // id under curId.
                LoginActivity.this.editor.putString("lastName", LoginActivity.this.userName.getText().toString());
                LoginActivity.this.editor.putString("lastPsw", LoginActivity.this.password.getText().toString());
                LoginActivity.this.editor.putString("curId", loginInfo.getId());
                loginInfo.setPasswod(null); // the stored user record keeps no password
                // The record is stored as JSON under its own id as the key, so the curId value
                // leads straight to it.
                LoginActivity.this.editor.putString(loginInfo.getId(), JSON.toJSONString(loginInfo));
                LoginActivity.this.editor.commit();
                // Constant.getEnviroment chooses the target: when true, the id goes to the Unity
                // scene's "Main Camera" object through BingData; otherwise MainActivity opens.
                // Either way this screen then finishes.
                if (Constant.getEnviroment()) {
                    UnityPlayer.UnitySendMessage("Main Camera", "BingData", loginInfo.getId());
                } else {
                    LoginActivity.this.startActivity(new Intent(LoginActivity.this, MainActivity.class));
                }
                LoginActivity.this.finish();
            } else {
                LoginActivity.this.text_info.setText("网络连接错误");
                LoginActivity.this.linear_login_error.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected LoginInfo doInBackground(String... userName) {
            // Runs off the UI thread and uses only the first argument as the user name; the
            // returned LoginInfo goes to onPostExecute.
            return LeXingHttpAPI.getInfo(this.context, userName[0]);
        }
    }
}
