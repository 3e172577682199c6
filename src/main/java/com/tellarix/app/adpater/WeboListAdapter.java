/*
 * Lists posts with user name, content, source, time, optional retweet text and an avatar that
 * ImageLoader fetches from each post's icon value. getView reuses rows through a cached holder,
 * and setContentView rewrites every field on each bind so recycled rows show no stale data. The
 * list is a shallow copy of the caller's list, replaced whole by refreshAdapter.
 */
package com.tellarix.app.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.entity.WeboList.Webo;
import com.tellarix.app.imageloader.ImageLoader;
import com.tellarix.app.util.StringUtil;

import java.util.ArrayList;

public class WeboListAdapter extends BaseAdapter {

    private Context mContext = null;
    private LayoutInflater inflater;
    private ArrayList<Webo> list;
    private ImageLoader imageLoader;

    public WeboListAdapter(Context context, ArrayList<Webo> datas) {
        super();
        this.mContext = context;
        setList(datas);

        if (inflater == null) {
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // One loader per adapter, using the cache path given here and the default webo drawable
        // set below as its fallback image.
        imageLoader = new ImageLoader(mContext, "btct/imageCache");
        imageLoader.setDefaultImgId(R.drawable.ic_webo_default);

    }

    @Override
    public int getCount() {
        if (list != null)
            return list.size();
        return 0;
    }

    @Override
    public Webo getItem(int i) {
        if (list != null)
            return list.get(i);
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * A null argument gives an empty list, so getCount returns 0. Called only from the
     * constructor, where the adapter has no observers yet for notifyDataSetChanged to reach.
     */
    private void setList(ArrayList<Webo> list) {
        if (list != null) {
            // 复制一份新列表，存放最新数据
            this.list = (ArrayList<Webo>) list.clone();
            notifyDataSetChanged();
        } else {
            this.list = new ArrayList<Webo>();
        }
    }

    static final class ListViewHolder {
        TextView tv_username, tv_time, tv_from, tv_content, tv_retweet;
        ImageView iv_icon;
    }

    private ListViewHolder getListViewHolder(View convertView) {
        ListViewHolder holder = new ListViewHolder();
        holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
        holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
        holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        holder.tv_retweet = (TextView) convertView.findViewById(R.id.tv_retweet);
        holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        return holder;
    }

    private void setContentView(ListViewHolder holder, int position) {
        if (list != null && list.size() > 0) {
            Webo info = list.get(position);
            String username = info.getUsername();
            String content = info.getContent();
            String from = info.getFrom();
            String retweet = info.getRetweet();
            String time = info.getCreateTime();
            String icon = info.getIcon();

            holder.tv_username.setText(username);
            holder.tv_content.setText(content);
            holder.tv_from.setText(from);
            holder.tv_retweet.setText(retweet);
            holder.tv_time.setText(time);
            // Called on every bind, so a recycled row's image view is pointed at the current
            // post's icon.
            imageLoader.displayImage(icon, holder.iv_icon);

            // Visibility is set both ways because a recycled row may come from a post that had or
            // lacked retweet text.
            if (StringUtil.isEmpty(retweet))
                holder.tv_retweet.setVisibility(View.GONE);
            else
                holder.tv_retweet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_webo_list, null);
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
    public void refreshAdapter(ArrayList<Webo> list) {
        // A null list keeps the current posts but still triggers a redraw.
        if (list != null) {
            // 复制一份新列表，存放最新数据
            this.list = (ArrayList<Webo>) list.clone();
        }
        notifyDataSetChanged();
    }

}
