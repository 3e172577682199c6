/*
 * Shows the signed-in user's bills as a paged list with pull-to-refresh, loading the next page
 * when the last row becomes visible. The refresh and load-more tasks start HttpsClient on plain
 * threads, and each reply comes back through setResult. setResult parses the JSON, updates
 * accounts, offset and the flags, then sends a numbered message to MyHandler, which updates the
 * views. initView must run first, because it sets dataHelper, userId, the views and handler, which
 * later calls rely on.
 */
package com.tellarix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.adpater.AccountAdapter;
import com.tellarix.app.entity.User;
import com.tellarix.app.entity.UserAccountList;
import com.tellarix.app.entity.UserAccountList.Account;
import com.tellarix.app.net.HttpCallback;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.net.NetState;
import com.tellarix.app.util.ActionBarUtil;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.MD5Utils;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 我的账单，分页加载账单列表
 */
public final class AccountActivity extends BaseActivity implements HttpCallback {
    /**
     * Set to this in onCreate before initView. Used as the Context for views and toasts, and as
     * the HttpsClient callback target.
     */
    AccountActivity context;
    DataHelper dataHelper;
    PullToRefreshListView pullListView;
    TextView retryView;
    LinearLayout loadingLayout;
    LinearLayout noDataLayout;
    TextView wrongMsgView;
    View loadMoreView;
    /**
     * Read once in initView and used both in the detail request and in its signature.
     */
    String userId;
    ListView listView;
    AccountAdapter adapter;
    /**
     * Rows shown by the adapter. A first-page result replaces the whole list, and later pages are
     * appended to it.
     */
    ArrayList<Account> accounts = new ArrayList<Account>();
    String errorMsg;
    /**
     * Raw JSON of the latest first-page reply, kept so MyHandler can parse it when handling
     * message 3.
     */
    String response;
    /**
     * Cleared when a load-more request starts and set again by every setResult, so repeated
     * last-item events can't start a second request while one is pending.
     */
    boolean canLoadMore = true;
    /**
     * Goes false when a page has fewer than pageSize rows, on return code 102, or after a failure.
     * startRefresh and the retry footer set it back to true.
     */
    boolean hasMore = true;
    /**
     * Tells setResult that the next successful reply replaces the list instead of extending it.
     */
    private boolean refreshing = false;
    /**
     * Start index for the next load-more query. setResult advances it by pageSize after each
     * successful page, so with pageSize 15 it goes 0, 15, 30.
     */
    int offset = 0;
    int pageSize = 15;
    MyHandler handler;
    private ActionBarUtil actionBarUtil;

