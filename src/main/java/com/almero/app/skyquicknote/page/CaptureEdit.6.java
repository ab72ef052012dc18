package com.almero.app.skyquicknote.page;
import android.app.Activity;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.almero.app.skyquicknote.CaptureConst;
import com.almero.app.skyquicknote.R;
import com.almero.app.skyquicknote.common.SettingInfo;
import com.almero.app.skyquicknote.common.Util;
import com.almero.app.skyquicknote.component.AniPopup;
import com.almero.app.skyquicknote.component.listener.AddImageListener;
import com.almero.app.skyquicknote.component.listener.ColorPickerListener;
import com.almero.app.skyquicknote.component.listener.ColorSpoidListener;
import com.almero.app.skyquicknote.component.listener.CropPenListener;
import com.almero.app.skyquicknote.component.listener.DrawPenListener;
import com.almero.app.skyquicknote.page.customview.AddItemParent;
import com.almero.app.skyquicknote.page.customview.CropPen;
import com.almero.app.skyquicknote.page.customview.DrawPen;
import java.util.ArrayList;
import java.util.List;

/**
 * Capture editing screen. It receives its own click, hover, sensor and tool callbacks, and keeps
 * which tool button is activated in sync with the pen, crop and popup state.
 */
public class CaptureEdit extends Activity implements View.OnClickListener, SensorEventListener, ColorSpoidListener, ColorPickerListener, CropPenListener, DrawPenListener, View.OnHoverListener, AddImageListener
{
    private ViewGroup mMainLayout = null;
    private ImageView mOrgImageView = null;
    private ViewGroup mMenuLayout = null;
    private boolean mDragMode = false;
    private CropPen mMemoCropPen = null;
    private DrawPen mMemoPen = null;
    /**
     * 0 means pen editing. Undo and redo run only in this mode, and the Draw and Eraser buttons
     * reinitialise the pen view when it is nonzero.
     */
    private int mCropMode = 0;
    private LinearLayout mViewOption;

    private ImageButton mSpoidBtn;
    private ImageButton[] mActionBtn;
    private ImageButton[] mSubBtn;

    /**
     * Pen kind restored when leaving the eraser. The Draw paths map 5 (eraser) to 1 before
     * restoring it.
     */
    private int mBackupPenMode;
    private int mBackupToolMode;    // 0 : pen, 1 : bubble

    private boolean mKeyLock = false;
    private AnimationSet mSettingAniSet = null;
    private boolean mShapeMode = false;
    private boolean mBubbleSelected = false;
    private int mBubbleMode = -1;

    private AniPopup mSettingPopup = new AniPopup();
    private List<AddItemParent> mAddItems = new ArrayList<AddItemParent>();
    /**
     * The toolbar starts open. The Hide button flips it and swaps its own icon.
     */
    private boolean mToolBarOpen = true;
    private boolean isImageMode = false;

