/*
 * Keeps a shallow copy of the newest price rows and, on each refresh, compares every row's last
 * price with the row at the same index in the previous snapshot, storing a rise or fall color on
 * the Price objects themselves. getView inflates one layout that holds both row styles, caches its
 * views in a ListViewHolder, and setContentView picks the style, colors and texts for each
 * position. Tapping a detail row records its position in pressed_id, sets isPressed and redraws
 * the list, so the next bind of that position toggles its detail panel and clears the flag. Rows
 * are colored only after refreshAdapter has been given a previous snapshot.
 */
package com.tellarix.app.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.entity.PriceList.Price;

import java.util.ArrayList;

/**
 * Binds price rows. Row 0 uses the ll_price2 layout; every other row uses ll_price1, which expands
 * its ll_price1_detail panel on tap. Red text and an up arrow mark a rise since the previous
 * refresh, green and a down arrow a fall; any other row shows plain text and no arrow.
 */
public class PriceListAdapter extends BaseAdapter {

    private Context mContext = null;
    private LayoutInflater inflater;
    private ArrayList<Price> list, last_list;

    private int red_color, green_color, normal_color, bg_color_pressed;

    /**
     * Colors are resolved once here so setContentView can compare a Price's stored color with
     * these ints directly. last_list stays null until refreshAdapter supplies one, so a new
     * adapter colors no rows unless the Price objects already carry one of these colors.
     */
    public PriceListAdapter(Context context, ArrayList<Price> datas) {
        super();
        red_color = context.getResources().getColor(R.color.red_price);
        green_color = context.getResources().getColor(R.color.green_price);
        normal_color = context.getResources().getColor(R.color.normal_price);
        bg_color_pressed = context.getResources().getColor(R.color.bg_price_pressed);
        this.mContext = context;
        setList(datas);

        if (inflater == null) {
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        if (list != null)
            return list.size();
        return 0;
    }

    @Override
    public Price getItem(int i) {
        if (list != null)
            return list.get(i);
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * ArrayList.clone copies only the list, so later changes to the caller's list do not reach
     * this adapter, but compareAndSetColor still writes colors into Price objects the caller
     * shares. A null argument yields an empty list, so getCount returns 0.
     */
    private void setList(ArrayList<Price> list) {
        if (list != null) {
            // 复制一份新列表，存放最新数据
            this.list = (ArrayList<Price>) list.clone();
            notifyDataSetChanged();
        } else {
            this.list = new ArrayList<Price>();
        }
    }

    /**
     * Rows are paired by index: row i of the new list is compared with row i of last_list, so both
     * lists must keep the same order and the new list must be at least as long as last_list.
     * getLast must parse as a float, or NumberFormatException propagates. Example: last "6.10" and
     * now "6.25" gives red, now "6.00" gives green, and equal values keep whatever color the Price
     * already had.
     */
    private void compareAndSetColor() {
        if (last_list != null) {
            for (int i = 0; i < last_list.size(); i++) {
                float last = Float.parseFloat(last_list.get(i).getLast());
                float this_last = Float.parseFloat(list.get(i).getLast());
                if (this_last > last) { // 最新>上个最新
                    list.get(i).setColor(red_color);
                } else if (this_last < last) { // 最新<上个最新
                    list.get(i).setColor(green_color);
                }
            }
        }
    }

    /**
     * Holds the views of both row styles because item_price_list contains both, and setContentView
     * hides the style that does not apply, so a recycled view can serve any position.
     */
    static final class ListViewHolder {
        TextView tv_sell1, tv_buy1, tv_high1, tv_low1, tv_source2, tv_yuan2, tv_last2, tv_dollar2, tv_sell2, tv_buy2, tv_high2, tv_low2,
                tv_source1, tv_yuan1, tv_d1, tv_last1, tv_dollar1, tv_vol;
        LinearLayout ll_price1_detail, ll_price1, ll_price2;
        ImageView iv_state_yuan2, iv_state_yuan1, iv_state_d1;
    }

    private ListViewHolder getListViewHolder(View convertView) {
        ListViewHolder viewholder = new ListViewHolder();
        viewholder.tv_sell1 = (TextView) convertView.findViewById(R.id.tv_sell1);
        viewholder.tv_buy1 = (TextView) convertView.findViewById(R.id.tv_buy1);
        viewholder.tv_high1 = (TextView) convertView.findViewById(R.id.tv_high1);
        viewholder.tv_low1 = (TextView) convertView.findViewById(R.id.tv_low1);

        viewholder.iv_state_yuan1 = (ImageView) convertView.findViewById(R.id.iv_state_yuan1);
        viewholder.iv_state_d1 = (ImageView) convertView.findViewById(R.id.iv_state_d1);

        viewholder.ll_price1 = (LinearLayout) convertView.findViewById(R.id.ll_price1);
        viewholder.ll_price1_detail = (LinearLayout) convertView.findViewById(R.id.ll_price1_detail);

        viewholder.tv_yuan1 = (TextView) convertView.findViewById(R.id.tv_yuan1);
        viewholder.tv_d1 = (TextView) convertView.findViewById(R.id.tv_d1);
        viewholder.tv_source1 = (TextView) convertView.findViewById(R.id.tv_source1);
        viewholder.tv_last1 = (TextView) convertView.findViewById(R.id.tv_last1);
        viewholder.tv_dollar1 = (TextView) convertView.findViewById(R.id.tv_dollar1);

        viewholder.ll_price2 = (LinearLayout) convertView.findViewById(R.id.ll_price2);
        viewholder.tv_source2 = (TextView) convertView.findViewById(R.id.tv_source2);
        viewholder.tv_last2 = (TextView) convertView.findViewById(R.id.tv_last2);
        viewholder.tv_dollar2 = (TextView) convertView.findViewById(R.id.tv_dollar2);
        viewholder.tv_sell2 = (TextView) convertView.findViewById(R.id.tv_sell2);
        viewholder.tv_buy2 = (TextView) convertView.findViewById(R.id.tv_buy2);
        viewholder.tv_high2 = (TextView) convertView.findViewById(R.id.tv_high2);
        viewholder.tv_low2 = (TextView) convertView.findViewById(R.id.tv_low2);
        viewholder.tv_vol = (TextView) convertView.findViewById(R.id.tv_vol);
        viewholder.tv_yuan2 = (TextView) convertView.findViewById(R.id.tv_yuan2);
        viewholder.iv_state_yuan2 = (ImageView) convertView.findViewById(R.id.iv_state_yuan2);
        return viewholder;
    }

    /**
     * Each branch sets the text colors, arrow images and visibility of both layouts, because a
     * recycled view may still show the previous row's state.
     */
    private void setContentView(ListViewHolder holder, final int position) {
        if (list != null && list.size() > 0) {
            Price price = list.get(position);
            if (position == 0) {
                holder.ll_price2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });

                // The test is exact int equality with the resolved red and green values, and any
                // other stored color falls to the neutral branch, which also clears the arrow.
                if (price.getColor() == red_color) {
                    holder.tv_last2.setTextColor(red_color);
                    holder.tv_yuan2.setTextColor(red_color);

                    holder.iv_state_yuan2.setImageResource(R.drawable.ic_up);
                } else if (price.getColor() == green_color) {
                    holder.tv_last2.setTextColor(green_color);
                    holder.tv_yuan2.setTextColor(green_color);

                    holder.iv_state_yuan2.setImageResource(R.drawable.ic_down);
                } else {
                    holder.tv_last2.setTextColor(normal_color);
                    holder.tv_yuan2.setTextColor(normal_color);
                    holder.iv_state_yuan2.setImageDrawable(null);
                }

                holder.tv_source2.setText(price.getSource());
                holder.tv_last2.setText(price.getLast());
                holder.tv_buy2.setText(price.getBuy());
                holder.tv_sell2.setText(price.getSell());
                holder.tv_dollar2.setText(price.getDollar());
                holder.tv_vol.setText(price.getVol());
                holder.tv_high2.setText(price.getHigh());
                holder.tv_low2.setText(price.getLow());

                holder.ll_price2.setVisibility(View.VISIBLE);
                holder.ll_price1.setVisibility(View.GONE);
            } else {
                holder.ll_price1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only records the tap. The toggle happens in the rebind that
                        // notifyDataSetChanged triggers, when this position is bound again.
                        isPressed = true;
                        pressed_id = position;
                        notifyDataSetChanged();
                    }
                });
                holder.ll_price1.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

