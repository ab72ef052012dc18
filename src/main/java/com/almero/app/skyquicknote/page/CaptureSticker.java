/*
 * Shows a grid of sticker drawables under four action bar tabs and returns the user's pick to the
 * caller. Each tab maps to one group of drawable IDs, and selecting a tab points the grid at a new
 * adapter over that group. The static mClipartImg holds all groups back to back in Emotion,
 * Plants, Etc, Shape order. A click turns the grid position into an index into that combined array
 * and returns it under CaptureConst.CLIPART_RESPOND with RESULT_OK. The back key, the delete key
 * and the home control finish with RESULT_CANCELED instead.
 */
package com.almero.app.skyquicknote.page;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.almero.app.skyquicknote.CaptureConst;
import com.almero.app.skyquicknote.R;
import com.almero.app.skyquicknote.adapter.SimpleResAdapter;
import com.almero.app.skyquicknote.common.RecycleUtils;

public class CaptureSticker extends Activity implements ActionBar.TabListener {
    
    /**
     * Tab positions, in the order onCreate adds the tabs. onTabSelected and the click handler both
     * compare ActionBar tab positions against these values.
     */
    public interface ClipatrType {
        public final static int CLIPART_EMOTION = 0;
        public final static int CLIPART_PLATNS  = 1;
        public final static int CLIPART_ETCS    = 2;
        public final static int CLIPART_SHAPE   = 3;
    }
    
    /**
     * Each group holds drawable resource IDs. Their order and their lengths (12, 12, 15 and 15)
     * fix the indexes in mClipartImg, so reordering or resizing a group changes the index the
     * caller receives for a sticker.
     */
    public static final int []mClipartImg_Emotion = new int [] {
        R.drawable.sticker_icon_emotion01, R.drawable.sticker_icon_emotion02, 
        R.drawable.sticker_icon_emotion03, R.drawable.sticker_icon_emotion04, 
        R.drawable.sticker_icon_emotion05, R.drawable.sticker_icon_emotion06,
        R.drawable.sticker_icon_emotion07, R.drawable.sticker_icon_emotion08,
        R.drawable.sticker_icon_emotion09, R.drawable.sticker_icon_emotion10, 
        R.drawable.sticker_icon_emotion11, R.drawable.sticker_icon_emotion12};
    public static final int []mClipartImg_Plants = new int[] {
        R.drawable.sticker_icon_livecargo01, R.drawable.sticker_icon_livecargo02,
        R.drawable.sticker_icon_livecargo03, R.drawable.sticker_icon_livecargo04,
        R.drawable.sticker_icon_livecargo05, R.drawable.sticker_icon_livecargo06,
        R.drawable.sticker_icon_livecargo07, R.drawable.sticker_icon_livecargo08,
        R.drawable.sticker_icon_livecargo09, R.drawable.sticker_icon_livecargo10,
        R.drawable.sticker_icon_livecargo11, R.drawable.sticker_icon_livecargo12};
    public static final int []mClipartImg_Etc = new int[] {
        R.drawable.sticker_icon_object01, R.drawable.sticker_icon_object02, 
        R.drawable.sticker_icon_object03, R.drawable.sticker_icon_object04, 
        R.drawable.sticker_icon_object05, R.drawable.sticker_icon_object06, 
        R.drawable.sticker_icon_object07, R.drawable.sticker_icon_object08, 
        R.drawable.sticker_icon_object09, R.drawable.sticker_icon_object10, 
        R.drawable.sticker_icon_object11, R.drawable.sticker_icon_object12, 
        R.drawable.sticker_icon_object13, R.drawable.sticker_icon_object14, 
        R.drawable.sticker_icon_object15};
    public static final int []mClipartImg_Shape = new int[] {
        R.drawable.sticker_icon_figure01, R.drawable.sticker_icon_figure02,
        R.drawable.sticker_icon_figure03, R.drawable.sticker_icon_figure04,
        R.drawable.sticker_icon_figure05, R.drawable.sticker_icon_figure06,
        R.drawable.sticker_icon_figure07, R.drawable.sticker_icon_figure08,
        R.drawable.sticker_icon_figure09, R.drawable.sticker_icon_figure10,
        R.drawable.sticker_icon_figure11, R.drawable.sticker_icon_figure12,
        R.drawable.sticker_icon_figure13, R.drawable.sticker_icon_figure14,
        R.drawable.sticker_icon_figure15 };   
    /**
     * Static, so every instance shares it. initClipartImg builds it once, and onDestroy resets it
     * to null, after which the next onCreate rebuilds it. When built it holds 54 IDs.
     */
    public static int []mClipartImg = null;
    