    class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!NetState.isNetworkAvailable(context)) {
                Tools.showToast(context, R.string.checkNetIsConn);
                return;
            }
            if (Tools.isDoubleClick())
                return;
            // A negative id marks a row with no adapter item, and it is ignored.
            if (id < 0)
                return;
            Account account = adapter.getItem((int) id);
            String billId = account.getBillId();
            String billType = account.getBillType() + "";

            // The signature is the MD5 of userId joined by "&" to a fixed suffix.
            String signInfo = MD5Utils.md5(userId + "&" + "SIGN_SALT_PLACEHOLDER");
            String requestData = "userId=" + userId + "&billType=" + billType + "&billId="
                    + billId + "&signInfo=" + signInfo;
            Intent intent = new Intent();

            intent.setClass(context, AccountDetailActivity.class);
            // The detail screen gets the action name and the query string separately; no request
            // is made here.
            intent.putExtra("ip", "getBillDetail.action?");
            intent.putExtra("requestData", requestData);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Always asks for the page at index 0. Like loadMoreTask, it only builds the query and starts
     * HttpsClient, and the reply arrives through setResult.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            String data = dataHelper.buildPageQuery("", pageSize, 0);
            new HttpsClient("getBills.action?", data, context).start();
        }
    };

    Runnable loadMoreTask = new Runnable() {
        @Override
        public void run() {
            // Uses the current offset, which setResult has already moved past the pages received.
            String data = dataHelper.buildPageQuery("", pageSize, offset);
            new HttpsClient("getBills.action?", data, context).start();
        }
    };

    /**
     * refreshing makes setResult clear accounts and reset offset when the reply arrives. hasMore
     * is restored so loading more works again after the end was reached.
     */
    void startRefresh() {
        hasMore = true;
        refreshing = true;
        new Thread(refreshTask).start();
    }

    void loadMore() {
        new Thread(loadMoreTask).start();
        // Stays false until setResult runs, which blocks further last-item events from starting
        // requests.
        canLoadMore = false;
    }

    public void initView() {
        actionBarUtil = new ActionBarUtil(context);
        actionBarUtil.initTitleBar("我的账单");
        dataHelper = DataHelper.getInstance(context);
        userId = dataHelper.getUserId();
        pullListView = (PullToRefreshListView) findViewById(R.id.listView_account);
        // The list stays hidden behind the loading layout until MyHandler handles its first
        // message.
        pullListView.setVisibility(View.INVISIBLE);
        pullListView.setOnItemClickListener(new OnItemClickListenerImpl());
        pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                startRefresh();
            }
        });

        pullListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Both flags must hold: no request pending, and the last page not yet reached.
                if (canLoadMore && hasMore) {
                    loadMore();
                }
            }
        });
        listView = pullListView.getRefreshableView();
        // Footer holding the retry or end-of-data text. It is added only when a first page comes
        // back full.
        loadMoreView = getLayoutInflater().inflate(R.layout.layout_load_more, null);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading_account);
        loadingLayout.setVisibility(View.VISIBLE);
        noDataLayout = (LinearLayout) findViewById(R.id.ll_none_data);
        noDataLayout.setVisibility(View.INVISIBLE);
        wrongMsgView = (TextView) findViewById(R.id.tv_wrong_msg);
        retryView = (TextView) loadMoreView.findViewById(R.id.tv_again);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry clears the end flag that a failure set and requests the same offset again,
                // since offset only advances on success.
                hasMore = true;
                retryView.setVisibility(View.GONE);
                loadMore();
            }
        });
        // Initial load. refreshing is false here, but offset is still 0, so setResult treats the
        // reply as a first page.
        new Thread(refreshTask).start();
        handler = new MyHandler(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        // Passes null, so any saved instance state is not handed to the base class.
        super.onCreate(null);
        setContentView(R.layout.activity_account);
        initView();
    }

    /**
     * Holds the activity weakly so delayed messages don't keep it reachable. Message codes: 3 is a
     * first page, 1 is an appended page or the end of data, 4 is a failure, and 6 means there are
     * no records.
     */
    static class MyHandler extends Handler {
        WeakReference<AccountActivity> activityRef;

        MyHandler(AccountActivity activity) {
            activityRef = new WeakReference<AccountActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountActivity activity = activityRef.get();
            // 页面已被回收时不再处理延迟消息
            if (activity == null)
                return;
            // Every message first hides the loading, empty and retry views and shows the list.
            // Each case then re-shows only what it needs.
            if (activity.loadingLayout.getVisibility() == View.VISIBLE)
                activity.loadingLayout.setVisibility(View.INVISIBLE);
            if (activity.noDataLayout.getVisibility() == View.VISIBLE)
                activity.noDataLayout.setVisibility(View.INVISIBLE);
            if (activity.retryView.getVisibility() == View.VISIBLE)
                activity.retryView.setVisibility(View.GONE);
            activity.pullListView.setVisibility(View.VISIBLE);
            Gson gson;
            switch (msg.what) {
                //刷新，非加载更多
                case 3:
                    // The footer is removed first so it is attached at most once. It is re-added
                    // only for a full page: 15 rows with pageSize 15 add it, 14 rows do not.
                    activity.listView.removeFooterView(activity.loadMoreView);
                    activity.pullListView.onRefreshComplete();
                    gson = new Gson();
                    UserAccountList accountList = gson.fromJson(activity.response,
                            UserAccountList.class);
                    // The parsed first page replaces the list, and a missing list becomes an empty
                    // one.
                    activity.accounts = accountList.getList();
                    if (activity.accounts == null)
                        activity.accounts = new ArrayList<Account>();
                    if (activity.accounts.size() >= activity.pageSize) {
                        activity.listView.addFooterView(activity.loadMoreView);
                    }
                    if (activity.adapter == null) {
                        activity.adapter = new AccountAdapter(activity.context, activity.accounts);
                        activity.listView.setAdapter(activity.adapter);
                    } else {
                        activity.adapter.refreshAdapter(activity.accounts);
                    }
                    break;

                case 1:
                    // When the last page was reached, the footer shows an end notice and cannot be
                    // clicked.
                    if (!activity.hasMore) {
                        activity.retryView.setVisibility(View.VISIBLE);
                        activity.retryView.setText("没有更多数据了");
                        activity.retryView.setClickable(false);
                    }
                    activity.pullListView.onRefreshComplete();
                    if (activity.adapter != null)
                        activity.adapter.refreshAdapter(activity.accounts);
                    break;

                case 4:
                    // With nothing loaded, the full-screen error view replaces the list. Otherwise
                    // a toast shows: the connection text when offline, errorMsg at default gravity
                    // when it contains the weak-network phrase, and errorMsg centred in any other
                    // case.
                    if (activity.accounts.isEmpty()) {
                        activity.wrongMsgView.setText("加载失败，点击屏幕重试");
                        activity.noDataLayout.setVisibility(View.VISIBLE);
                        activity.pullListView.setVisibility(View.INVISIBLE);
                    } else {
                        if (!NetState.isNetworkAvailable(activity.context))
                            Tools.showToast(activity.context, R.string.checkNetIsConn);
                        else if (activity.errorMsg != null && activity.errorMsg.contains("网络不给力"))
                            Tools.showToast(activity.context, activity.errorMsg);
                        else
                            Tools.showToast(activity.context, activity.errorMsg, Tools.gravityCenter);
                    }
                    activity.pullListView.onRefreshComplete();
                    // The footer becomes a clickable retry. hasMore is set false so scrolling to
                    // the end won't retry on its own.
                    activity.retryView.setVisibility(View.VISIBLE);
                    activity.retryView.setText("加载失败，点击重试");
                    activity.retryView.setClickable(true);
                    activity.hasMore = false;
                    break;

                case 6:
                    activity.wrongMsgView.setText("暂时没有交易记录，点击屏幕刷新");
                    activity.noDataLayout.setVisibility(View.VISIBLE);
                    activity.pullListView.setVisibility(View.INVISIBLE);
                    activity.pullListView.onRefreshComplete();
                    break;
            }
        }
    }

    /**
     * Shows the loading view again and reloads from the first page.
     */
    public void refresh_this(View view) {
        loadingLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.INVISIBLE);
        startRefresh();
    }

    @Override
    public void setResult(String result, String action) {
        // Any reply, including a failure, re-enables loading more.
        canLoadMore = true;
        // An empty result is treated as a network failure and sends message 4 with the
        // connection-check text.
        if (StringUtil.isEmpty(result)) {
            errorMsg = getResources().getString(R.string.checkNetIsConn);
            new Thread() {
                @Override
                public void run() {
                    // Messages are posted from a short-lived thread. The 300 ms delay applies to
                    // first-page, empty and failure messages, but not to appended pages.
                    handler.sendEmptyMessageDelayed(4, 300);
                }
            }.start();
        } else {
            Gson gson = new Gson();
            UserAccountList accountList = gson.fromJson(result, UserAccountList.class);
            if (action.equals("getBills.action?")) {
                // Return code 0 means success. Any other code is parsed again as a User to read
                // its code and message.
                if (accountList.getReturnCode() == 0) {
                    if (refreshing) {
                        accounts.clear();
                        refreshing = false;
                        offset = 0;
                    }
                    // i is the offset of the page just received. After a refresh, offset resets to
                    // 0, so i is 0, offset becomes 15, and message 3 is sent.
                    int i = offset;
                    offset += pageSize;
                    if (i == 0) {
                        response = result;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessageDelayed(3, 300);
                            }
                        }).start();
                    } else {
                        // Later pages are appended here, not in MyHandler. A page shorter than
                        // pageSize marks the end of the data.
                        UserAccountList accountList2 = gson.fromJson(result,
                                UserAccountList.class);
                        // When the list is null, no message is sent and offset stays advanced.
                        if (accountList2.getList() != null) {
                            if (accountList2.getList().size() < pageSize) {
                                hasMore = false;
                            }
                            for (int j = 0; j < accountList2.getList().size(); j++) {
                                Account account = accountList2.getList().get(j);
                                accounts.add(account);
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(1);
                                }
                            }).start();
                        }
                    }
                } else {
                    User user = gson.fromJson(result, User.class);
                    // Code 102 means there is no more data: message 6 if nothing is loaded,
                    // otherwise message 1 to show the end notice.
                    if (user.getReturnCode() == 102) {
                        hasMore = false;
                        new Thread() {
                            @Override
                            public void run() {
                                if (accounts.isEmpty()) {
                                    handler.sendEmptyMessageDelayed(6, 300);
                                } else {
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }.start();
                    } else {
                        // Any other code shows the server's message through the failure path.
                        errorMsg = user.getMsg();
                        new Thread() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessageDelayed(4, 300);
                            }
                        }.start();
                    }
                }
            }
        }
    }
}