                // pressed_id starts at 0 and position 0 never takes this branch, so every detail
                // panel stays collapsed until the first tap. When the pressed row is rebound with
                // isPressed set, its panel flips from whatever visibility the bound view has now.
                // Clearing isPressed stops later rebinds, such as scrolling or refreshes, from
                // flipping it again, and those rebinds leave the panel as the view already shows
                // it.
                if (pressed_id == position) {// 若按下id为当前id
                    if (isPressed) {// 若是按下状态
                        if (holder.ll_price1_detail.getVisibility() == View.GONE) {
                            holder.ll_price1_detail.setVisibility(View.VISIBLE);
                            holder.ll_price1.setBackgroundColor(bg_color_pressed);
                        } else {
                            holder.ll_price1_detail.setVisibility(View.GONE);
                            holder.ll_price1.setBackgroundResource(R.drawable.list_item_color_selector);
                        }
                        isPressed = false;
                    }
                } else {// 若不是当前id 则默认隐藏
                    holder.ll_price1_detail.setVisibility(View.GONE);
                    holder.ll_price1.setBackgroundResource(R.drawable.list_item_color_selector);
                }

                if (price.getColor() == red_color) {
                    holder.tv_last1.setTextColor(red_color);
                    holder.tv_dollar1.setTextColor(red_color);
                    holder.tv_yuan1.setTextColor(red_color);
                    holder.tv_d1.setTextColor(red_color);

                    holder.iv_state_yuan1.setImageResource(R.drawable.ic_up);
                    holder.iv_state_d1.setImageResource(R.drawable.ic_up);
                } else if (price.getColor() == green_color) {
                    holder.tv_last1.setTextColor(green_color);
                    holder.tv_dollar1.setTextColor(green_color);
                    holder.tv_yuan1.setTextColor(green_color);
                    holder.tv_d1.setTextColor(green_color);

                    holder.iv_state_yuan1.setImageResource(R.drawable.ic_down);
                    holder.iv_state_d1.setImageResource(R.drawable.ic_down);
                } else {
                    holder.tv_last1.setTextColor(normal_color);
                    holder.tv_dollar1.setTextColor(normal_color);
                    holder.tv_yuan1.setTextColor(normal_color);
                    holder.tv_d1.setTextColor(normal_color);
                    holder.iv_state_yuan1.setImageDrawable(null);
                    holder.iv_state_d1.setImageDrawable(null);
                }
                holder.tv_buy1.setText(price.getBuy());
                holder.tv_sell1.setText(price.getSell());
                holder.tv_high1.setText(price.getHigh());
                holder.tv_low1.setText(price.getLow());

