/*
 * Shows one special topic. It fetches the topic by the id passed in the intent, turns the reply
 * into a flat list of column headings and their entries, and displays that list under a header
 * carrying the topic's summary and image. onCreate reads the extras and decides whether images may
 * load, then init builds the views and the adapter and starts the request. SubjectHandler fills
 * mTopItemInfo, mHeaderTagList and mDataList, and then updateListView reveals the list and the
 * header. Tapping a row opens the news detail for the entry at that position.
 */
package com.aldazo.modules.subject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldazo.adapter.SubjectDetailAdapter;
import com.aldazo.main.BaseActivity;
import com.aldazo.main.R;
import com.aldazo.model.SonOfSubjectItemInfo;
import com.aldazo.modules.news.NewsDetailActivity;
import com.aldazo.utils.Common;
import com.aldazo.utils.CommonUtil;
import com.aldazo.utils.HttpResponseHandler;
import com.aldazo.utils.HttpUtil;
import com.aldazo.utils.NetURL;
import com.aldazo.utils.NetWorkUtil;
import com.aldazo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedList;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectDetailActivity extends BaseActivity {
    private String newsTitle;

    private String mNewsId;
    private View mLoadingLayout;

    private ListView mListView;

    private View mHeaderView;
    private ImageView mHeaderImage;
    private TextView mHeaderTitle;

    private SubjectDetailAdapter mAdapter;

    /**
     * Topic-level fields from the reply; updateListView reads them for the header text and image.
     */
    private SonOfSubjectItemInfo mTopItemInfo = new SonOfSubjectItemInfo();
    /**
     * One entry per column heading, in reply order; each heading also appears inside mDataList.
     */
    private LinkedList<SonOfSubjectItemInfo> mHeaderTagList = new LinkedList<SonOfSubjectItemInfo>();
    /**
     * Rows in display order: a column heading followed by its entries, or by paired rows for
     * type-two columns. Item clicks index into it by list position minus the header view.
     */
    private LinkedList<SonOfSubjectItemInfo> mDataList = new LinkedList<SonOfSubjectItemInfo>();

    private FinalBitmap mFb;
    /**
     * Whether images may be fetched; it is passed to the adapter and checked again for the header
     * image.
     */
    private boolean mDownloadImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme();
        setContentView(R.layout.activity_subject_detail);

        Intent intent = getIntent();
        mNewsId = intent.getStringExtra("NewsId");
        newsTitle = intent.getStringExtra("NewsTitle");
        setTitle(newsTitle);

        mFb = FinalBitmap.create(this);
        mFb.configDiskCachePath(CommonUtil.getCacheDir(this));

        // Must run before init, because init hands mDownloadImage to the adapter constructor.
        setDownloadImage(this);

        init();
    }

    public void init() {
        mLoadingLayout = findViewById(R.id.loadingLayout);

        mListView = (ListView) findViewById(R.id.sonofsub_list);

        SharedPreferences sharedPreferences = getSharedPreferences(
                "setting_tag", Activity.MODE_PRIVATE);
        // The night flag in the "setting_tag" preferences picks the row selector; when the flag is
        // absent the day selector is used.
        boolean nightMode = sharedPreferences.getBoolean("night_tag", false);
        if (nightMode) {
            mListView.setSelector(R.drawable.item_news_night_selector);
        } else {
            mListView.setSelector(R.drawable.item_news_day_selector);
        }
        mListView.setOnItemClickListener(new MyOnItemClickListener());

        mHeaderView = LayoutInflater.from(this).inflate(R.layout.sonofsub_header, null);
        // The header stays invisible until updateListView has data to show in it.
        mHeaderView.setVisibility(View.INVISIBLE);
        mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.sonofsub_header_image);
        mHeaderTitle = (TextView) mHeaderView.findViewById(R.id.sonofsub_header_title);
        // Added before setAdapter, since older platform versions reject header views added after
        // an adapter is set.
        mListView.addHeaderView(mHeaderView);

        // The lists are still empty here; SubjectHandler fills them later and updateListView then
        // calls notifyDataSetChanged.
        mAdapter = new SubjectDetailAdapter(this, mDataList, mHeaderTagList, mDownloadImage, mFb);
        mListView.setAdapter(mAdapter);

        String url = NetURL.getSpecialTopicDetail(mNewsId);
        HttpUtil.get(this, url, new SubjectHandler());

    }

    /**
     * On mobile data, images load only when "net_work_tag" is false, its default as in
     * SettingActivity. On other networks they always load.
     */
    private void setDownloadImage(Context context) {
        boolean isMobile = NetWorkUtil.isMobile(context);
        if (isMobile) {
            mDownloadImage = !getSharedPreferences(
                    "setting_tag",
                    Activity.MODE_PRIVATE).getBoolean("net_work_tag", false);
        } else {
            mDownloadImage = true;
        }
    }


    /**
     * Groups the entries of one type-two column into rows of at most two and appends each row to
     * mDataList as an item whose typeTwoList holds its entries. repeat counts the entries in the
     * current row, and a fresh row list starts once it reaches two. For five entries the rows are
     * [0,1], [2,3] and [4]; for four they are [0,1] and [2,3]; one or two entries give a single
     * row; an empty array adds nothing.
     */
    public void fullType2List(JSONArray dataArray, String type) {
        int repeat = 0;
        int size = dataArray.length();
        ArrayList<SonOfSubjectItemInfo> collectList = new ArrayList<SonOfSubjectItemInfo>();

        // Type 2 items are grouped two per row
        for (int i = 0; i < size; i++) {
            if (repeat == 2) {
                repeat = 0;
                collectList = new ArrayList<SonOfSubjectItemInfo>();
            }
            SonOfSubjectItemInfo itemInfo = new SonOfSubjectItemInfo();
            // If a field is missing, the exception is printed and the item still goes into the row
            // with whatever fields were already set.
            try {
                itemInfo.setcType(type);

                JSONObject jsonObject = dataArray.getJSONObject(i);
                itemInfo.setcTitle(jsonObject.getString("cTitle"));
                itemInfo.setCid(jsonObject.getString("cid"));
                itemInfo.setcImage(jsonObject.getString("cImage"));
                itemInfo.setcInfo(jsonObject.getString("cInfo"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            collectList.add(itemInfo);
            // With one or two entries the whole array forms one row, emitted at the last entry.
            if (2 >= size) {
                if (i == size - 1) {
                    SonOfSubjectItemInfo finalItemInfo = new SonOfSubjectItemInfo();
                    finalItemInfo.setTypeTwoList(collectList);
                    finalItemInfo.setcType(type);
                    mDataList.add(finalItemInfo);
                }
            } else {
                if (size % 2 == 0) {
                    // Even counts: a row is emitted whenever it receives its second entry, so
                    // every row is full.
                    if (repeat == 1) {
                        SonOfSubjectItemInfo finalItemInfo = new SonOfSubjectItemInfo();
                        finalItemInfo.setTypeTwoList(collectList);
                        finalItemInfo.setcType(type);
                        mDataList.add(finalItemInfo);
                    }
                } else if (size % 2 > 0) {
                    // Odd counts: the last entry closes a row of one, and earlier rows close at
                    // their second entry as above.
                    if (i == size - 1) {
                        SonOfSubjectItemInfo finalItemInfo = new SonOfSubjectItemInfo();
                        finalItemInfo.setTypeTwoList(collectList);
                        finalItemInfo.setcType(type);
                        mDataList.add(finalItemInfo);
                    } else {
                        if (repeat == 1) {
                            SonOfSubjectItemInfo finalItemInfo = new SonOfSubjectItemInfo();
                            finalItemInfo.setTypeTwoList(collectList);
                            finalItemInfo.setcType(type);
                            mDataList.add(finalItemInfo);
                        }
                    }
                }
            }
            repeat++;
        }
    }

    public void updateListView() {
        // Called only after a successful parse: hides the loading view and shows the list.
        mLoadingLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);

        mAdapter.notifyDataSetChanged();

        mHeaderView.setVisibility(View.VISIBLE);
        mHeaderTitle.setText(mTopItemInfo.getsInfo());
        // The header image is hidden when images are not allowed on this network or the topic has
        // no image; otherwise FinalBitmap loads it with a placeholder.
        if (!mDownloadImage || TextUtils.isEmpty(mTopItemInfo.getsImage())) {
            mHeaderImage.setVisibility(View.GONE);
        } else {
            mFb.display(mHeaderImage, mTopItemInfo.getsImage(), R.drawable.loading_image);
        }
    }

    class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // Position 0 is the header view, so pos - 1 gives the matching index in mDataList.
            if (pos != 0) {
                Intent intent = new Intent(SubjectDetailActivity.this, NewsDetailActivity.class);
                intent.putExtra("NewsId", mDataList.get(pos - 1).getCid());
                startActivity(intent);
            }
        }

    }


    private class SubjectHandler extends HttpResponseHandler {
        @Override
        public void onSuccess(String content) throws Exception {
            // The reply wraps everything in a "Value" object; its sid, sTitle, sInfo, sImage and
            // sTime keys describe the topic itself.
            JSONObject jsonObject = new JSONObject(content).getJSONObject("Value");
            mTopItemInfo.sid = jsonObject.getString("sid");
            mTopItemInfo.sTitle = jsonObject.getString("sTitle");
            mTopItemInfo.sInfo = jsonObject.getString("sInfo");
            mTopItemInfo.sImage = jsonObject.getString("sImage");
            mTopItemInfo.sTime = jsonObject.getString("sTime");

            // Each element of "column" is one heading with its ColumnList of entries.
            JSONArray dataArray = jsonObject.getJSONArray("column");
            for (int i = 0; i < dataArray.length(); i++) {
                SonOfSubjectItemInfo headerInfoItem = new SonOfSubjectItemInfo();
                JSONObject dataObject = dataArray.getJSONObject(i);
                headerInfoItem.setcName(dataObject.getString("cName"));
                headerInfoItem.setcType(dataObject.getString("cType"));
                // The heading goes into both lists: into mHeaderTagList for the adapter's
                // headings, and into mDataList so that it takes a row of its own ahead of its
                // entries.
                mHeaderTagList.add(headerInfoItem);
                mDataList.add(headerInfoItem);

                JSONArray columnList = dataObject.getJSONArray("ColumnList");

                // cType is parsed as an integer. Type-two columns are grouped in pairs; every
                // other type yields one row per entry carrying the heading's cType.
                if (Integer.parseInt(headerInfoItem.getcType()) == Common.subjectTypeTwo) {
                    fullType2List(columnList, headerInfoItem.getcType());
                } else {
                    for (int j = 0; j < columnList.length(); j++) {
                        SonOfSubjectItemInfo sonInfoItem = new SonOfSubjectItemInfo();
                        sonInfoItem.setcType(headerInfoItem.getcType());
                        JSONObject sonObject = columnList.getJSONObject(j);
                        sonInfoItem.setcTitle(sonObject.getString("cTitle"));
                        sonInfoItem.setCid(sonObject.getString("cid"));
                        sonInfoItem.setcImage(sonObject.getString("cImage"));
                        sonInfoItem.setcInfo(sonObject.getString("cInfo"));
                        mDataList.add(sonInfoItem);
                    }
                }

            }
            System.out.println("the size of list is" + mDataList.size());
            // Runs once after every column is parsed, so the list is refreshed a single time.
            updateListView();
        }

        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
            if (!HttpUtil.hasShowErrorToast(error)) {
                ToastUtils.showToast(SubjectDetailActivity.this, R.string.nodata);
            }
            mLoadingLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
    }
}
