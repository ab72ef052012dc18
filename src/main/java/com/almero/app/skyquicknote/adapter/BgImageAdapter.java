/*
 * Feeds a grid with one image cell per bitmap in a list: getCount sizes the grid from that list,
 * and getView inflates or reuses a cell and puts the bitmap for its position into the cell's
 * ImageItem view. Only the bitmap-list constructor gives the grid any cells.
 */
package com.almero.app.skyquicknote.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.almero.app.skyquicknote.R;

import java.util.List;

public class BgImageAdapter extends BaseAdapter {
    private Context mContext;
    private Drawable mIcon[];
    private CharSequence mItems[];
    private boolean mSets[]; 
    private List<Bitmap> mBgBitmap;
    
    public BgImageAdapter(Context c, Drawable icon[], CharSequence[] items) {
        mContext = c;
        mIcon = icon;       
        mItems = items;
    }

    public BgImageAdapter(Context c, CharSequence[] items, boolean[] sets) {
        mContext = c;
        mItems = items;
        mSets = sets;
    }
    
    /**
     * The list is held by reference and read again by getCount and getView on each call. With
     * either other constructor it stays null, so the grid has no cells.
     */
    public BgImageAdapter(Context c, List<Bitmap> bitmap) {
        mContext = c;        
        mBgBitmap = bitmap;        
    }
    
    public int getCount() {       
        return (mBgBitmap == null) ? 0 : mBgBitmap.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        
        // The 0.95 shrink is applied only when a cell is first inflated. A recycled cell keeps the
        // scale it already has.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.template_grid_item, parent, false);
            ImageView in = (ImageView)convertView.findViewById(R.id.ImageItem);
            in.setScaleX(0.95f);
            in.setScaleY(0.95f);

        }
        
        ImageView img = (ImageView) convertView.findViewById(R.id.ImageItem);
        img.setImageBitmap(null);
        img.setImageBitmap(mBgBitmap.get(position));        

        return convertView;
    }
}