                holder.tv_source1.setText(price.getSource());
                holder.tv_last1.setText(price.getLast());
                holder.tv_dollar1.setText(price.getDollar());

                holder.ll_price1.setVisibility(View.VISIBLE);
                holder.ll_price2.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder holder;
        // A new view gets its holder once, and recycled views fetch it from the tag, so
        // findViewById runs only when a view is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_price_list, null);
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
     *
     * @param list
     * @param last_list
     */
    public void refreshAdapter(ArrayList<Price> list, ArrayList<Price> last_list) {
        // A null list keeps the current rows, but colors are still recompared and the list
        // redrawn. A null last_list keeps the earlier snapshot, so the comparison then runs
        // against an older refresh.
        if (list != null) {
            // 复制一份新列表，存放最新数据
            this.list = (ArrayList<Price>) list.clone();
            if (last_list != null) {
                this.last_list = (ArrayList<Price>) last_list.clone();
            }
        }
        // This runs after the clone so that colors are computed for the new rows before
        // notifyDataSetChanged rebinds the views.
        compareAndSetColor();
        notifyDataSetChanged();
    }

    /**
     * Shared by the click listener and setContentView. isPressed is a one-shot flag that the next
     * bind of pressed_id consumes.
     */
    boolean isPressed = false;
    int pressed_id;


}
