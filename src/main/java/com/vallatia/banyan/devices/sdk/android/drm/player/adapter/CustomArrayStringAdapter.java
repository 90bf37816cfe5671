/*
 * Supplies spinner rows that are TextViews from the app's "language_item" layout, restyled white
 * with a font read from the raw "open_sans_regular" resource. The constructor resolves both
 * resources by name at run time and loads the font once for the adapter. getView and
 * getDropDownView both pass the row through style, so the closed spinner and its open list look
 * alike.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallatia.banyan.devices.sdk.android.drm.player.PIKSTypeFaceLoader;

/**
 * Spinner adapter for the player's language and subtitle choices. Each row is the "language_item"
 * layout, a TextView, drawn white in Open Sans.
 */
public class CustomArrayStringAdapter extends ArrayAdapter<String> {

    private Typeface openSansRegular;

    public CustomArrayStringAdapter(Context context, String[] options) {
        // getIdentifier gives 0 when the app package has no layout of that name, and ArrayAdapter
        // then fails when it inflates a row.
        super(context, context.getResources().getIdentifier("language_item", "layout", context.getPackageName()), options);
        int open_sans_regularId = context.getResources().getIdentifier("open_sans_regular", "raw", context.getPackageName());
        // A missing or unreadable font leaves this null, and setTypeface(null) keeps the
        // TextView's default face.
        openSansRegular = PIKSTypeFaceLoader.getFontFromRes(context, open_sans_regularId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return style(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return style(super.getDropDownView(position, convertView, parent));
    }

    private View style(View view) {
        // ArrayAdapter built with only a layout id requires that layout's root to be a TextView,
        // and this cast relies on the same thing.
        TextView textView = (TextView) view;
        textView.setTypeface(openSansRegular);
        textView.setTextColor(Color.WHITE);
        return view;
    }
}
