/*
 * Registers the current user, read through Utils, under a new name and password. A shared
 * TextWatcher on both fields enables the register button only while both hold non-blank text. The
 * button shows a progress dialog and calls userRegist. On success the handler stores a logged-in
 * User, closes the open login and main screens through their static instance fields, starts a new
 * MainActivity and finishes itself. Any other result dismisses the dialog and shows a message.
 */
package com.pribetia.levelreading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pribetia.levelreading.domain.User;
import com.pribetia.levelreading.util.HttpUtils;
import com.pribetia.levelreading.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：把当前(游客)用户注册为登录用户，成功后关闭登录页并重新打开主页
 */
public class RegistLayoutActivity extends Activity {
    private ProgressDialog showDialog;
    private Button registBtn = null;
    private EditText registUserNameEt = null;
    private EditText registUserPassEt = null;

    /**
     * One watcher serves both fields, so each edit re-checks both. It reads the fields from the
     * activity, which are assigned before the listeners are added.
     */
    private TextWatcher registTw = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            // For example, name "reader" with password "   " gives false: the trimmed password is
            // empty, so the button stays disabled and gray.
            boolean filled = registUserNameEt.getText().toString().trim().length() > 0
                    && registUserPassEt.getText().toString().trim().length() > 0;
            registBtn.setEnabled(filled);
            registBtn.setBackgroundColor(getResources().getColor(filled ? R.color.baseColor : R.color.baseColorGray));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.regist_layout);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_base);

        ((TextView) findViewById(R.id.title_base)).setText("注册");
        findViewById(R.id.title_right_button).setVisibility(View.GONE);
        findViewById(R.id.left_return_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        registUserNameEt = (EditText) findViewById(R.id.regist_username);
        registUserPassEt = (EditText) findViewById(R.id.regist_password);
        registUserNameEt.addTextChangedListener(registTw);
        registUserPassEt.addTextChangedListener(registTw);

        // 注册按钮
        registBtn = (Button) findViewById(R.id.user_regist_button);
        // Starts disabled and gray because the watcher only runs after an edit.
        registBtn.setEnabled(false);
        registBtn.setBackgroundColor(getResources().getColor(R.color.baseColorGray));
        registBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                showDialog = Utils.createProgressDialog(RegistLayoutActivity.this, "正在注册...");
                showDialog.show();
                // Both values are trimmed, the same way the watcher checks them, so what is sent
                // is non-blank.
                userRegist(registUserNameEt.getText().toString().trim(), registUserPassEt.getText().toString().trim());
            }
        });
    }

    private void userRegist(final String userName, String password) {
        // The user id in effect before registering; it is sent with the request and is the
        // fallback id below.
        final long currentUserId = Utils.getUser(getApplicationContext()).getUserId();
        // userRegist encodes the password itself
        HttpUtils.userRegist(currentUserId, userName, password, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                showDialog.dismiss();
                try {
                    if (response.getBoolean("success")) {
                        JSONObject data = response.optJSONObject("data");
                        User user = new User();
                        // Takes the id from data.userId when present. data {"userId": 42} gives
                        // 42, while a missing data object or key keeps currentUserId.
                        user.setUserId(data != null ? data.optLong("userId", currentUserId) : currentUserId);
                        user.setUserName(userName);
                        user.setLogined(true);
                        // Saved before any screen is closed or reopened, so the stored user is
                        // already the registered one when the new MainActivity starts.
                        Utils.saveUser(getApplicationContext(), user);

                        // The null checks skip screens that are not open. Finishing both instances
                        // drops the old login and main screens, and the new MainActivity replaces
                        // them.
                        if (LoginLayoutActivity.loginInstan != null) {
                            LoginLayoutActivity.loginInstan.finish();
                        }
                        if (MainActivity.instance != null) {
                            MainActivity.instance.finish();
                        }
                        Intent intent = new Intent();
                        intent.setClass(RegistLayoutActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Utils.showMessage(RegistLayoutActivity.this, response.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    Utils.showMessage(RegistLayoutActivity.this, "数据解析异常");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                showDialog.dismiss();
                Utils.showMessage(RegistLayoutActivity.this, "无法连接至服务器，请检查您的网络设置");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("注册");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("注册");
        MobclickAgent.onPause(this);
    }
}
