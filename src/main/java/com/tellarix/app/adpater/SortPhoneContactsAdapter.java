/*
 * Shows contacts in the order of the given SortModel list, with a letter header above the first
 * contact of each letter group, and looks up each contact's phone number by name in the supplied
 * map. A tap on a row passes that name and number to the registered ClickUserListener.
 */
package com.tellarix.app.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.model.SortModel;

import java.util.List;
import java.util.Map;

public class SortPhoneContactsAdapter extends BaseAdapter implements
		SectionIndexer {
	private List<SortModel> list = null;
	private Context mContext;
	private Map<String, String> map;

	/**
	 * The list is stored by reference, not copied, and must be non-null, since getCount calls size
	 * on it directly.
	 */
	public SortPhoneContactsAdapter(Context mContext, List<SortModel> list,
			Map<String, String> map) {
		this.mContext = mContext;
		this.list = list;
		this.map = map;
	}

	public int getCount() {
		return this.list.size();
	}

	public SortModel getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final SortModel model = list.get(position);
		final String name = model.getName();

		// Contacts with the same name get the same number. A name that is not in the map yields
		// null, which shows as empty text and reaches the listener as null.
		final String number = map.get(name);

		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.phone_constacts_item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tv_number = (TextView) view.findViewById(R.id.tv_number);

			viewHolder.ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		viewHolder.ll_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setClickUserListener must be called before any tap, because the listener is
				// called without a null check.
				mClickUserListener.clickUser(name, number);
			}
		});

		int section = getSectionForPosition(position);

		// The header shows only on the first row of each letter. Example: rows "A", "A", "B" show
		// headers at positions 0 and 2.
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(model.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		viewHolder.tv_number.setText(number);
		viewHolder.tvTitle.setText(name);

		return view;

	}

	static final class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView tv_number;
		LinearLayout ll_content;
	}

	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Returns the character code of the first sort letter as the section number, so 'B' gives 66.
	 * getPositionForSection upper-cases before comparing but this method does not, so headers
	 * appear only when the sort letters are uppercase.
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Linear scan that returns the first matching index, or -1 when no row starts with that
	 * letter.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	
	ClickUserListener mClickUserListener;
	
	public void setClickUserListener(ClickUserListener clickUserListener){
		mClickUserListener = clickUserListener;
	}
	
	public interface ClickUserListener{
		public void clickUser(String name, String number);
	}

}
