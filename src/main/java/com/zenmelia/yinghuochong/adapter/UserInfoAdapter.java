/*
 * Shows a grid of option labels from a list of parameter models and lets the user toggle each one
 * on or off. Selection lives in mapSelected, keyed by position. Each tap updates that map, the
 * host activity's mustSelected list and the label colours, then asks the grid to redraw. The
 * context passed in must be an IssueDetailsActivity, because the click handler casts it to reach
 * mustSelected.
 */
package com.zenmelia.yinghuochong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.modle.ParamsModle;
import com.zenmelia.yinghuochong.ui.IssueDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class UserInfoAdapter extends BaseAdapter {
    Context context;
    JSONArray arr;
    ArrayList<ParamsModle> items;
    /**
     * Position of the most recent tap, whether that tap selected or cleared the label; -1 until
     * the first tap.
     */
    public int selected = -1;
    /**
     * A position counts as selected only when its entry is present and true; cleared positions are
     * removed, not set to false.
     */
    HashMap<Integer, Boolean> mapSelected = new HashMap<Integer, Boolean>();

    public UserInfoAdapter(ArrayList<ParamsModle> arr, Context ctx) {
        this.items = arr;
        this.context = ctx;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the model.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_huodongming_gridview, parent, false);
            holder.tv_Name = (TextView) convertView
                    .findViewById(R.id.tv_itemName);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ParamsModle pm = items.get(position);
        final String name = pm.getDesc();
        holder.tv_Name.setTypeface(MyApp.getInstance().typeface);
        holder.tv_Name.setText(name);
        // Colours are reapplied on every bind so that recycled cells show their own state: white
        // on grey when selected, dark on white otherwise.
        if (mapSelected.get(position) != null && mapSelected.get(position)) {
            holder.tv_Name.setTextColor(0xffffffff);
            holder.tv_Name.setBackgroundColor(0xff9D9D9D);
        } else {
            holder.tv_Name.setTextColor(0xff424242);
            holder.tv_Name.setBackgroundColor(0xffffffff);
        }

        holder.tv_Name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selected = position;
                IssueDetailsActivity displayActivity = (IssueDetailsActivity) context;
                boolean contain = (mapSelected.get(position) != null && mapSelected
                        .get(position));
                if (contain) {
                    holder.tv_Name.setTextColor(0xff424242);
                    holder.tv_Name
                            .setBackgroundResource(R.drawable.textview_border);

                    holder.tv_Name.setBackgroundColor(0xffffffff);

                    mapSelected.remove(position);
                    // mustSelected holds 1-based positions as strings, so position 0 is stored as
                    // "1" and removed by the same text.
                    displayActivity.mustSelected.remove((position + 1) + "");

                } else {
                    holder.tv_Name.setTextColor(0xffffffff);
                    holder.tv_Name.setBackgroundColor(0xff9D9D9D);

                    mapSelected.put(position, true);
                    displayActivity.mustSelected.add((position + 1) + "");
                }
                notifyDataSetChanged();

            }
        });


        return convertView;
    }

    public class Holder {
        TextView tv_Name;

    }
}
