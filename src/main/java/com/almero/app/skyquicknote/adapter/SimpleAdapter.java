/*
 * Builds single-line text rows from a CharSequence array, one row per entry, with an optional
 * leading icon and an optional per-row flag that turns a row on or off. The constructor chosen
 * decides which of the icon and flag arrays is set; the other stays null and getView skips it.
 */
package com.almero.app.skyquicknote.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almero.app.skyquicknote.common.Util;

public class SimpleAdapter extends BaseAdapter {
    private Context mContext;
    private Drawable mIcon[];
    private CharSequence mItems[];
    private boolean mSets[]; 

    public SimpleAdapter(Context c, Drawable icon[], CharSequence[] items) {
        mContext = c;
        mIcon = icon;       
        mItems = items;
    }

    /**
     * sets is read by position in getView, so it needs at least as many entries as items.
     */
    public SimpleAdapter(Context c, CharSequence[] items, boolean[] sets) {
        mContext = c;
        mItems = items;
        mSets = sets;
    }
    
    public int getCount() {        
        return (mItems == null) ? 0:mItems.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = null;
        
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_activated_1, null);
        }
        
        if (convertView == null) return null;
        tv = (TextView)convertView.findViewById(android.R.id.text1);
        tv.setText(mItems[position]);
        
        // setCompoundDrawables draws each icon with the bounds already set on it. The icon array
        // is indexed by the same position as the text.
        if (mIcon != null) {
            tv.setCompoundDrawables(mIcon[position], null, null, null);
            tv.setCompoundDrawablePadding(Util.getPxFromDip(mContext, 8));
        }
        
        // Every branch sets both enabled and focusable because a reused row keeps the state of
        // whatever position it showed before. A false flag gives a disabled row that is still
        // focusable.
        if (mSets != null) {
            if (mSets[position]) {
                tv.setEnabled(true);
                tv.setFocusable(false);
            } else {
                tv.setEnabled(false);
                tv.setFocusable(true);
            }
        } else {
            tv.setEnabled(true);
            tv.setFocusable(false);
        }
        
        return convertView;
    }
}
