/*
 * Binds a list of conversion records to list rows, reusing one inflated item_convert_list view per
 * visible row through a ListViewHolder. getView inflates or recycles a row, then setContentView
 * fills it from the record at that position. Type 0 or 1 picks the title and the sign of the CNY
 * amount, and status picks between a repeal button and a state label. The adapter keeps its own
 * shallow copy of the records, which refreshAdapter replaces. Tapping the repeal button of a
 * status-0 row calls the listener set through setDoRepealListener with that row's position and
 * record id.
 */
package com.tellarix.app.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.entity.UserConvertList.ConvertList;
import com.tellarix.app.util.Tools;

import java.util.ArrayList;

/**
 * 兑换记录
 */
public class ConvertListAdapter extends BaseAdapter{
	
	private Context mContext = null;
	/**
	 * Shallow copy of the caller's records; it is not null after construction, since setList puts
	 * an empty list in place of null.
	 */
	private ArrayList<ConvertList> list;
	private LayoutInflater inflater;
	/**
	 * Called by the repeal button of status-0 rows with the row position and the record id.
	 */
	DoRepealListener mDoRepealListener;
	
	public ConvertListAdapter(Context context, 
			ArrayList<ConvertList> list){
		mContext = context;
        setList(list);
        if(inflater == null) {
            inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
	}
	
	/**
	 * Looks up each child view once per inflated row, so later binds of a recycled row skip
	 * findViewById.
	 */
	private ListViewHolder getListViewHolder(View view) {
		final ListViewHolder vHolder = new ListViewHolder();
		vHolder.btn_repeal = (Button) view.findViewById(R.id.btn_repeal);
		vHolder.tv_counts = (TextView) view.findViewById(R.id.tv_counts);
		vHolder.tv_rate = (TextView) view.findViewById(R.id.tv_rate);
		vHolder.tv_amount_cny = (TextView) view.findViewById(R.id.tv_amount_cny);
		vHolder.tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
		vHolder.tv_list_title = (TextView) view.findViewById(R.id.tv_list_title);
		vHolder.tv_state = (TextView) view.findViewById(R.id.tv_state);
		vHolder.tv_success_counts = (TextView) view.findViewById(R.id.tv_success_counts);
		return vHolder;
	}
	
	private void setContentView(final ListViewHolder vHolder, final int position) {
		if(list != null 
				&& list.size() > 0){
			ConvertList entity = list.get(position);
			final String id = entity.getId();
			if(entity.getType() == 0){
				vHolder.tv_list_title.setText("卖出BTC");
				vHolder.tv_amount_cny.setText("+"+entity.getRmbAmount());
			}else if(entity.getType() == 1){
				vHolder.tv_list_title.setText("买入BTC");
				vHolder.tv_amount_cny.setText("-"+entity.getRmbAmount());
			}
			// The success count starts as the full amount. The status cases below override it with
			// 0.0 or the partial amount, so only status 1 keeps it.
			vHolder.tv_counts.setText(entity.getAmount());
			vHolder.tv_rate.setText(entity.getRate());
			vHolder.tv_success_counts.setText(entity.getAmount());
			vHolder.tv_create_time.setText(entity.getCreateTime());
			// Every case sets the visibility of both the button and the state label, because a
			// recycled row may still show the other one from its previous record.
			switch(entity.getStatus()){
				case 0:
					vHolder.btn_repeal.setVisibility(View.VISIBLE);
					vHolder.tv_state.setVisibility(View.GONE);
					// A new listener is attached on each bind, so a recycled button reports the
					// current position and id rather than those of the record it showed before.
					vHolder.btn_repeal.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!Tools.isDoubleClick()){
								mDoRepealListener.doRepeal(position, id);
							}
						}
					});
					vHolder.tv_success_counts.setText("0.0");
					break;
				case 1:
					vHolder.btn_repeal.setVisibility(View.GONE);
					vHolder.tv_state.setVisibility(View.VISIBLE);
					vHolder.tv_state.setText("兑换成功");
					break;
				// Partial conversion shows the partial coin and CNY amounts instead of the full
				// ones. For example, type 1 with a partial CNY amount of 50 shows -50.
				case 4:
					vHolder.btn_repeal.setVisibility(View.GONE);
					vHolder.tv_state.setVisibility(View.VISIBLE);
					vHolder.tv_state.setText("部分兑换");
					vHolder.tv_success_counts.setText(entity.getPartAmount());
					if(entity.getType() == 0){
						vHolder.tv_amount_cny.setText("+"+entity.getPartRmbAmount());
					}else if(entity.getType() == 1){
						vHolder.tv_amount_cny.setText("-"+entity.getPartRmbAmount());
					}
					break;
				case 2:
					vHolder.btn_repeal.setVisibility(View.GONE);
					vHolder.tv_state.setVisibility(View.VISIBLE);
					vHolder.tv_state.setText("兑换失败");
					vHolder.tv_success_counts.setText("0.0");
					break;
				case 3:
					vHolder.btn_repeal.setVisibility(View.GONE);
					vHolder.tv_state.setVisibility(View.VISIBLE);	
					vHolder.tv_state.setText("已撤销");
					vHolder.tv_success_counts.setText("0.0");
					break;
			}
		}
	}
	
	private void setList(ArrayList<ConvertList> list){
		if(list != null){
			// clone gives a shallow copy, so later adds or removals on the caller's list do not
			// reach the adapter until refreshAdapter is called.
			this.list = (ArrayList<ConvertList>) list.clone();
			notifyDataSetChanged();
		}else{
			this.list = new ArrayList<ConvertList>();
		}
	}
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public ConvertList getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id belongs to a slot, not to a record, across
		// refreshes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ListViewHolder vHolder;
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.item_convert_list, null);
        	vHolder = getListViewHolder(convertView);
        	convertView.setTag(vHolder);
        }else{
        	vHolder = (ListViewHolder)convertView.getTag();
        }
        setContentView(vHolder, position);
		return convertView;
	}
	
	/**
	 * Replaces the rows with a shallow copy of plist. A null plist keeps the current rows but
	 * still triggers a redraw.
	 */
	public void refreshAdapter(ArrayList<ConvertList> plist){
		if(plist!=null){
			list = (ArrayList<ConvertList>) plist.clone();
		}
		notifyDataSetChanged();
	}
	
	final static class ListViewHolder{
		Button btn_repeal;
		TextView tv_counts;
		TextView tv_rate;
		TextView tv_success_counts;
		TextView tv_amount_cny;
		TextView tv_create_time;
		TextView tv_list_title;
		TextView tv_state;
	}
	
	/**
	 * Callback for the repeal button: position is the adapter position and id is the record's id
	 * at bind time.
	 */
	public interface DoRepealListener {
		void doRepeal(final int position, final String id);
	}
	
	public void setDoRepealListener(DoRepealListener doRepealListener){
		mDoRepealListener = doRepealListener;
	}

}
