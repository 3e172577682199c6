/*
 * Shows history contacts in a list, with each row an inflated history_constacts_item holding a
 * real name and a username. getView inflates a row or reuses a recycled one through its
 * ListViewHolder tag, and setContentView fills it from the contact at that position.
 */
package com.tellarix.app.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.entity.HistoryContactsList.HistoryContacts;
import com.tellarix.app.util.StringUtil;

import java.util.ArrayList;

/**
 * 历史联系人列表Adapter
 */
public class HistoryContactsListAdapter extends BaseAdapter{

	private Context mContext = null;
	/**
	 * Holds the caller's list itself, not a copy, so the caller's later edits appear after
	 * notifyDataSetChanged. A null list is replaced by an empty one.
	 */
	private ArrayList<HistoryContacts> list;
	private LayoutInflater inflater;
	
	public HistoryContactsListAdapter(Context context, 
			ArrayList<HistoryContacts> list){
		mContext = context;
        setList(list);
        if(inflater == null) {
            inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
	}
	
	/**
	 * Caches the two text views once per inflated row for reuse through the view tag.
	 */
	private ListViewHolder getListViewHolder(View view) {
		final ListViewHolder vHolder = new ListViewHolder();
		vHolder.tv_realname = (TextView) view.findViewById(R.id.tv_realname);
		vHolder.tv_addrname = (TextView) view.findViewById(R.id.tv_addrname);
		return vHolder;
	}
	
	private void setContentView(final ListViewHolder vHolder, final int position) {
		if(list != null 
				&& list.size() > 0){
			final HistoryContacts entity = list.get(position);
			String realname =  entity.getRealname();
			String username =  entity.getUsername();
			// An empty real name is cleared explicitly, so a recycled row does not keep the
			// previous contact's name.
			if(StringUtil.isEmpty(realname)){
				vHolder.tv_realname.setText("");
			}else{
				vHolder.tv_realname.setText(realname);
			}
			vHolder.tv_addrname.setText(username);
		}
	}
	
	private void setList(ArrayList<HistoryContacts> list){
		if(list != null){
			this.list = list;
		}else{
			this.list = new ArrayList<HistoryContacts>();
		}
	}
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public HistoryContacts getItem(int position) {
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
        	convertView = inflater.inflate(R.layout.history_constacts_item, null);
        	vHolder = getListViewHolder(convertView);
        	convertView.setTag(vHolder);
        }else{
        	vHolder = (ListViewHolder)convertView.getTag();
        }
        setContentView(vHolder, position);
		return convertView;
	}
	
	final static class ListViewHolder{
		TextView tv_realname;
		TextView tv_addrname;
	}
}
