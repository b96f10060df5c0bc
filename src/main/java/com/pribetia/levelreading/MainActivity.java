/*
 * Main screen with four tabs, each a fragment placed in R.id.content and switched by hiding all of
 * them and then adding or showing one in a single transaction. On creation it asks the server
 * whether new welcome cover images exist. If so, it stores the publish date, downloads cover1 to
 * cover3 and sets the guide flag. It also runs UpdateAsyncTask off the main thread; when the
 * server reports a newer version, a dialog offers to start UpdateService or, for a compulsory
 * update, closes the screen on cancel. Pressing back twice within two seconds ends the process.
 */
package com.pribetia.levelreading;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribetia.levelreading.fragment.FootprintFragment;
import com.pribetia.levelreading.fragment.MyReadFragment;
import com.pribetia.levelreading.fragment.SelfFragment;
import com.pribetia.levelreading.fragment.WordsFragment;
import com.pribetia.levelreading.update.UpdateService;
import com.pribetia.levelreading.util.ApiMessage;
import com.pribetia.levelreading.util.HttpUtils;
import com.pribetia.levelreading.util.ImageUtils;
import com.pribetia.levelreading.util.Utils;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Result strings passed from doInBackground to onPostExecute; only SUCCESS leads to the update
     * dialog.
     */
    private static final String SUCCESS = "success";
    private static final String FAIL = "fail";
    /**
     * Static, so it is shared by every instance; it stays true for two seconds after the first
     * back press.
     */
    private static Boolean isExit = false;
    private View myReadLayout;
    private View wordsLayout;
    private View footprintLayout;
    private View selfLayout;
    private ImageView myReadImage;
    private ImageView wordsImage;
    private ImageView footprintImage;
    private ImageView selfImage;
    private TextView myReadText;
    private TextView wordsText;
    private TextView footprintText;
    private TextView selfText;
    private TextView titleName;

    private FragmentManager fragmentManager;
    private MyReadFragment myReadFragment;
    private WordsFragment wordsFragment;
    private FootprintFragment footprintFragment;
    private SelfFragment selfFragment;
    /**
     * Set in onCreate so that LoginLayoutActivity can finish this screen after a login.
     */
    public static MainActivity instance = null;

    // 更新下载地址
    private String urlForUpdate;
    // 是否需要更新
    private boolean needToUpdate;
    // 是否需要强制更新
    private boolean needToUpdateForCompel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        titleName = (TextView) findViewById(R.id.titleName);
        fragmentManager = getFragmentManager();
        // After a restart from saved state the fragment manager brings the tabs back itself; they
        // are found again by tag, so that no second copy is added.
        myReadFragment = (MyReadFragment) fragmentManager.findFragmentByTag("myRead");
        wordsFragment = (WordsFragment) fragmentManager.findFragmentByTag("words");
        footprintFragment = (FootprintFragment) fragmentManager.findFragmentByTag("footprint");
        selfFragment = (SelfFragment) fragmentManager.findFragmentByTag("self");
        // Views must be bound before setTabSelection, which changes their icons and colors.
        initViews();
        // After a restore the "myRead" fragment already exists, so this call refreshes and shows
        // it instead of adding a second one.
        setTabSelection(0);
        instance = this;

        // 获取欢迎页面图标
        String type = "iphone5";
        // The stored last cover update time is sent with the request; the reply's "isDownload"
        // says whether new covers exist.
        HttpUtils.getWelcomIcon(Utils.getCoverLastUpdateTime(getApplicationContext()), type,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            if (response.getBoolean("success")) {
                                JSONObject data = response.getJSONObject("data");
                                boolean isDownloadCover = false;
                                // Only the value 1 starts a download. Any other number clears the
                                // guide flag and returns without changing the stored update time.
                                if (data.getLong("isDownload") == 1) {
                                    isDownloadCover = true;
                                } else {
                                    isDownloadCover = false;
                                }
                                if (!isDownloadCover) {
                                    Utils.saveGuide(getApplicationContext(), false);
                                    return;
                                } else {
                                    // The publish date is stored as soon as a download is called
                                    // for, before any image has arrived.
                                    Utils.setCoverLastUpdateTime(getApplicationContext(),
                                            data.getString("publishDate"));
                                }

                                String fileNameStr = "cover";
                                try {
                                    // Reads the keys cover1, cover2 and cover3 in turn. For
                                    // example, i = 2 downloads the path in data.cover2 and saves
                                    // the decoded bitmap under the name "cover2". fileName is
                                    // final so that the anonymous handler can use it.
                                    for (int i = 1; i <= 3; i++) {
                                        final String fileName = fileNameStr + i;
                                        String filePath = data.getString(fileName);
                                        // Each download runs asynchronously, so the loop ends and
                                        // saveGuide(true) runs before any image has been saved.
                                        HttpUtils.getFile(filePath, new FileAsyncHttpResponseHandler(
                                                getApplicationContext()) {
                                            @Override
                                            public void onSuccess(int arg0, Header[] arg1, File arg2) {
                                                Bitmap bitmap = null;
                                                try {
                                                    FileInputStream fileInputStream = new FileInputStream(arg2);
                                                    bitmap = BitmapFactory.decodeStream(fileInputStream);
                                                    fileInputStream.close();
                                                    ImageUtils.saveFile(bitmap, fileName);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // A failed download is ignored, and the guide flag
                                            // stays as set below.
                                            @Override
                                            public void onFailure(int arg0, Header[] arg1, Throwable arg2, File arg3) {
                                            }
                                        });
                                    }
                                    Utils.saveGuide(getApplicationContext(), true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Utils.showMessage(MainActivity.this, response.getString("errorMessage"));
                            }
                        } catch (JSONException e) {
                            Utils.showMessage(MainActivity.this, "数据解析异常");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Utils.showMessage(MainActivity.this, "无法连接至服务器，请检查您的网络设置");
                    }
                });
        // The version check runs in the background; its dialog appears from onPostExecute on the
        // main thread.
        UpdateAsyncTask task = new UpdateAsyncTask();
        task.execute(10);
    }

    private void initViews() {
        myReadLayout = findViewById(R.id.myRead_layout);
        wordsLayout = findViewById(R.id.words_layout);
        footprintLayout = findViewById(R.id.footprint_layout);
        selfLayout = findViewById(R.id.self_layout);
        myReadImage = (ImageView) findViewById(R.id.myRead_image);
        wordsImage = (ImageView) findViewById(R.id.words_image);
        footprintImage = (ImageView) findViewById(R.id.footprint_image);
        selfImage = (ImageView) findViewById(R.id.self_image);
        myReadText = (TextView) findViewById(R.id.myRead_text);
        wordsText = (TextView) findViewById(R.id.words_text);
        footprintText = (TextView) findViewById(R.id.footprint_text);
        selfText = (TextView) findViewById(R.id.self_text);
        myReadLayout.setOnClickListener(this);
        wordsLayout.setOnClickListener(this);
        footprintLayout.setOnClickListener(this);
        selfLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps the four tab layouts to indexes 0 to 3 for setTabSelection.
        switch (v.getId()) {
            case R.id.myRead_layout:
                setTabSelection(0);
                break;
            case R.id.words_layout:
                setTabSelection(1);
                break;
            case R.id.footprint_layout:
                setTabSelection(2);
                break;
            case R.id.self_layout:
                setTabSelection(3);
                break;
            default:
                break;
        }
    }

    /**
     * Resets every tab icon and hides every existing fragment, then marks the chosen tab and
     * either adds its fragment under the tag that onCreate looks up or shows it and reloads its
     * data. All of this is committed at once. Any index other than 0, 1 or 2 selects the "self"
     * tab.
     */
    private void setTabSelection(int index) {
        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                myReadImage.setImageResource(R.drawable.myread_selected);
                myReadText.setTextColor(Color.WHITE);
                titleName.setText("我的阅读");
                // A tab's fragment is created and added on its first visit only; later visits
                // reuse it and call its refresh method.
                if (myReadFragment == null) {
                    myReadFragment = new MyReadFragment();
                    transaction.add(R.id.content, myReadFragment, "myRead");
                } else {
                    // Here the data is reloaded before the fragment is shown, while the words and
                    // footprint tabs reload after show.
                    myReadFragment.loadData();
                    transaction.show(myReadFragment);
                }
                break;
            case 1:
                wordsImage.setImageResource(R.drawable.words_selected);
                wordsText.setTextColor(Color.WHITE);
                titleName.setText("单词");

                if (wordsFragment == null) {
                    wordsFragment = new WordsFragment();
                    transaction.add(R.id.content, wordsFragment, "words");
                } else {
                    transaction.show(wordsFragment);
                    wordsFragment.getData();
                }
                break;
            case 2:
                footprintImage.setImageResource(R.drawable.footprint_selected);
                footprintText.setTextColor(Color.WHITE);
                titleName.setText("足迹");

                if (footprintFragment == null) {
                    footprintFragment = new FootprintFragment();
                    transaction.add(R.id.content, footprintFragment, "footprint");
                } else {
                    transaction.show(footprintFragment);
                    // Passes the REFRESH mode constant declared by FootprintFragment.
                    footprintFragment.getData(FootprintFragment.REFRESH);
                }
                break;
            default:
                selfImage.setImageResource(R.drawable.self_selected);
                selfText.setTextColor(Color.WHITE);
                titleName.setText("我");
                if (selfFragment == null) {
                    selfFragment = new SelfFragment();
                    transaction.add(R.id.content, selfFragment, "self");
                } else {
                    selfFragment.initUserInfo();
                    transaction.show(selfFragment);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * Gives every tab its unselected icon, so that after setTabSelection only the chosen tab shows
     * a selected one.
     */
    private void clearSelection() {
        myReadImage.setImageResource(R.drawable.myread_unselected);
        myReadText.setTextColor(getResources().getColor(R.color.white));
        wordsImage.setImageResource(R.drawable.words_unselected);
        wordsText.setTextColor(getResources().getColor(R.color.white));
        footprintImage.setImageResource(R.drawable.footprint_unselected);
        footprintText.setTextColor(getResources().getColor(R.color.white));
        selfImage.setImageResource(R.drawable.self_unselected);
        selfText.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Only fragments that already exist are hidden; tabs never visited have no fragment yet.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (myReadFragment != null) {
            transaction.hide(myReadFragment);
        }
        if (wordsFragment != null) {
            transaction.hide(wordsFragment);
        }
        if (footprintFragment != null) {
            transaction.hide(footprintFragment);
        }
        if (selfFragment != null) {
            transaction.hide(selfFragment);
        }
    }

    // 是否触发按键为back键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to exitBy2Click, and the method returns false for every key code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * The first press sets isExit, shows a hint and schedules a timer to reset the flag after 2000
     * ms. A second press while the flag is set finishes the activity and exits the process. For
     * example, presses at 0 s and 1.5 s exit, while a press at 2.5 s only shows the hint again.
     */
    private void exitBy2Click() {
        Timer tExit = null;
        if (isExit == false) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    private void onDownApp() {
        // The service receives the app name's string resource id and the download url stored by
        // the version check.
        Intent updateIntent = new Intent(this, UpdateService.class);
        updateIntent.putExtra("titleId", R.string.app_name);
        updateIntent.putExtra("url", urlForUpdate);
        startService(updateIntent);
    }

    class UpdateAsyncTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            String result = FAIL;
            try {
                String version = Utils.getVersion(MainActivity.this);
                List<NameValuePair> paramList = new ArrayList<NameValuePair>();
                paramList.add(new BasicNameValuePair("clientVersionNum", version));
                paramList.add(new BasicNameValuePair("platform", "android"));
                ApiMessage msg = HttpUtils.getRequest("http://app-server.example/reading/apiv1/system/versionControl"
                        , paramList);
                if (msg.isSuccess()) {
                    String data = msg.getData();
                    JSONObject jsonData = new JSONObject(data);
                    urlForUpdate = jsonData.getString("urlForUpdate");
                    needToUpdate = jsonData.getBoolean("needToUpdate");
                    needToUpdateForCompel = jsonData.getBoolean("needToUpdateForCompel");
                    if (needToUpdate) {
                        result = SUCCESS;
                    } else {
                        result = FAIL;
                    }
                } else {
                    Utils.showMessage(MainActivity.this,msg.getErrorMessage());
                    result = FAIL;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = FAIL;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so it can build and show the dialog.
            if (result.equals(SUCCESS)) {
                showUpdateDialog();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progress = values[0];
        }

        /**
         * "Download" starts UpdateService through onDownApp and does not close the screen, even
         * for a compulsory update.
         */
        private void showUpdateDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("检测到新版本");
            builder.setMessage("是否下载更新?");
            builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onDownApp();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 点击取消后移除对话框，强制更新时关闭软件
                    dialog.dismiss();
                    // Uses the flag set in doInBackground; when it is true, cancelling finishes
                    // the main screen.
                    if (needToUpdateForCompel) {
                        finish();
                    }
                }
            });
            builder.show();
        }
    }
}