    private SimpleResAdapter mAdapter;
    private GridView mThumbnail;
    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_sticker);
        
        setTitle(R.string.clip_art);
        
        // Tab labels are read at indexes 0 to 3 of the add_clipart array, so that array needs at
        // least four entries.
        String[] actionItem = getResources().getStringArray(R.array.add_clipart);
        mActionBar = getActionBar();
        mActionBar.setDisplayOptions(0);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.pt_tab_unselected_holo));        
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mActionBar.addTab(mActionBar.newTab().setIcon(R.drawable.tab_emotion)
                .setText(actionItem[0]).setTabListener(this));
        mActionBar.addTab(mActionBar.newTab().setIcon(R.drawable.tab_plants)
                .setText(actionItem[1]).setTabListener(this));
        mActionBar.addTab(mActionBar.newTab().setIcon(R.drawable.tab_etcs)
                .setText(actionItem[2]).setTabListener(this));
        mActionBar.addTab(mActionBar.newTab().setIcon(R.drawable.tab_figures)
                .setText(actionItem[3]).setTabListener(this));   
        
        // The combined array must exist before any click can be mapped. The grid starts on the
        // Emotion group, which matches the first tab.
        initClipartImg();
        initView(mClipartImg_Emotion);
    }
    
    /**
     * Fills the array as Emotion at 0–11, Plants at 12–23, Etc at 24–38 and Shape at 39–53. It
     * returns early once the array exists, so repeat calls do nothing.
     */
    private void initClipartImg() {
        if (mClipartImg != null)
            return;
        
        int count =  mClipartImg_Plants.length + mClipartImg_Emotion.length
                    + mClipartImg_Etc.length + mClipartImg_Shape.length;
        mClipartImg = new int[count];
        for (int i = 0; i < mClipartImg_Emotion.length; i++) {
            mClipartImg[i] = mClipartImg_Emotion[i];
        }
        for (int i = 0; i < mClipartImg_Plants.length; i++) {
            mClipartImg[mClipartImg_Emotion.length + i] = mClipartImg_Plants[i];
        }
        for (int i = 0; i < mClipartImg_Etc.length; i++) {
            mClipartImg[mClipartImg_Plants.length + mClipartImg_Emotion.length + i] = mClipartImg_Etc[i];
        }
        for (int i = 0; i < mClipartImg_Shape.length; i++) {
            mClipartImg[mClipartImg_Plants.length + mClipartImg_Emotion.length + mClipartImg_Etc.length + i] = mClipartImg_Shape[i];
        }
    }
    
    /**
     * Runs on each tab selection. findViewById returns the same GridView from the layout each
     * time, so only the adapter and the click listener are replaced, and single-choice mode is set
     * again.
     */
    private void initView(final int[] imageSet) {
        if (mThumbnail != null) {
            mThumbnail = null;
        }
        
        mThumbnail = (GridView) findViewById(R.id.clip_thumb_gridview);
        mAdapter = new SimpleResAdapter(this, imageSet, 
                                                R.layout.clipart_grid_item, ImageView.ScaleType.FIT_CENTER);

        mThumbnail.setAdapter(mAdapter);
        mThumbnail.setChoiceMode(GridView.CHOICE_MODE_SINGLE); 

        mThumbnail.setSelector(R.drawable.transparent_bg);
        mThumbnail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                       long id)
            {
                // Clears the single-choice check so the tapped cell does not stay marked.
                mThumbnail.setItemChecked(position, false);
                
                // check a clicked image is included at which tab.
                int tabNum = mActionBar.getSelectedTab().getPosition();
                // Shifts the grid position by the sizes of the groups that come before this tab's
                // group in mClipartImg. For example, position 2 on the Etc tab becomes 2 + 12 + 12
                // = 26, the third Etc sticker. Emotion positions need no shift because that group
                // starts at 0.
                if (tabNum == ClipatrType.CLIPART_PLATNS) {
                    position += mClipartImg_Plants.length;
                } else if (tabNum == ClipatrType.CLIPART_ETCS) {
                    position += mClipartImg_Emotion.length + mClipartImg_Plants.length;
                } else if (tabNum == ClipatrType.CLIPART_SHAPE) {
                    position += mClipartImg_Emotion.length + mClipartImg_Plants.length + mClipartImg_Etc.length;
                }                    
                
                Intent data = new Intent();
                // The caller gets an index into mClipartImg, not a drawable ID.
                data.putExtra( CaptureConst.CLIPART_RESPOND, position );
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Drops the references, including the shared static mClipartImg, then recycles the view tree
     * from the window's decor view and requests a garbage collection. super.onDestroy runs last.
     */
    @Override
    protected void onDestroy() {
        mThumbnail = null;
        mAdapter = null;
        mActionBar = null;
        mClipartImg = null;
        
        Window window = getWindow();
        if ( window != null ) {
            RecycleUtils.recursiveRecycle(window.getDecorView());
        }
        System.gc();
        super.onDestroy();
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The home control cancels the pick in the same way as the back key.
        switch ( item.getItemId() ){
            case android.R.id.home: { // the controls of the navigation bar
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }
    
    @Override
    public boolean onKeyUp(int  keyCode, KeyEvent event  ) {
        switch ( keyCode ){
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DEL: {
                // A key-up flagged as canceled, meaning the press was aborted, goes to the default
                // handling and does not close the picker.
                if((event.getFlags() & KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED)
                    return super.onKeyUp(keyCode, event);
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Reselecting the current tab leaves the grid as it is.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Positions 0 to 3 show the matching group, and any other position shows the Plants group.
        int pos = tab.getPosition();

        switch (pos) {
            case ClipatrType.CLIPART_EMOTION: {
                initView(mClipartImg_Emotion);
                break;
            }
            case ClipatrType.CLIPART_PLATNS: {
                initView(mClipartImg_Plants);
                break;
            }
            case ClipatrType.CLIPART_ETCS: {
                initView(mClipartImg_Etc);
                break;
            }
            case ClipatrType.CLIPART_SHAPE: {
                initView(mClipartImg_Shape);
                break;
            }
            default: {
                initView(mClipartImg_Plants);
                break;
            }
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
    
}
