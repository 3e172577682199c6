/*
 * Lists news items with title, time and source, and grays out items whose ids appear in a
 * read-history map loaded through ObjectSaveUtil under read_news_map. The map is loaded in the
 * constructor and reloaded by refreshAdapter and refreshMap, so items marked read elsewhere turn
 * gray only after one of those calls. The item list is a shallow copy of the caller's list,
 * replaced whole on refresh.
 */
package com.tellarix.app.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.entity.NewsList.News;
import com.tellarix.app.util.ObjectSaveUtil;
import com.tellarix.app.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoListAdapter extends BaseAdapter {

    private Context mContext = null;
    private LayoutInflater inflater;
    private ArrayList<News> list;
    private ObjectSaveUtil saveUtil;
    private HashMap<String, String> read_news_map;

    public VideoListAdapter(Context context, ArrayList<News> datas) {
        super();
        mContext = context;
        // Created before initReadNewsMap runs at the end of the constructor, which depends on it.
        saveUtil = new ObjectSaveUtil(mContext, "read_news_map");
        setList(datas);
        if (inflater == null) {
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        initReadNewsMap();
    }

    @Override
    public int getCount() {
        if (list != null)
            return list.size();
        return 0;
    }

    @Override
    public News getItem(int i) {
        if (list != null)
            return list.get(i);
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private void setList(ArrayList<News> list) {
        if (list != null) {
            // 复制一份新列表，存放最新数据
            this.list = (ArrayList<News>) list.clone();
            notifyDataSetChanged();
        } else {
            this.list = new ArrayList<News>();
        }
    }

    /**
     * Any failure while loading, including a stored object that is not a HashMap, leaves the map
     * null, and every item is then drawn as unread.
     */
    @SuppressWarnings("unchecked")
    private void initReadNewsMap() {
        try {
            read_news_map = (HashMap<String, String>) saveUtil.load();
        } catch (Exception e) {
            read_news_map = null;
        }
    }

    static final class ListViewHolder {
        TextView tv_title, tv_createtime, tv_from;
    }

    private ListViewHolder getListViewHolder(View convertView) {
        ListViewHolder viewholder = new ListViewHolder();
        viewholder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        viewholder.tv_createtime = (TextView) convertView.findViewById(R.id.tv_createtime);
        viewholder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
        return viewholder;
    }

    private void setContentView(ListViewHolder holder, int position) {
        if (list != null && list.size() > 0) {
            News news = list.get(position);
            holder.tv_title.setText(news.getTitle());
            holder.tv_createtime.setText(news.getSimpleTime());
            if (StringUtil.isNotEmpty(news.getSource())) {
                // An empty or missing source clears the text, so a recycled view does not keep the
                // previous item's source.
                holder.tv_from.setText("来源：" + news.getSource());
            } else {
                holder.tv_from.setText("");
            }

            // The default colors are reset on every bind because a recycled view may still carry
            // the gray of a read item.
            holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_createtime.setTextColor(mContext.getResources().getColor(R.color.gray_text_color));
            holder.tv_from.setTextColor(mContext.getResources().getColor(R.color.gray_text_color));
            // An item counts as read only when the map holds its own id as the value under that
            // id. getId must be non-null, since equals is called on it.
            String id = news.getId();
            if (read_news_map != null && id.equals(read_news_map.get(id))) {
                holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.gray_text_color2));
                holder.tv_createtime.setTextColor(mContext.getResources().getColor(R.color.gray_text_color2));
                holder.tv_from.setTextColor(mContext.getResources().getColor(R.color.gray_text_color2));
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_video_list, null);
            holder = getListViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }
        setContentView(holder, position);

        return convertView;
    }

    /**
     * 用于刷新适配器的方法
     */
    public void refreshAdapter(ArrayList<News> list) {
        // The read map is reloaded first, so items read since the last load turn gray in the same
        // redraw. A null list keeps the current items.
        initReadNewsMap();
        if (list != null) {
            // 复制一份新列表，存放最新数据
            this.list = (ArrayList<News>) list.clone();
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws the current items after reloading the read map, without changing the list.
     */
    public void refreshMap() {
        initReadNewsMap();
        notifyDataSetChanged();
    }
}