    @Override
    public void onClick(View v)
    {
        // The whole handler is ignored while mKeyLock is set or before mMainLayout exists.
        if((mMainLayout != null) && (!mKeyLock))
        {
            // isAllShown is only read by the Bubble case.
            boolean isAllShown = false;
            // Every accepted click first dismisses the guide and leaves spoid mode, including
            // clicks that the popup then consumes.
            checkGuideGone();
            closeSpoidMode();

            // a touch handled by the visible setting popup is not dispatched to the buttons
            if(mSettingPopup.mViewLayout.getVisibility() == View.VISIBLE && checkAniPopupTouch(v) == true)
            {
                return;
            }

            // pen kind 5 is the eraser, 1 the default pen
            switch(v.getId())
            {
                case R.id.ImgBtn_Draw:
                    if (mMemoPen != null) mMemoPen.setDrawing(true);
                    if(mDragMode)
                    {
                        // Re-entering onClick with the Drag button flips mDragMode back to false,
                        // re-enables the spoid button and drawing on both pens, and closes the
                        // popup. The nested call passes through the same key-lock and popup guards
                        // as a real click.
                        onClick(findViewById(R.id.ImgBtn_Drag));
                    }
                    mBackupToolMode = 0;
                    // A nonzero mCropMode means a crop tool is active. The pen view is
                    // reinitialised before any pen is selected.
                    if(mCropMode != 0)
                    {
                        initPenView();
                        aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);

                        setFocusActionBtn(R.id.ImgBtn_Draw);

                        // The eraser is never restored as the backup pen; otherwise returning from
                        // the eraser to drawing would select the eraser again.
                        if(mBackupPenMode == 5) mBackupPenMode = 1;
                        changePenMode(mBackupPenMode);
                    }
                    else
                    {
                        mBubbleSelected = false;
                        // The first Draw tap after a bubble or shape only turns shape drawing off
                        // and restores the pen. It does not toggle the popup.
                        if(mShapeMode)
                        {
                            mShapeMode = false;
                            if (mMemoPen != null)
                            {
                                mMemoPen.setDrawShape(false, 0);
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                setFocusActionBtn(R.id.ImgBtn_Draw);

                                if(mBackupPenMode == 5) mBackupPenMode = 1;
                                changePenMode(mBackupPenMode);
                            }
                        }
                        else if(isImageMode)
                        {
                            if (mMemoPen != null)
                            {
                                mMemoPen.setDrawShape(false, 0);
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                setFocusActionBtn(R.id.ImgBtn_Draw);

                                if(mBackupPenMode == 5) mBackupPenMode = 1;
                                changePenMode(mBackupPenMode);
                                if(mAddItems != null)
                                {
                                    for(int i=0;i<mAddItems.size();i++)
                                    {
                                        setItemEditMode(i,false);
                                        isImageMode = false;
                                    }
                                }
                            }
                        }
                        else
                        {
                            // A tap on Draw while the eraser is active returns to the backed-up
                            // pen. A tap while a pen is active toggles the pen settings popup.
                            if(SettingInfo.mPenKind == 5)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                setFocusActionBtn(R.id.ImgBtn_Draw);

                                if(mBackupPenMode == 5) mBackupPenMode = 1;
                                changePenMode(mBackupPenMode);
                            }
                            else
                            {
                                // The popup kind and its values are set for the current pen before
                                // the popup is opened, so it never shows stale settings.
                                changePenMode(SettingInfo.mPenKind);

                                mSettingPopup.setPopupKind(0);
                                changeSettingValue();

                                // Popup state 0 opens popup 1, and states 1 and 4 only close it.
                                // Any other state is closed and then popup 1 is reopened.
                                if(mSettingPopup.getPopupState() == 0)
                                {
                                    callAniPopup(1);
                                }
                                else if(mSettingPopup.getPopupState() == 1)
                                {
                                    aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                }
                                else if(mSettingPopup.getPopupState() == 4)
                                {
                                    aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                }
                                else
                                {
                                    aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                    callAniPopup(1);
                                }
                            }
                        }
                    }
                    break;
                case R.id.ImgBtn_Eraser:
                    if (mMemoPen != null) mMemoPen.setDrawing(true);
                    if(mDragMode)
                    {
                        onClick(findViewById(R.id.ImgBtn_Drag));
                    }

                    mBubbleSelected = false;

                    mBackupToolMode = 0;
                    if(mCropMode != 0)
                    {
                        initPenView();
                        aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);

                        setFocusActionBtn(R.id.ImgBtn_Eraser);

                        // The backup pen is taken only while the current kind is not the eraser,
                        // so a second eraser tap cannot overwrite the pen that the Draw button
                        // restores.
                        if(SettingInfo.mPenKind != 5)
                        {
                            mBackupPenMode = SettingInfo.mPenKind;
                            changePenMode(5);
                        }
                    }
                    else
                    {
                        if(mShapeMode)
                        {
                            mShapeMode = false;
                            if (mMemoPen != null)
                            {
                                mMemoPen.setDrawShape(false, 0);
                            }
                            aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            setFocusActionBtn(R.id.ImgBtn_Eraser);

                            if(SettingInfo.mPenKind != 5)
                            {
                                mBackupPenMode = SettingInfo.mPenKind;
                                changePenMode(5);
                            }
                        }
                        else if(isImageMode)
                        {
                            if (mMemoPen != null)
                            {
                                mMemoPen.setDrawShape(false, 0);
                            }
                            aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            setFocusActionBtn(R.id.ImgBtn_Eraser);

                            if(SettingInfo.mPenKind != 5)
                            {
                                mBackupPenMode = SettingInfo.mPenKind;
                                changePenMode(5);
                            }
                            if(mAddItems != null)
                            {
                                for(int i=0;i<mAddItems.size();i++)
                                {
                                    setItemEditMode(i,false);
                                    isImageMode = false;
                                }
                            }
                        }
                        else
                        {
                            // The first tap on Eraser switches from a pen to the eraser. A tap
                            // while the eraser is already selected toggles its settings popup
                            // instead.
                            if(SettingInfo.mPenKind != 5)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                mBackupPenMode = SettingInfo.mPenKind;
                                setFocusActionBtn(R.id.ImgBtn_Eraser);
                                changePenMode(5);
                                changeSettingValue();
                            }
                            else
                            {
                                changePenMode(5);

                                setToolBarToolMode();

                                if(mSettingPopup.getPopupState() == 0)
                                {
                                    callAniPopup(1);
                                }
                                else if(mSettingPopup.getPopupState() == 1)
                                {
                                    aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                }
                                else if(mSettingPopup.getPopupState() == 4)
                                {
                                    aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                }
                                else
                                {
                                    aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                    callAniPopup(1);
                                }
                            }
                        }
                    }
                    break;
                case R.id.ImgBtn_CutCurve:
                    // Tapping the curve cut (index 7) while it is already active reinitialises the
                    // pen view before it is reselected.
                    if(mActionBtn[7].isActivated())
                    {
                        initPenView();
                    }
                    mActionBtn[0].setActivated(false);
                    mActionBtn[1].setActivated(false);
                    mActionBtn[7].setActivated(true);
                    setDrawBtnActive(false);
                    mActionBtn[4].setActivated(false);
                    mActionBtn[6].setActivated(false);
                    mActionBtn[5].setActivated(false);
                    mSettingPopup.setPopupKind(4);

                    if(isImageMode && mAddItems != null)
                    {
                        for(int i=0;i<mAddItems.size();i++)
                        {
                            setItemEditMode(i,false);
                            isImageMode = false;
                        }
                    }

                    // Popup 2 is toggled. In state 2 it closes and the toolbar tool mode is
                    // restored, while state 0 and any other state open popup 2.
                    if(mSettingPopup.getPopupState() == 0)
                    {
                        callAniPopup(2);
                    }
                    else if(mSettingPopup.getPopupState() == 2)
                    {
                        aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                        setToolBarToolMode();
                    }
                    else
                    {
                        callAniPopup(2);
                    }
                    break;
                case R.id.ImgBtn_Drag:
                    aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                    mDragMode = !mDragMode;
                    v.setActivated(mDragMode);
                    // While drag mode is on, the spoid button is disabled and neither pen takes
                    // drawing input.
                    setBtnEnable(mSpoidBtn, !mDragMode);
                    if(mMemoCropPen != null) mMemoCropPen.setDrawing(!mDragMode);
                    if(mMemoPen != null) mMemoPen.setDrawing(!mDragMode);
                    break;
                case R.id.ImgBtn_BtnHide:
                    // When mBubbleMode is -1, hiding or showing the toolbar also resets the tool
                    // to the pen and re-enables drawing. Otherwise only the popup is closed.
                    if(mBubbleMode == -1)
                    {
                        if (mMemoPen != null) mMemoPen.setDrawing(true);
                        aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                        mBackupToolMode = 0;
                        setToolBarToolMode();
                    }
                    else
                    {
                        aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                    }

                    AnimationSet aniset = new AnimationSet(true);
                    // The menu width is read before the toolbar opens or closes and is passed to
                    // the slide animation.
                    int width = mMenuLayout.getWidth();
                    if (!mToolBarOpen)
                    {
                        aniset = Util.toolBarShowAni(aniset, width);
                        toolbarOpen();
                        // mActionBtn is indexed by the position Util.findBtn reports for the id
                        // within CaptureConst.mToolActionId, so both arrays must keep the same
                        // order. The icon shows the action the next tap will perform.
                        mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_close);
                    }
                    else
                    {
                        aniset = Util.toolBarCloseAni(aniset, width);
                        toolbarClose();
                        mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_open);
                    }
                    mViewOption.startAnimation(aniset);
                    break;
                case R.id.ImgBtn_HideBG:
                    // The original image is GONE, not just invisible, while hidden, and mSubBtn[0]
                    // stays activated for as long as it is hidden.
                    if(mOrgImageView.getVisibility() == View.VISIBLE)
                    {
                        mOrgImageView.setVisibility(View.GONE);
                        mSubBtn[0].setActivated(true);
                    }
                    else
                    {
                        mOrgImageView.setVisibility(View.VISIBLE);
                        mSubBtn[0].setActivated(false);
                    }
                    break;
                case R.id.ImgBtn_NaviBack:
                    backKey();
                    break;
                case R.id.ImgBtn_NaviHide:
                    if(checkHideNavi())
                    {
                        showHideNavi(false);
                    }
                    else
                    {
                        showHideNavi(true);
                    }
                    break;
                case R.id.ImgBtn_Save:
                    wayToSave();
                    break;
                case R.id.ImgBtn_CutSq:
                    // Re-entering onClick for the Drag button turns drag mode off, which also
                    // calls setDrawing(true) on mMemoPen, so the setDrawing(false) on the next
                    // line must come after this toggle or the pen would keep drawing during the
                    // square cut.
                    if(mDragMode) onClick(findViewById(R.id.ImgBtn_Drag));
                    if (mMemoPen != null) mMemoPen.setDrawing(false);
                    initCropPenView(2);
                    mActionBtn[0].setActivated(false);
                    mActionBtn[1].setActivated(false);
                    mActionBtn[7].setActivated(false);
                    mActionBtn[8].setActivated(true);
                    break;
                case R.id.ImgBtn_Undo:
                    // Undo and redo act only while no crop tool is active (mCropMode 0) and a pen
                    // view exists.
                    if(mCropMode == 0)
                    {
                        if (mMemoPen != null)
                        {
                            // Popup states 1 through 4 are closed before undo. State 0 is left as
                            // it is.
                            if(mSettingPopup.getPopupState() == 1)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            }
                            else if(mSettingPopup.getPopupState() == 2)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            }
                            else if(mSettingPopup.getPopupState() == 3)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            }
                            else if(mSettingPopup.getPopupState() == 4)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            }

                            mActionBtn[6].setActivated(false);
                            mActionBtn[5].setActivated(false);
                            mActionBtn[7].setActivated(false);
                            // Outside shape mode the Draw or Eraser button is reactivated to match
                            // the current pen kind, and shape drawing is turned off before the
                            // stroke is undone.
                            if(!mShapeMode)
                            {
                                if(SettingInfo.mPenKind != 5) mActionBtn[0].setActivated(true);
                                else mActionBtn[1].setActivated(true);
                                mActionBtn[4].setActivated(false);
                                mBubbleSelected = false;
                                mMemoPen.setDrawShape(false, 5);
                            }
                            mMemoPen.drawUndo();
                            // The undo and redo buttons are refreshed from the history size and
                            // position left after this step.
                            setVisibleUndoBtn(mMemoPen.getUndoSize(), mMemoPen.getUndoIndex());
                        }
                    }
                    break;
                case R.id.ImgBtn_Redo:
                    if(mCropMode == 0)
                    {
                        if (mMemoPen != null)
                        {
                            if(mSettingPopup.getPopupState() == 1)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            }
                            else if(mSettingPopup.getPopupState() == 2)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            }
                            else if(mSettingPopup.getPopupState() == 3)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            }
                            else if(mSettingPopup.getPopupState() == 4)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            }

                            mActionBtn[6].setActivated(false);
                            mActionBtn[5].setActivated(false);
                            mActionBtn[7].setActivated(false);
                            if(!mShapeMode)
                            {
                                if(SettingInfo.mPenKind != 5) mActionBtn[0].setActivated(true);
                                else mActionBtn[1].setActivated(true);
                                mActionBtn[4].setActivated(false);
                                mBubbleSelected = false;
                                mMemoPen.setDrawShape(false, 5);
                            }
                            mMemoPen.drawRedo();
                            // The undo and redo buttons are refreshed from the history size and
                            // position left after this step.
                            setVisibleUndoBtn(mMemoPen.getUndoSize(), mMemoPen.getUndoIndex());
                        }
                    }
                    break;
                case R.id.ImgBtn_Share:
                    // A send intent typed image/jpeg is handed to onCreateChooseMemu.
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    onCreateChooseMemu(intent);
                    break;
                case R.id.ImgBtn_Bubble:
                    if (mMemoPen != null) mMemoPen.setDrawing(true);
                    if(mDragMode)
                    {
                        onClick(findViewById(R.id.ImgBtn_Drag));
                    }
                    if(mActionBtn[7].isActivated())
                    {
                        initPenView();
                    }

                    if(isImageMode && mAddItems != null)
                    {
                        for(int i=0;i<mAddItems.size();i++)
                        {
                            setItemEditMode(i,false);
                            isImageMode = false;
                        }
                    }

                    // A second tap while the bubble button (index 4) is already activated is
                    // recorded in isAllShown and only toggles the bubble popup. It does not
                    // reselect the shape.
                    if(mActionBtn[4].isActivated()) {
                        isAllShown = true;
                    }
                    else
                    {
                        setFocusActionBtn(R.id.ImgBtn_Bubble);
                        mShapeMode = true;
                    }

                    setDrawBtnActive(false);
                    mSettingPopup.setPopupKind(3);

                    // With mBubbleMode at -1 the Bubble button only toggles popup 3. Otherwise a
                    // first tap switches straight to drawing the stored bubble shape with the
                    // backed-up pen.
                    if(mBubbleMode == -1)
                    {
                        if(mSettingPopup.getPopupState() == 0)
                        {
                            callAniPopup(3);
                        }
                        else if(mSettingPopup.getPopupState() == 3)
                        {
                            setToolBarToolMode();
                            aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);

                        }
                        else
                        {
                            callAniPopup(3);
                        }
                    }
                    else
                    {
                        // Tool mode 1 marks the bubble tool as the one in use, while the Draw,
                        // Eraser and Hide paths reset it to 0 (pen).
                        mBackupToolMode = 1;
                        if(!isAllShown)
                        {
                            mBubbleSelected = true;
                            aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            mMemoPen.setDrawShape(true, mBubbleMode);
                            changePenMode(mBackupPenMode);
                        }
                        else
                        {
                            if(mSettingPopup.getPopupState() == 3)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            }
                            else
                            {
                                callAniPopup(3);
                            }
                        }
                    }
                    break;
                case R.id.ImgBtn_BG:
                    if (mMemoPen != null) mMemoPen.setDrawing(true);
                    if(mDragMode)
                    {
                        onClick(findViewById(R.id.ImgBtn_Drag));
                    }
                    if(mActionBtn[7].isActivated())
                    {
                        initPenView();
                    }
                    mActionBtn[0].setActivated(false);
                    mActionBtn[1].setActivated(false);
                    mActionBtn[7].setActivated(false);
                    setDrawBtnActive(false);
                    mActionBtn[4].setActivated(false);
                    mActionBtn[6].setActivated(false);
                    mActionBtn[5].setActivated(true);
                    if(isImageMode)
                    {
                        if (mMemoPen != null)
                        {
                            mMemoPen.setDrawShape(false, 0);
                        }
                        aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                        if(mAddItems != null)
                        {
                            for(int i=0;i<mAddItems.size();i++)
                            {
                                setItemEditMode(i,false);
                            }
                        }
                        isImageMode = false;
                    }
                    // The background popup is toggled by kind as well as state. In state 1 it only
                    // closes if it already shows kind 1; otherwise it is closed and reopened as
                    // kind 1.
                    if(mSettingPopup.getPopupState() == 0)
                    {
                        mSettingPopup.setPopupKind(1);
                        callAniPopup(1);
                    }
                    else if(mSettingPopup.getPopupState() == 1)
                    {
                        if(mSettingPopup.getPopupKind() != 1)
                        {
                            mSettingPopup.setPopupKind(1);
                            aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            callAniPopup(1);
                        }
                        else
                        {
                            mSettingPopup.setPopupKind(1);
                            aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            setToolBarToolMode();
                        }
                    }
                    else
                    {
                        mSettingPopup.setPopupKind(1);
                        callAniPopup(1);
                    }
                    break;
                case R.id.ImgBtn_Image:
                    if (mMemoPen != null) mMemoPen.setDrawing(true);
                    if(mDragMode)
                    {
                        onClick(findViewById(R.id.ImgBtn_Drag));
                    }
                    if(mActionBtn[7].isActivated())
                    {
                        initPenView();
                    }
                    // Image mode is set before the popup opens. The Draw, Eraser, Bubble, CutCurve
                    // and BG cases check it to end item editing.
                    isImageMode = true;
                    mActionBtn[0].setActivated(false);
                    mActionBtn[1].setActivated(false);
                    mActionBtn[7].setActivated(false);
                    setDrawBtnActive(false);
                    mActionBtn[4].setActivated(false);
                    mActionBtn[6].setActivated(true);
                    mActionBtn[5].setActivated(false);
                    // The image tool sets popup kind 7 but opens popup 4 and treats state 4 as its
                    // own open state for toggling.
                    mSettingPopup.setPopupKind(7);
                    if(mSettingPopup.getPopupState() == 0)
                    {
                        callAniPopup(4);
                    }
                    else if(mSettingPopup.getPopupState() == 4)
                    {
                        aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                        setToolBarToolMode();
                    }
                    else
                    {
                        callAniPopup(4);
                    }

                    break;
            }
        }
    }

}
