/*
 * Lists news items and greys out the ones marked as read. The constructor loads a saved map of
 * read news ids through ObjectSaveUtil under the name read_news_map. It also sets up an
 * ImageLoader with a cache directory and a default image. setContentView first resets all colors
 * to the unread ones, then greys them when the map holds the row's id, and fills in the source,
 * summary and image. refreshAdapter and refreshMap reload the read map before redrawing, so items
 * marked read elsewhere turn grey.
 */
package com.tellarix.app.adpater;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.entity.NewsList.News;
import com.tellarix.app.imageloader.ImageLoader;
import com.tellarix.app.util.ObjectSaveUtil;
import com.tellarix.app.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新闻列表
 */
public class NewsListAdapter extends BaseAdapter{
	
	private Context mContext = null;
	private ArrayList<News> list;
	private LayoutInflater inflater;
	public ImageLoader imageLoader;
	/**
	 * Maps the id of each read news item to itself. It is null when loading failed, in which case
	 * no row is greyed.
	 */
	private HashMap<String, String> read_news_map;
	private ObjectSaveUtil saveUtil;
	private Resources resources;
	
	public NewsListAdapter(Context context, 
			ArrayList<News> list){
		mContext = context;
		// saveUtil must exist before initReadNewsMap runs below, and resources is used by every
		// bind.
		resources = mContext.getResources();
		saveUtil = new ObjectSaveUtil(mContext, "read_news_map");
		setList(list);
        if(inflater == null) {
            inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        initReadNewsMap();
        imageLoader = new ImageLoader(mContext, "btct/imageCache");
        imageLoader.setDefaultImgId(R.drawable.img_news_origin);
	}
	
	private ListViewHolder getListViewHolder(View view) {
		final ListViewHolder vHolder = new ListViewHolder();
		vHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
		vHolder.tv_createtime = (TextView) view.findViewById(R.id.tv_createtime);
		vHolder.tv_from = (TextView) view.findViewById(R.id.tv_from);
		vHolder.tv_summary = (TextView) view.findViewById(R.id.tv_summary);
		vHolder.iv_news_img = (ImageView) view.findViewById(R.id.iv_news_img);
		return vHolder;
	}
	
	/**
	 * 初始化已读的公告键值对
	 */
	private void initReadNewsMap(){
		try{
			// Any failure while loading, including a stored object that is not a HashMap, leaves
			// the map null instead of throwing.
			read_news_map = (HashMap<String, String>) saveUtil.load();
		}catch(Exception e){
			read_news_map = null;
		}
	}
	
	private void setContentView(final ListViewHolder vHolder, final int position) {
		if(list != null 
				&& list.size() > 0){
			News entity = list.get(position);
			vHolder.tv_title.setText(entity.getTitle());
			// Colors are reset to the unread scheme on every bind, because a recycled row may
			// still carry the grey of a read item.
			vHolder.tv_title.setTextColor(resources.getColor(R.color.black));
			vHolder.tv_createtime.setTextColor(resources.getColor(R.color.gray_text_color));
			vHolder.tv_from.setTextColor(resources.getColor(R.color.gray_text_color));
			vHolder.tv_summary.setTextColor(resources.getColor(R.color.gray_text_color));
			String newsId = entity.getId();
			//判断当前公告是否已读，已读设置字体为灰色
			if(read_news_map != null && newsId.equals(read_news_map.get(newsId))){
				vHolder.tv_title.setTextColor(resources.getColor(R.color.gray_text_color2));
				vHolder.tv_createtime.setTextColor(resources.getColor(R.color.gray_text_color2));
				vHolder.tv_from.setTextColor(resources.getColor(R.color.gray_text_color2));
				vHolder.tv_summary.setTextColor(resources.getColor(R.color.gray_text_color2));
			}
			vHolder.tv_createtime.setText(entity.getSimpleTime());
			if(StringUtil.isNotEmpty(entity.getSource())){
				vHolder.tv_from.setText("来源："+entity.getSource());
			}else{
				vHolder.tv_from.setText("");
			}
			// Visibility is restored first, since a recycled row may have had its summary hidden.
			vHolder.tv_summary.setVisibility(View.VISIBLE);
			if(StringUtil.isNotEmpty(entity.getSummary())){
				vHolder.tv_summary.setText(entity.getSummary());
			}else{
				vHolder.tv_summary.setVisibility(View.GONE);
			}
			//设置图片
			String imageUrl = entity.getCutImgUrl();
			// Called on every bind, so a recycled ImageView is pointed at this row's image rather
			// than the previous one.
			imageLoader.displayImage(imageUrl, vHolder.iv_news_img);
		}
	}
	
	private void setList(ArrayList<News> list){
		if(list != null){
			// Shallow copy, so edits to the caller's list reach the adapter only through
			// refreshAdapter.
			this.list = (ArrayList<News>) list.clone();
			notifyDataSetChanged();
		}else{
			this.list = new ArrayList<News>();
		}
	}
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public News getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ListViewHolder vHolder;
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.item_news_list, null);
        	vHolder = getListViewHolder(convertView);
        	convertView.setTag(vHolder);
        }else{
        	vHolder = (ListViewHolder)convertView.getTag();
        }
        setContentView(vHolder, position);
		return convertView;
	}
	
	/**
	 * Reloads the read map before copying plist, so both new rows and newly read ones get the
	 * right colors. A null plist keeps the current rows.
	 */
	public void refreshAdapter(ArrayList<News> plist){
		initReadNewsMap();
		if(plist!=null){
			list = (ArrayList<News>) plist.clone();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Rereads only the read map and redraws, for when news was marked read while the list itself
	 * stayed the same.
	 */
	public void refreshMap(){
		initReadNewsMap();
		notifyDataSetChanged();
	}
	
	final static class ListViewHolder{
		TextView tv_title;
		TextView tv_createtime;
		TextView tv_from;
		TextView tv_summary;
		ImageView iv_news_img;
	}
}
