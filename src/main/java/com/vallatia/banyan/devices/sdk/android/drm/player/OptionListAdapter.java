/*
 * List adapter that shows a list of strings. The row at itemSelected is drawn in a highlight color
 * and every other row in white, all in a font loaded from a raw resource. Rows, ids and counts
 * come straight from the list positions. setItemSelected moves the highlight and asks attached
 * views to redraw.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class OptionListAdapter extends BaseAdapter{

    private Context context;
    private Typeface openSansRegular;
    private int itemSelected;
    private ArrayList<String> items;

    /**
     * The list is held by reference, and getCount reads its size on each call.
     */
    public OptionListAdapter(Context context, ArrayList<String> items, int itemSelected){
        this.context = context;
        // The font is found by resource name. getIdentifier returns 0 if no raw resource has that
        // name.
        int open_sans_regularId = context.getResources().getIdentifier("open_sans_regular", "raw", context.getPackageName());
        this.openSansRegular = PIKSTypeFaceLoader.getFontFromRes(context, open_sans_regularId);
        this.items = items;
        this.itemSelected = itemSelected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = null;
        TextView tv = null;

        // Both branches inflate the same layout and find the same text view. They differ only in
        // text color.
        if(itemSelected == position){
            int language_itemId = context.getResources().getIdentifier("language_item", "layout", context.getPackageName());
            rowView= inflater.inflate(language_itemId, parent, false);
            int language_nameId = context.getResources().getIdentifier("language_name", "id", context.getPackageName());
            tv = (TextView) rowView.findViewById(language_nameId);
            tv.setTextColor(Color.parseColor("#01ADEE"));
        }
        else{
            int language_itemId = context.getResources().getIdentifier("language_item", "layout", context.getPackageName());
            rowView = inflater.inflate(language_itemId, parent, false);
            int language_nameId = context.getResources().getIdentifier("language_name", "id", context.getPackageName());
            tv = (TextView) rowView.findViewById(language_nameId);
            tv.setTextColor(Color.WHITE);
        }
        tv.setTypeface(openSansRegular);
        tv.setText(items.get(position));
        return rowView;
    }

    /**
     * Calls notifyDataSetChanged so visible rows redraw with the new highlight. An index outside
     * the list highlights no row.
     */
    public void setItemSelected(int itemSelected){
        this.itemSelected = itemSelected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow list order.
        return position;
    }
};
