/*
 * Login screen that keeps its button disabled until both fields hold non-blank text. A tap shows a
 * progress dialog, encodes the password with DESUtils and posts both through HttpUtils.userLogin.
 * On a successful reply it stores the user, finishes itself and any current MainActivity, and
 * starts a new MainActivity. Any other reply dismisses the dialog and shows a message. An intent
 * extra "param" decides whether the title-bar back arrow is hidden or closes the screen.
 */
package com.pribetia.levelreading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribetia.levelreading.domain.User;
import com.pribetia.levelreading.util.DESUtils;
import com.pribetia.levelreading.util.HttpUtils;
import com.pribetia.levelreading.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginLayoutActivity extends Activity {
    private LinearLayout leftReturnBackLayout;
    private ImageView titleLeftImageView;
    private TextView titleLeftTextView;
    private ProgressDialog showDialog;

    private Button submitBtn = null;
    Intent intent = null;
    private Button loginBtn = null;
    private TextView registTv = null;
    private EditText loginUserNameEt = null;
    private EditText loginUserPassEt = null;
    private TextView title;
    /**
     * Assigned to the newest instance as the last step of onCreate; nothing in this file clears
     * it.
     */
    public static LoginLayoutActivity loginInstan;

    /**
     * One watcher is shared by both fields, so an edit to either re-reads both trimmed values. For
     * example, a password of three spaces trims to length 0 and keeps the button disabled and
     * gray.
     */
    private TextWatcher loginTw = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            String loginUserNameVal = loginUserNameEt.getText().toString()
                    .trim();
            String loginUserPassVal = loginUserPassEt.getText().toString()
                    .trim();

            if (loginUserNameVal.length() > 0 && loginUserPassVal.length() > 0) {
                loginBtn.setEnabled(true);
                loginBtn.setBackgroundColor(getResources().getColor(R.color.baseColor));
            } else {
                loginBtn.setEnabled(false);
                loginBtn.setBackgroundColor(getResources().getColor(R.color.baseColorGray));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and its layout can
        // only be installed with setFeatureInt after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.login_layout);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_base);

        // 页面标题
        title = (TextView) findViewById(R.id.title_base);
        title.setText("登录");

        // 右上角按钮
        submitBtn = (Button) findViewById(R.id.title_right_button);
        submitBtn.setVisibility(View.GONE);

        // 用户名密码
        loginUserNameEt = (EditText) findViewById(R.id.login_username);
        // The name is filled in before the watchers are attached, so this setText does not run
        // loginTw.
        loginUserNameEt.setText(Utils.getUser(getApplicationContext()).getUserName());

        loginUserPassEt = (EditText) findViewById(R.id.login_password);
        loginUserNameEt.addTextChangedListener(loginTw);
        loginUserPassEt.addTextChangedListener(loginTw);

        // 登录按钮
        loginBtn = (Button) findViewById(R.id.user_login_button);
        // The starting state matches the watcher's else branch, because the password field is
        // empty when the screen opens.
        loginBtn.setEnabled(false);
        loginBtn.setBackgroundColor(getResources().getColor(R.color.baseColorGray));
        loginBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed in every branch of the response handler inside
                // userLogin.
                showDialog = Utils.createProgressDialog(LoginLayoutActivity.this, "正在登陆...");
                showDialog.show();
                MobclickAgent.onEvent(LoginLayoutActivity.this, "loginBtn");
                String userName = loginUserNameEt.getText().toString().trim();
                String password = loginUserPassEt.getText().toString().trim();
                try {
                    // The encoded form replaces the typed password; only the encoded value is
                    // passed to userLogin when encoding returns normally.
                    password = DESUtils.encode(password);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                userLogin(userName, password, v);
            }
        });

        // 注册
        registTv = (TextView) findViewById(R.id.login_regist);
        registTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registTv.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {
                MobclickAgent.onEvent(LoginLayoutActivity.this, "registerBtn");
                Intent intent = new Intent();
                intent.setClass(LoginLayoutActivity.this, RegistLayoutActivity.class);
                // Registration is started with request code 0.
                LoginLayoutActivity.this.startActivityForResult(intent, 0);
            }
        });

        // 从退出登录或我的阅读进入时隐藏返回箭头
        intent = getIntent();
        String param = intent.getStringExtra("param");
        // 左上角返回箭头
        leftReturnBackLayout = (LinearLayout) LoginLayoutActivity.this
                .findViewById(R.id.left_return_back_layout);
        titleLeftImageView = ((ImageView) LoginLayoutActivity.this.findViewById(R.id.title_bar_left_imageview));
        titleLeftTextView = ((TextView) LoginLayoutActivity.this.findViewById(R.id.title_bar_left_text));
        // When the extra is "logout" or "myread", the icon and text are hidden and the back layout
        // gets no click listener. Any other value, or no extra at all, makes a tap on the layout
        // finish this screen.
        if ((param != null && param.equals("logout")) || (param != null && param.equals("myread"))) {
            titleLeftImageView.setVisibility(View.GONE);
            titleLeftTextView.setVisibility(View.GONE);
        } else {
            leftReturnBackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        loginInstan = this;
    }

    /**
     * Sends the credentials asynchronously, and the handler's callbacks update this activity's UI
     * and stored user; the view argument is not read here.
     */
    public void userLogin(final String userName, String password, View v) {
        HttpUtils.userLogin(userName, password, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The reply is expected to carry a boolean "success", then either
                    // "data.userId" or "errorMessage". A key that is missing raises JSONException
                    // and falls to the catch below.
                    if (response.getBoolean("success")) {
                        long userId = response.getJSONObject("data").getLong("userId");
                        User user = new User();
                        user.setUserId(userId);
                        user.setUserName(userName);
                        user.setLogined(true);
                        // The saved User holds the name as typed and trimmed, the server's id, and
                        // the logged-in flag.
                        Utils.saveUser(getApplicationContext(), user);

                        finish();
                        // The old main screen is finished first, so that only the newly started
                        // MainActivity remains with the new user.
                        if (MainActivity.instance != null) {
                            MainActivity.instance.finish();
                        }
                        Intent intent = new Intent();
                        intent.setClass(LoginLayoutActivity.this, MainActivity.class);
                        LoginLayoutActivity.this.startActivityForResult(intent, 0);
                        showDialog.dismiss();
                    } else {
                        Utils.showMessage(LoginLayoutActivity.this, response.getString("errorMessage"));
                        showDialog.dismiss();
                    }
                } catch (JSONException e) {
                    Utils.showMessage(LoginLayoutActivity.this, "数据解析异常");
                    showDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                // Runs for transport errors or error status codes, and always shows the same
                // network message.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Utils.showMessage(LoginLayoutActivity.this, "无法连接至服务器，请检查您的网络设置");
                showDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name and resume call pair with the page end and pause calls in onPause.
        MobclickAgent.onPageStart("登录");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("登录");
        MobclickAgent.onPause(this);
    }
}
