/*
 * Shows the video news list (type 2) with pull-to-refresh and paging of 15 items. Requests go out
 * through HttpsClient, and replies come back through setResult. setResult updates hasMore,
 * nextIndex, json and newsList, then starts a small thread or task that posts a numbered message
 * to handler, which does the UI work. When the view is built, a cached first-page JSON, if any, is
 * put into json and message 1 is sent.
 */
package com.tellarix.app.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.adpater.VideoListAdapter;
import com.tellarix.app.entity.NewsList;
import com.tellarix.app.entity.NewsList.News;
import com.tellarix.app.entity.User;
import com.tellarix.app.net.HttpCallback;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.MD5Utils;
import com.tellarix.app.util.ObjectSaveUtil;
import com.tellarix.app.util.StringUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class VideoListFragment extends Fragment implements HttpCallback {
    /**
     * Set first in onCreate; used for getActivity and passed to the handler.
     */
    VideoListFragment self;

    private int newsType = 2; //视频资讯
    int pageSize = 15; //一次加载的资讯条数

    View loadMoreView; //加载更多的View
    LinearLayout loadingLayout, errorLayout;
    TextView retryView;//点击重试

    /**
     * Index sent with the next load-more request. It is pageSize after page one, then the reply's
     * index plus pageSize.
     */
    private int nextIndex = 0;
    /**
     * notLoading is false while a load-more request is out: loadNextPage clears it and setResult
     * sets it back.
     */
    boolean hasMore = true, notLoading = true;

    PullToRefreshListView refreshListView; //下拉刷新组件
    ListView listView;
    VideoListAdapter adapter;
    ArrayList<News> newsList = new ArrayList<News>();

    private ObjectSaveUtil cache; //文件缓存

    /**
     * json holds the last first-page reply or its cached copy. While it is empty, a failed request
     * gets message 4 (the error layout) instead of message 5.
     */
    String json, errorMessage; //json对象，网络请求错误消息
    Gson gson; //gson序列化工具
    VideoListHandler handler; //处理UI刷新

    /**
     * Empty replies are never saved, so they cannot overwrite a stored list.
     */
    private void saveCache(String json) {
        if (StringUtil.isNotEmpty(json)) {
            cache.save(json);
        }
    }

    /**
     * 加载资讯首页
     */
    private void loadFirstPage() {
        String userId = DataHelper.getInstance(self.getActivity()).getAppPreferences().getString("current_user_id", "");
        // The signature is the MD5 of the type, an ampersand and a fixed string, so it is the same
        // for every page.
        String signInfo = MD5Utils.md5(newsType + "&" + "SIGN_SALT_PLACEHOLDER");
        // index=0 marks page one. setResult checks the reply's index, not which method sent the
        // request.
        String params = "pagesize=" + pageSize + "&index=0&maxId=&userId=" + userId + "&type=" + newsType + "&signInfo=" + signInfo;
        new HttpsClient("listNews.action?", params, this).start();
    }

    /**
     * 加载更多
     */
    final void loadNextPage() {
        // Cleared before the request so the last-item listener cannot start a second one.
        notLoading = false;
        int index = nextIndex;
        String signInfo = MD5Utils.md5(newsType + "&" + "SIGN_SALT_PLACEHOLDER");
        String userId = DataHelper.getInstance(self.getActivity()).getAppPreferences().getString("current_user_id", "");
        String params = "pagesize=" + pageSize + "&index=" + index + "&maxId=&userId=" + userId + "&type=" + newsType + "&signInfo=" + signInfo;
        new HttpsClient("listNews.action?", params, this).start();
    }

    private boolean loadCachedList() {
        try {
            // Any exception from load or from the cast is printed and treated as no cache.
            String cachedJson = (String) cache.load();
            if (StringUtil.isNotEmpty(cachedJson)) {
                json = cachedJson;
                new VideoCacheLoadThread(this).start();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void refresh() {
        if (listView != null) {
            listView.setSelection(0);
        }
        // Reset because a short page or code 102 may have cleared it.
        hasMore = true;
        loadFirstPage();
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.refreshMap();
        }
    }

    public void startRefreshing() {
        // handler exists only after onCreateView, so earlier calls do nothing; otherwise message 6
        // is queued after 500 ms.
        if (handler != null) {
            new VideoRefreshDelayThread(this).start();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        self = this;
        super.onCreate(savedInstanceState);
        gson = new Gson();
        // The first-page JSON is stored under the name cache_video_list_info.
        cache = new ObjectSaveUtil(self.getActivity(), "cache_video_list_info");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        loadMoreView = inflater.inflate(R.layout.layout_load_more, null);
        retryView = (TextView) loadMoreView.findViewById(R.id.tv_again);
        retryView.setOnClickListener(new VideoRetryClickListener(this));
        View view = inflater.inflate(R.layout.fragment_video_news, null);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.listView_news);
        errorLayout = (LinearLayout) view.findViewById(R.id.ll_wrong);
        errorLayout.setVisibility(View.INVISIBLE);
        // Tapping the error area reloads page one.
        errorLayout.setOnClickListener(new VideoErrorRetryListener(this));
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);

        //"下拉刷新"/"上拉加载更多"
        refreshListView.setOnRefreshListener(new VideoRefreshListener(this));
        refreshListView.setOnLastItemVisibleListener(new VideoLoadMoreListener(this));
        listView = refreshListView.getRefreshableView();
        listView.setOnItemClickListener(new VideoItemClickListener(this));

        // Must be built before loadCachedList, whose thread posts to handler at once.
        handler = new VideoListHandler(self);

        loadCachedList();
        return view;
    }

    @Override
    // 取数据
    public void setResult(String result, String action) {
        // Both are reset for every reply this method gets, success or error.
        errorMessage = "";
        notLoading = true;

        if (action.equals("listNews.action?")) {
            // An empty reply is turned into returnCode -1 so it takes the error path below.
            if (StringUtil.isEmpty(result)) result = "{\"returnCode\":-1}"; // no reply: the request failed
            NewsList list = gson.fromJson(result, NewsList.class); // 将收到的JSON数据转换为对象
            if (list.getReturnCode() == 0) {
                int index = list.getIndex();
                // Index 0 means page one. Its JSON replaces json and the cache, and message 1
                // follows after 600 ms; newsList is not changed here.
                if (index == 0) { //第一页刷新出来了所以hasMore = true
                    hasMore = true;
                    nextIndex = pageSize;
                    json = result;
                    saveCache(json); //保存缓存
                    new Thread(new VideoCacheRefreshTask(this)).start();
                } else {
                    // For example, a reply with index 15 sets nextIndex to 30.
                    nextIndex = index + pageSize;
                    NewsList showList = gson.fromJson(result, NewsList.class);
                    if (showList.getList() != null) {
                        // With pageSize 15, a page of 9 items clears hasMore, while a full page of
                        // 15 keeps it true.
                        if (showList.getList().size() < pageSize) { //收到的信息数小于一页最大长度，说明没有更多信息了
                            hasMore = false;
                        }
                        for (int i = 0; i < showList.getList().size(); i++) {
                            News info = showList.getList().get(i);
                            newsList.add(info); // 记录列表
                        }
                        new Thread(new VideoPageAppendedTask(this)).start();
                    }
                }
            } else {
                User error = gson.fromJson(result, User.class);
                // Code 102 ends paging and sends message 2. Any other code gives message 4 when
                // json is empty, else message 5 with the server's msg.
                if (error.getReturnCode() == 102) {
                    hasMore = false;
                    new VideoNoMoreDataThread(this).start();
                } else if (StringUtil.isEmpty(json)) {
                    new VideoNetworkErrorThread(this).start();
                } else {
                    errorMessage = error.getMsg();
                    new VideoLoadFailedThread(this).start();
                }
            }

        }
    }

}
