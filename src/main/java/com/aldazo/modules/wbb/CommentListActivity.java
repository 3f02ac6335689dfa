/*
 * Shows the comments of one news item page by page in a pull-to-refresh list, and opens
 * CommentActivity for writing a new one. Every load goes through loadNetData with the current
 * mPage. CommentHandler replaces the list for page 1 and appends for later pages, then
 * updateListView ends whichever refresh or load-more gesture started the request, chosen by
 * mRefreshOrMoreTag. mPageCount from each reply decides whether more pages may be requested and
 * whether the empty hint shows. When CommentActivity returns RESULT_OK, the list is cleared and
 * page 1 is loaded again.
 */
package com.aldazo.modules.wbb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldazo.main.BaseActivity;
import com.aldazo.main.R;
import com.aldazo.model.Comment;
import com.aldazo.utils.Common;
import com.aldazo.utils.DateUtil;
import com.aldazo.utils.HttpResponseHandler;
import com.aldazo.utils.HttpUtil;
import com.aldazo.utils.NetURL;
import com.aldazo.utils.NetWorkUtil;
import com.aldazo.utils.ToastUtils;
import com.aldazo.view.PullListView;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListActivity extends BaseActivity {

    private PullListView mListView;
    private View mLoadingLayout;

    private String mNewsId;
    private String mNewsTitle;

    //当前页数
    private int mPage = 1;
    //总页数
    private int mPageCount;

    /**
     * Records which gesture started the pending request: normal (the first load), refresh or load
     * more. updateListView uses it to pick the matching completion call.
     */
    private int mRefreshOrMoreTag = Common.list_normal;
    private CommentListAdapter mAdapter;
    /**
     * Shared with the adapter, so it is changed in place and the adapter is notified rather than
     * replaced.
     */
    private LinkedList<Comment> mCommentList = new LinkedList<Comment>();

    private int REQUEST_CODE = 100;
    /**
     * Set when a load-more request starts and cleared on either outcome, so repeated load-more
     * triggers send no second request in the meantime.
     */
    boolean isLoadingMore = false; //是否在加载更多

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme();
        setContentView(R.layout.aldazo_module_comment_list);
        setTitle(getString(R.string.title_comment));

        init();
    }

    public void init() {
        Intent intent = getIntent();
        mNewsId = intent.getStringExtra("NewsId");
        mNewsTitle = intent.getStringExtra("NewsTitle");

        findViewById(R.id.say).setOnClickListener(new MyOnClickListener());
        mLoadingLayout = findViewById(R.id.loadingLayout);
        mListView = (PullListView) findViewById(R.id.listview1);
        // Hidden until a reply arrives; updateListView shows it when there is at least one page.
        mListView.setVisibility(View.GONE);
        mListView.setAutoLoadMore(true);
        mListView.setDoRefreshOnUIChanged(true);
        mListView.setOnRefreshListener(new PullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CommentListActivity.this.onRefresh();
            }
        });
        // Load more stays off until the first reply, after which updateListView turns it on.
        mListView.setCanLoadMore(false);
        mListView.setOnLoadListener(new PullListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!isLoadingMore) {
                    isLoadingMore = true;
                    CommentListActivity.this.onMore();
                }
            }
        });
        mAdapter = new CommentListAdapter(this, mCommentList);
        mListView.setAdapter(mAdapter);

        // Without a network only a toast is shown, and the loading view stays up.
        if (NetWorkUtil.checkNetWork(this)) {
            loadNetData();
        } else {
            ToastUtils.showToast(this, R.string.network_fail);
        }
    }

    public void onRefresh() {
        mRefreshOrMoreTag = Common.list_refresh;
        mPage = 1;
        loadNetData();
    }

    public void onMore() {
        // Requests a new page only while pages remain. With mPageCount 3 and mPage 2 this asks for
        // page 3; at page 3, load more is turned off instead.
        if (mPage < mPageCount) {
            mRefreshOrMoreTag = Common.list_requestformore;
            mPage++;
            loadNetData();
        } else {
            mListView.setCanLoadMore(false);
        }
    }

    private void loadNetData() {
        String url = NetURL.getNewsCommentList(mNewsId, mPage);
        HttpUtil.get(this, url, new CommentHandler());
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The request code is not checked, so any RESULT_OK, from a post or from going back,
        // clears the list and reloads page 1.
        if (resultCode == Activity.RESULT_OK) {
            if (mCommentList != null) {
                if (mCommentList.size() > 0)
                    mCommentList.clear();
                // Notifying here shows the empty list at once, since updateListView skips the
                // notify while the list is empty.
                mAdapter.notifyDataSetChanged();
            }
            mPage = 1;
            loadNetData();
        }
    }

    private void updateListView() {
        TextView noDataHint = (TextView) findViewById(R.id.no_data_hint);
        // Zero pages means there are no comments, so the hint replaces the list.
        noDataHint.setVisibility(mPageCount == 0 ? View.VISIBLE : View.GONE);
        mListView.setVisibility(mPageCount == 0 ? View.GONE : View.VISIBLE);
        mListView.setCanLoadMore(true); // 保证一定加载更多
        // The normal and load-more cases both end with onLoadMoreComplete; only a refresh ends
        // with onRefreshComplete.
        if (mRefreshOrMoreTag == Common.list_normal) {
            mListView.onLoadMoreComplete();
        } else if (mRefreshOrMoreTag == Common.list_refresh) {
            mListView.onRefreshComplete();
        } else if (mRefreshOrMoreTag == Common.list_requestformore) {
            mListView.onLoadMoreComplete();
        }
        if (mCommentList.size() != 0) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private class CommentHandler extends HttpResponseHandler {
        @Override
        public void onSuccess(String content) throws Exception {
            isLoadingMore = false;
            mLoadingLayout.setVisibility(View.GONE);
            JSONObject valueObject = new JSONObject(content).getJSONObject("Value");
            mPageCount = valueObject.getInt("Pages");
            // With zero pages the existing list is left unchanged.
            if (mPageCount != 0) {
                // Page 1 is a first load, a refresh or a reload after posting, so the old comments
                // are dropped before the new page is added; later pages append.
                if (mPage == 1) {
                    if (mCommentList != null) {
                        mCommentList.clear();
                    }
                }
                JSONArray dataArray = valueObject.getJSONArray("listNewsComment");
                for (int i = 0; i < dataArray.length(); i++) {
                    Comment itemInfo = new Comment();
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    itemInfo.setCid(dataObject.getString("Cid"));
                    itemInfo.setMemberLogin(dataObject.getString("MemberLogin"));
                    itemInfo.setCommentContent(dataObject.getString("CommentContent"));
                    itemInfo.setCommentTime(dataObject.getString("CommentTime"));
                    mCommentList.add(itemInfo);
                }
            }

            updateListView();
        }

        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
            if (!HttpUtil.hasShowErrorToast(error)) {
                ToastUtils.showToast(CommentListActivity.this, R.string.nodata);
            }
            mLoadingLayout.setVisibility(View.GONE);
            isLoadingMore = false;
            mListView.setVisibility(View.VISIBLE);
            // Ends both gestures, since either one may have started the request, and then turns
            // off automatic load more.
            mListView.onRefreshComplete();
            mListView.onLoadingMoreFail();
            mListView.setAutoLoadMore(false);
            // Undoes the increment from onMore, so the next load more asks for the same page
            // again. A failure on page 3 leaves mPage at 2, and the retry requests page 3.
            mPage--; // 失败时，要回退一页
        }
    }

    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Without a news id there is nothing to comment on, so only a toast is shown.
            if (!TextUtils.isEmpty(mNewsId)) {
                Intent intent = new Intent(CommentListActivity.this, CommentActivity.class);
                intent.putExtra("NewsId", mNewsId);
                intent.putExtra("NewsTitle", mNewsTitle);
                startActivityForResult(intent, REQUEST_CODE);
            } else {
                ToastUtils.showToast(CommentListActivity.this, R.string.comment_without_newsid);
            }
        }
    }

    /**
     * Adapter over the activity's comment list. It keeps the list passed in, so the activity's
     * changes show after notifyDataSetChanged.
     */
    public class CommentListAdapter extends BaseAdapter {
        private Context mContext;
        private LinkedList<Comment> data = new LinkedList<Comment>();

        public CommentListAdapter(Context mContext, LinkedList<Comment> data) {
            super();
            this.mContext = mContext;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int pos) {
            return data.get(pos);
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup arg2) {
            if (view == null) {
                // Recycled row views are reused; a new row is inflated only when no view is passed
                // in.
                view = LayoutInflater.from(mContext).inflate(R.layout.wbbcomment_item_type2, null);
            }
            Comment item = data.get(pos);
            TextView user = (TextView) view.findViewById(R.id.wbbpinlun_user);
            TextView content = (TextView) view.findViewById(R.id.wbbpinlun_content);
            TextView date = (TextView) view.findViewById(R.id.wwbpinlun_date);

            user.setText(item.getMemberLogin());
            content.setText(item.getCommentContent());
            // The raw comment time is formatted by DateUtil.getDate before display.
            date.setText(DateUtil.getDate(item.getCommentTime()));

            return view;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Null observers are ignored rather than passed to the base class.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }
}
