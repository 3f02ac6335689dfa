/*
 * Lets the user write a comment on a news item, post it to the server and optionally share it to
 * Sina Weibo. The news id and title come from the intent, and the user account comes from the
 * "setting_tag" preferences. The share checkbox state is stored per news id in the "weibo"
 * preferences, so each article remembers its own choice. After a successful post, or when the user
 * goes back, the activity finishes with RESULT_OK, which makes CommentListActivity reload its
 * comments.
 */
package com.aldazo.modules.wbb;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.aldazo.main.BaseActivity;
import com.aldazo.main.R;
import com.aldazo.utils.HttpResponseHandler;
import com.aldazo.utils.HttpUtil;
import com.aldazo.utils.Log;
import com.aldazo.utils.NetURL;
import com.aldazo.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {

    private Button mSubmitBtn;
    private EditText mCommentEd;
    private CheckBox mShareBtn;
    private int mState;
    private String mUserName = null;
    private String mNewsId;
    private String mNewsTitle;
    private String mWeiboTag;
    private SharedPreferences mSpForWeibo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme();
        setContentView(R.layout.aldazo_module_comment);
        setTitle(getString(R.string.title_comment_publish));

        // Opened before init, because init reads and writes the share state through it.
        mSpForWeibo = getSharedPreferences(
                "weibo",
                Activity.MODE_PRIVATE);
        init();
    }

    public void init() {
        SharedPreferences sharePreferences = getSharedPreferences("setting_tag", Activity.MODE_PRIVATE);
        // Falls back to an empty string when no account is saved; submitComment sends this value
        // as memberLogin.
        mUserName = sharePreferences.getString("useraccount", "");

        Intent intent = getIntent();
        mNewsId = intent.getStringExtra("NewsId");
        // The news id doubles as the preference key for the share checkbox.
        mWeiboTag = mNewsId;
        mNewsTitle = intent.getStringExtra("NewsTitle");
        mCommentEd = (EditText) findViewById(R.id.aldazo_pinluned);
        mSubmitBtn = (Button) findViewById(R.id.aldazo_submitbtn);
        mSubmitBtn.setOnClickListener(new MyOnClickListener());
        mShareBtn = (CheckBox) findViewById(R.id.comment_share);

        System.out.println("the status is" + sharePreferences.getBoolean(mWeiboTag, false));

        // An article with no stored choice starts unchecked, and each toggle is committed at once.
        mShareBtn.setChecked(mSpForWeibo.getBoolean(mWeiboTag, false));
        mShareBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = mSpForWeibo.edit();
                editor.putBoolean(mWeiboTag, isChecked);
                editor.commit();
            }
        });
    }

    @Override
    public void onBack(View view) {
        Intent backIntent = new Intent();
        backIntent.putExtra("1", "1000");
        setResult(Activity.RESULT_OK, backIntent);
        finish();
    }

    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.aldazo_submitbtn:

                    // Empty text is rejected with a toast. Otherwise sharing, when checked, is
                    // started first, and the comment is posted whatever the share's outcome.
                    if (!TextUtils.isEmpty(mCommentEd.getText().toString())) {
                        if (mShareBtn.isChecked()) {
                            share();
                        }
                        submitComment();
                    } else {
                        ToastUtils.showToast(CommentActivity.this, R.string.comment_null_notic);
                    }

                    break;
            }
        }

    }


    /**
     * 分享
     */
    public void share() {
        // Initialises ShareSDK and builds a Weibo post from the comment text, the news title and a
        // link to the article's mobile page formed from mNewsId.
        ShareSDK.initSDK(this);

        Platform.ShareParams sp = new SinaWeibo.ShareParams();
        sp.text = mCommentEd.getText().toString() + "    --来自138美业新闻分享：" + mNewsTitle + "  " + "http://m.news-portal.example/Info/m/" + mNewsId;

        Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        // The share outcome is reported only through these callbacks, each of which toasts through
        // showToast.
        weibo.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                showToast("分享评论失败");
                System.out.println("error");
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                showToast("分享评论成功");
                System.out.println("success");
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                showToast("分享评论取消");
                System.out.println("cancle");
            }
        });
        // 执行分享
        weibo.share(sp);
    }

    private void showToast(final String message) {
        // Posts the toast to the UI thread, so it works from whichever thread the share callbacks
        // arrive on.
        runOnUiThread(new Runnable() {

            public void run() {
                ToastUtils.showToast(CommentActivity.this, message);
            }
        });
    }

    private void submitComment() {
        JSONObject content = new JSONObject();
        try {
            // If the news id or the account is null, String.valueOf sends the text "null" rather
            // than a JSON null.
            content.put("newsId", String.valueOf(mNewsId));
            content.put("memberLogin", String.valueOf(mUserName));
            content.put("comment", mCommentEd.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String commentUrl = NetURL.getSubmitComment();

        HttpUtil.post(this, commentUrl, content.toString(), new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                JSONObject valueObject = new JSONObject(content).getJSONObject("Value");
                // The comment state is only read and logged; the success toast and finish happen
                // for any value.
                mState = valueObject.getInt("CommentState");
                Log.e("mState:" + mState);
                ToastUtils.showToast(CommentActivity.this, R.string.comment_success);

                Intent backIntent = new Intent();
                backIntent.putExtra("1", "1000");
                // Gives the same result as onBack, so CommentListActivity reloads and shows the
                // new comment.
                CommentActivity.this.setResult(Activity.RESULT_OK, backIntent);
                CommentActivity.this.finish();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // On failure the activity stays open and the typed text is kept, so the user can
                // submit again. The toast appears only if HttpUtil has not shown one.
                if (!HttpUtil.hasShowErrorToast(error)) {
                    ToastUtils.showToast(CommentActivity.this, R.string.comment_fail);
                }
            }
        });
    }
}
