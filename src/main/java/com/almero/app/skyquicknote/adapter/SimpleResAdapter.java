/*
 * Fills a list or grid from a layout resource whose cells hold an ImageItem view, showing either a
 * started AnimationDrawable or an image resource id for each position. The animation array takes
 * priority: when it is set, it decides both the count and what getView shows. Otherwise the
 * resource-id array decides them, and with neither array the adapter has no rows. Each constructor
 * fixes the layout and the scale type used for every cell.
 */
package com.almero.app.skyquicknote.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.almero.app.skyquicknote.R;

public class SimpleResAdapter extends BaseAdapter {
    private Context mContext;    
    private String mTextItems[];
    private int mThumbItems[];      
    private AnimationDrawable mDrawableThumbItems[];
    
    private int mLayout;
    private ScaleType mScaleType;
    
    /**
     * With only a layout and a scale type, both item arrays stay null and getCount returns 0.
     */
    public SimpleResAdapter(Context c, int CR_Id, ScaleType st) {
        mContext = c;
        mLayout = CR_Id;
        mScaleType = st;
    }
    
    public SimpleResAdapter(Context c, int thumb_item[], int CR_Id, ScaleType st) {
        mContext = c;        
        mThumbItems = thumb_item;              
        mLayout = CR_Id;
        mScaleType = st;
    }
    
    public SimpleResAdapter(Context c, int thumb_item[], String text_item[], int CR_Id, ScaleType st) {
        mContext = c;        
        mThumbItems = thumb_item;    
        mTextItems = text_item;
        mLayout = CR_Id;
        mScaleType = st;
    }   
    
    public SimpleResAdapter(Context c, AnimationDrawable drawable_item[], int CR_Id, ScaleType st) {
        mContext = c;        
        mDrawableThumbItems = drawable_item;              
        mLayout = CR_Id;
        mScaleType = st;
    }  
    
    public int getCount() {
        return (mDrawableThumbItems != null) ? mDrawableThumbItems.length : 
            (mThumbItems != null) ? mThumbItems.length : 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * The inflated layout must contain an ImageView with id ImageItem. The scale type is applied
     * again on every bind, including for reused cells.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(mLayout, parent, false);
        }        
        
        ImageView img = (ImageView) convertView.findViewById(R.id.ImageItem);
        img.setScaleType(mScaleType);
        
        if (mDrawableThumbItems != null) {
            Drawable d = img.getDrawable();
            // When the cell already shows this position's drawable, nothing is touched, so a
            // running animation keeps going instead of restarting. For example, a cell rebound to
            // position 2 while still showing item 2 is left as it is.
            if (mDrawableThumbItems[position].equals(d) == false) {
                // stop the animation currently shown before replacing it
                if (img.getDrawable() instanceof AnimationDrawable) {
                    AnimationDrawable ad = (AnimationDrawable)img.getDrawable();
                    ad.stop();
                }
                // The same AnimationDrawable instance is reused for its position, so start() runs
                // again each time a cell is bound to a position it does not already show.
                img.setImageDrawable(mDrawableThumbItems[position]);
                mDrawableThumbItems[position].start();
            }
        } else {
            // mThumbItems is non-null here because getCount returns 0 when both arrays are null,
            // so getView is not reached.
            img.setImageDrawable(null);
            img.setImageResource(mThumbItems[position]);
        }
        
        return convertView;
    }
}
