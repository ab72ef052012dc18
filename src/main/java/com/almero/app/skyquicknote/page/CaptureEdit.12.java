package com.almero.app.skyquicknote.page;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.app.skyquicknote.CaptureConst;
import com.almero.app.skyquicknote.CaptureFeature;
import com.almero.app.skyquicknote.R;
import com.almero.app.skyquicknote.common.Util;
import com.almero.app.skyquicknote.component.AniPopup;
import com.almero.app.skyquicknote.component.listener.AddImageListener;
import com.almero.app.skyquicknote.component.listener.ColorPickerListener;
import com.almero.app.skyquicknote.component.listener.ColorSpoidListener;
import com.almero.app.skyquicknote.component.listener.CropPenListener;
import com.almero.app.skyquicknote.component.listener.DrawPenListener;
import com.almero.app.skyquicknote.page.customview.AddItemParent;
import com.almero.app.skyquicknote.page.customview.DrawPen;
import java.util.ArrayList;
import java.util.List;

public class CaptureEdit extends Activity implements View.OnClickListener, SensorEventListener, ColorSpoidListener, ColorPickerListener, CropPenListener, DrawPenListener, View.OnHoverListener, AddImageListener
{
  /**
   * The tablet variant adds nothing and behaves exactly like CaptureEdit.
   */
  public static class CaptureEditForTablet extends CaptureEdit {}
  
  private ViewGroup           mMainLayout,
                              mEditLayout,
                              mEditSubLayout, 
                              mToolBarLayout, 
                              mMenuLayout; 
  private LinearLayout        mViewOption, 
                              mBtnSubLayout;
  private ImageButton[]       mActionBtn,
                              mSubBtn;
  private DrawPen             mMemoPen;
  
  private Handler             mHandler; 
  
  private Dialog              mSharePopup;
  private AlertDialog         mSelectPopup;
  
  private AnimationSet        mSettingAniSet; 
  private boolean             mClearLock = false, 
                              mDragMode; 
  
  private int                 mEditWidth, mEditHeight;  
  
  private AniPopup mSettingPopup = new AniPopup();

  private List<AddItemParent> mAddItems = new ArrayList<AddItemParent>();
  
  private float               mTransX = 0f,   // 화면 드래그시 위치를 얻는 변수
                              mTransY = 0f,
                              mZoom = 1f,
                              mTempZoom = 1f, 
                              mMinZoom = 1f; 
  private float mPrevPosX;
  private float mPrevPosY;
  private TextView            mZoomInfo;
  
  private int                 mHoverCnt = 0; 
  
  private interface ActionType 
  {
    int MEMO_CALL_ACTION      = 0x00,
        ACTION_EDIT_ICON      = 0x01, 
        ACTION_EDIT_DESIGN    = 0x02,
        ACTION_EDIT_CALL_DRAW = 0x03, 
        ACTION_EDIT_MESSAGE   = 0x04,
        ACTION_EDIT_EMAIL     = 0x05,
        ACTION_EDIT_GALLERY   = 0x06; 
  }
  
  private interface CallActivity
  {
    int REQUEST_CONTACT = 0, 
        TEMPLET_PIC     = 1,
        CLIP_SKIN       = 2, 
        CROP_TEMPLET    = 3,
        BACK_PIC        = 4,
        CROP_BG         = 5; 
  }
  
  @Override
  public void setVisibleUndoBtn (int maxCnt, int undoCnt) 
  {
    // maxCnt 0 means no history at all: Save, Undo and Redo are all disabled.
    if(maxCnt == 0)
    {
      setBtnEnable(mSubBtn[Util.findBtn(CaptureConst.mSubActionId, R.id.ImgBtn_Save)], false);
      
      setBtnEnable(mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Undo)], false);
      setBtnEnable(mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Redo)], false);
    }
    else
    {
      // Examples with maxCnt 3: undoCnt 3 enables Undo only, 0 enables Redo only, 1 or 2 enables
      // both. Save is changed only in the maxCnt 0 and maxCnt == undoCnt cases.
      if(maxCnt == undoCnt)
      {
        setBtnEnable(mSubBtn[Util.findBtn(CaptureConst.mSubActionId, R.id.ImgBtn_Save)], true);
        
        setBtnEnable(mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Undo)], true);
        setBtnEnable(mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Redo)], false);
      }
      else if (undoCnt == 0)
      {
        setBtnEnable(mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Undo)], false);
        setBtnEnable(mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Redo)], true);
      }
      else
      {
        setBtnEnable(mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Undo)], true);
        setBtnEnable(mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Redo)], true);
      }
    }
  }
  
  public void callSetCancelPopup()
  {
    // If either popup is already showing, nothing happens, so popups never stack. Stale hidden
    // instances are dismissed and dropped below.
    if ((mSelectPopup != null && mSelectPopup.isShowing()) || (mSharePopup != null && mSharePopup.isShowing()))
    {
      return;
    }
    
    if (mSelectPopup != null)
    {
      mSelectPopup.dismiss();
      mSelectPopup = null;
    }
    
    if (mSharePopup != null)
    {
      mSharePopup.dismiss();
      mSharePopup = null;
    }
    AlertDialog.Builder popup = new AlertDialog.Builder(this);

    popup.setMessage(R.string.cancel_save)
         .setCancelable(true)
         .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which)
           {
             dialog.cancel();
             wayToSave();
           }
         })
         .setNeutralButton(R.string.close, new DialogInterface.OnClickListener()
         {
           @Override
           public void onClick(DialogInterface dialog, int which)
           {
             dialog.cancel();
           }
         })
         .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() 
         {
           @Override
           public void onClick(DialogInterface dialog, int which)
           {
             dialog.cancel();
             finish();
           }
         });
    
    mSelectPopup = popup.create();
    mSelectPopup.setTitle(R.string.edit_cancel);
    mSelectPopup.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface dialog)
      {
        // Closing the cancel popup always leaves drag mode. If the menu was hidden, it is shown
        // again with the show animation and the hide button's icon is reset.
        if(mDragMode)
        {
          mDragMode = false;
          mSubBtn[Util.findBtn(CaptureConst.mSubActionId, R.id.ImgBtn_Drag)].setActivated(false);
          
          if (mMenuLayout.getVisibility() == View.GONE)
          {
            AnimationSet aniset = new AnimationSet(true);
            aniset = Util.toolBarShowAni(aniset, mMenuLayout.getWidth());

            mMenuLayout.setVisibility(View.VISIBLE);
            mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_close);
            mViewOption.startAnimation(aniset);

          }
        }
 
      }
    });
    mSelectPopup.show();
  }
    
  private ScaleGestureDetector    mScaleDetector;

  private boolean isMultiZoom(MotionEvent event)
  {
    boolean isZoom = true;
    
    if (CaptureFeature.USE_PALM_TOUCH_MODE == true)
    {
      for (int i = 0; i < event.getPointerCount(); i++)
      {
        // Any pointer whose touch major is below 2 or above 15 disables pinch zoom for the whole
        // event.
        if (event.getToolMajor(i) < 2 || event.getToolMajor(i) > 15)
        {
          isZoom = false;
          
          if(mScaleDetector != null)
          {
            if(mScaleDetector.isInProgress() == true)
            {
              // If a scale gesture is already running, it gets a copy of this event marked
              // ACTION_CANCEL so it ends cleanly instead of jumping.
              MotionEvent event_cancel = event.copy();
              event_cancel.setAction(MotionEvent.ACTION_CANCEL);
              mScaleDetector.onTouchEvent(event_cancel);
            }
          }
          
          break;
        }
      }
    }

    return isZoom;
  }
  
  /**
   * Returns the index of the first item in edit mode, or -1 when none is.
   */
  private int getNowItemIndex()
  {
    if(mAddItems != null && !mAddItems.isEmpty())
    {
      for(int i = 0; i < mAddItems.size(); i++)
      {
         if(mAddItems.get(i).getEditMode()) return i;
      }
    }
    
    return -1;
  }
  
  /**
   * Putting an item into edit mode stops pen drawing, and taking it out restores drawing. An index
   * of -1 is ignored, so a caller passing i-1 with i == 0 does nothing.
   */
  private void setItemEditMode(int index, boolean set)
  {
    if(index == -1) return;
    if(mAddItems == null || mAddItems.isEmpty()) return;
    if(mAddItems.get(index) == null) return;
    
    if(set)
    {
      mAddItems.get(index).activateEditMode(true);
      mMemoPen.setDrawing(false);
    }
    else
    {
      mAddItems.get(index).activateEditMode(false);
      mMemoPen.setDrawing(true);
    }
    
    mEditSubLayout.requestLayout();
  }
  
  public void setRearCallback()
  {
    if(CaptureFeature.USE_REARBACK)
    {
      Window window = getWindow();
      if(window != null)
        {
          window.setRearCallback(new Window.RearCallback()
          {
            @Override
            public boolean onScratchEvent(MotionEvent e1, MotionEvent e2)
            {
              return false;
            }
            
            @Override
            public boolean onRearTouchEvent(MotionEvent event)
            {
              boolean isMoved = false;
              
              // At minimum zoom there is nothing to pan, so the rear event is not consumed. At any
              // other zoom every event returns true.
              if (Float.compare(mZoom, mMinZoom) == 0)
              {
                return false;
              }
              
              // 후면 터치 좌표는 4배로 환산해서 사용
              switch (event.getAction())
              {
              case MotionEvent.ACTION_DOWN:
                mPrevPosX = (float) event.getX() * 4f;
                mPrevPosY = (float) event.getY() * 4f;
                break;

              case MotionEvent.ACTION_MOVE:
                float nowViewX, nowViewY;

                float layout_width = (float) mEditWidth;
                float layout_height = (float) mEditHeight;
                float navi_padding_w = 0f;
                float navi_padding_h = 0f;
                
                // With the navigation bar hidden, its size joins the visible area. It adds to the
                // height in portrait (rotation 0 or 180) and to the width in landscape (90 or
                // 270).
                if (CaptureFeature.USE_HIDE_NAVIBAR == true)
                {
                  int orientation = getWindowManager().getDefaultDisplay().getOrientation();
                  if(orientation != Surface.ROTATION_90 && orientation != Surface.ROTATION_270)    
                    navi_padding_h = Util.getPxFromDip(CaptureEdit.this, getResources().getInteger(R.integer.NAVI_PORT_HEIGHT));
                  else
                    navi_padding_w = Util.getPxFromDip(CaptureEdit.this, getResources().getInteger(R.integer.NAVI_LAND_WIDTH));                    
                }

                float movedX = layout_width * mTempZoom;
                float movedY = layout_height * mTempZoom;

                // Current translation is read back from the view's matrix rather than from
                // mTransX, so clamping uses what is actually on screen.
                float[] mTmpFloats = new float[9];
                Matrix mMatrix = mEditSubLayout.getMatrix();
                mMatrix.getValues(mTmpFloats);

                nowViewX = mTmpFloats[Matrix.MTRANS_X];
                nowViewY = mTmpFloats[Matrix.MTRANS_Y];

                float dx = (float) event.getX() * 4f;
                float dy = (float) event.getY() * 4f;
                
                // Horizontal panning is allowed only when the zoomed width (mEditWidth *
                // mTempZoom) is wider than the edit layout plus any hidden navigation bar width;
                // otherwise X is never moved.
                if (movedX > mEditLayout.getWidth()+ navi_padding_w )
                {
                  if(dx - mPrevPosX > 0)
                  {
                    if (Float.compare(nowViewX, 0) != 0)
                    {
                      // Moving right is clamped so the translation never goes above 0. If the step
                      // would pass 0, mTransX is shifted by -nowViewX instead, which lands exactly
                      // on 0: with nowViewX -30 and a step of +50, mTransX grows by 30, not 50.
                      if((dx - mPrevPosX) + nowViewX < 0)
                      {
                        isMoved = true;
                        mTransX += (dx - mPrevPosX);
                        // mPrevPosX is updated only when a step is accepted. A rejected step
                        // leaves it in place, so the next event measures from the last accepted
                        // point.
                        mPrevPosX = dx;
                      }
                      else
                      {
                        isMoved = true;
                        mTransX -= nowViewX;
                        mPrevPosX = dx;
                      }
                    }
                  }
                  else
                  {
                    // mMultiply is how far the zoomed content overflows the main layout. With
                    // width 1000, zoom 1.5 and no padding it is 1500 - 1000 = 500. From nowViewX
                    // -480, a 30 px move left gives |−510| ≥ 500 and is rejected.
                    float mMultiply = movedX - (mMainLayout.getWidth() + navi_padding_w);
                    if (Math.abs(nowViewX - (mPrevPosX - dx)) < mMultiply)
                    {
                      isMoved = true;
                      mTransX += (dx - mPrevPosX);
                      mPrevPosX = dx;
                    }
                  }
                }
                
                // Vertical panning uses the main layout height, with the navigation bar height
                // added in portrait.
                if(movedY > mMainLayout.getHeight() + navi_padding_h) 
                {
                  if(dy - mPrevPosY > 0)
                  {
                    // Moving down is allowed only while content is scrolled up (nowViewY < 0).
                    // Like X, it clamps to 0 by subtracting nowViewY.
                    if(nowViewY < 0)
                    {
                      if((dy - mPrevPosY) + nowViewY < 0)
                      {
                        isMoved = true;
                        mTransY += (dy - mPrevPosY);
                        mPrevPosY = dy;
                      }
                      else
                      {
                        isMoved = true;
                        mTransY -= nowViewY;
                        mPrevPosY = dy;
                      }
                    }
                  }
                  else
                  {
                    // Moving up is allowed only while the new offset plus the visible height stays
                    // below the zoomed height, so the bottom edge never pulls inside the screen.
                    if( Math.abs(nowViewY - (mPrevPosY - dy)) + (mMainLayout.getHeight() + navi_padding_h) < movedY)
                    {
                      isMoved = true;
                      mTransY -= (mPrevPosY - dy);
                      mPrevPosY = dy;
                    }
                  }
                }
                   
                // setTransData is called only when X or Y actually changed.
                if (isMoved == true )
                {
                  setTransData(); 
                }
                break;
              }

              return true;
            }
            
            @Override
            public boolean onTouchUp(MotionEvent e1)
            {
              return false;
            }
            
            @Override
            public boolean onTouchDown(MotionEvent e1)
            {
              return false;
            }
            
            @Override
            public boolean onFlingUp(MotionEvent e1, MotionEvent e2, float velocityY)
            {
              return false;
            }
            
            @Override
            public boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocityX)
            {
              return false;
            }
            
            @Override
            public boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocityX)
            {
              return false;
            }
            
            @Override
            public boolean onFlingDown(MotionEvent e1, MotionEvent e2, float velocityY)
            {
              return false;
            }
            
            @Override
            public boolean onDoubleTap(MotionEvent e1)
            {
              return false;
            }
            
            @Override
            public void onLongPressWithGyroscope(MotionEvent e1)
            {
             
            }
            @Override
            public void onLongPress(MotionEvent e1)
            {
              
            }
          });
        }
      }
  }
  
  @Override
  public void imgTempletSelect(RelativeLayout img)
  {
  }

  private boolean isItemClicked = false;
  @Override
  public void addItemClickCheck(RelativeLayout item,boolean clicked)
  {
    if(mAddItems == null || mAddItems.isEmpty())
    {
      return;
    }
      
    for(int i = 0; i < mAddItems.size(); i++)
    {
      if(mAddItems.get(i).equals(item))
      {
        isItemClicked = clicked;
        
        setItemEditMode(i, true); // 해당 아이템 에딧모드 설정
        
        // 바로 앞 아이템의 에딧모드 해제
        setItemEditMode(i-1, false); 
         
        if(i != mAddItems.size()-1) // 맨뒤에 있는 아이템이 아니라면
        {
          for(int j = i ; j < mAddItems.size(); j++)
          {
            AddItemParent temp = mAddItems.get(j);
            
            mAddItems.remove(j);
            mAddItems.add(mAddItems.size(), temp);
          
            mEditSubLayout.removeView(temp);
            mEditSubLayout.addView(temp);  
            
          }
        }
     }
   }
 }
  
  @Override
  public void addItemTouch(RelativeLayout item)
  {
  }
  
  @Override
  public void addItemDelete(RelativeLayout item , int index)
  {
    // Only the first matching item is removed. When the list becomes empty, Save is disabled.
    for(int i = 0; i < mAddItems.size(); i ++)
    {
      if(mAddItems.get(i).equals(item))
      {
        mEditSubLayout.removeView(mAddItems.get(i));
        mAddItems.remove(i);
        
        if (mAddItems.size() == 0)
        {
          setBtnEnable(mSubBtn[Util.findBtn(CaptureConst.mSubActionId, R.id.ImgBtn_Save)], false);
        }

        break;
      }
    }
  }

  @Override
  public void addItemLongClick(RelativeLayout item , int index, int x, int y)
  {
  
  }
  
  @Override
  public boolean getEditModeState(RelativeLayout item)
  {
    if(mAddItems == null || mAddItems.isEmpty())
    {
      return false;
    }
      
    for(int i = 0; i < mAddItems.size(); i++)
    {
      // Only the first item in edit mode is checked. The result is true only when that item is a
      // different one, and false when it is this item or no item is in edit mode.
      if(mAddItems.get(i).getEditMode() == true)
      {
        if(mAddItems.get(i).equals(item))
        {
          return false;
        }

        return true;
      }
    }
                    
    return false;
  }

  @Override
  public boolean getOtherItemLongClicked()
  {
    return false;
  }
  
  @Override
  public float getScreenZoomRate()
  {
    return mZoom;
  }
  
  @Override
  public void callToast(int msg_id)
  {
   
  }

  @Override
  public boolean getLongclickState()
  {
    return false;
  }

  class AnimationListener implements Animation.AnimationListener
  {
    final int   aniState;
    View        nowAniView;
    private AnimationListener (int aniState_ ,View view_)
    {
      aniState = aniState_ ;
      nowAniView = view_;
    }
    
    @Override
    public void onAnimationStart (Animation animation){
    }
    
    @Override
    public void onAnimationRepeat (Animation animation)
    {
    }
    
    @Override
    public void onAnimationEnd (Animation animation)
    {
      // The animation is cleared and mSettingAniSet is reset before acting, so a new settings
      // animation can start. setPointView runs for every state.
      nowAniView.clearAnimation();
      mSettingAniSet = null;
      
      switch (aniState)
      {
      case 0: // 팝업 종료 애니메이션
          mSettingPopup.mViewLayout.setVisibility(View.GONE);
        break;
      case 1: // 팝업 변경 애니메이션
        resetColorTable();
        changeSettingValue();
        break;
      default:
        break;
      }
      
      mSettingPopup.setPointView();
    }
  }
  
  private class EditHandler extends Handler        
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case 1: // 컬러 스포이드 종료
        mToolBarLayout.setVisibility(View.VISIBLE);
        mBtnSubLayout.setVisibility(View.GONE);
        break;
        
      case 2: // 잠금 해제
        // Clearing the lock lets the clear action run again.
        mClearLock = false;
        break;
        
      case 3: // 호버 카운트 초기화
        mHoverCnt = 0;
        // Pending resets are removed so a queued message does not clear the count again later.
        mHandler.removeMessages(3);
        break;
        
      case 4: // 저장 후 종료
      {
        hideDialog();
        finish();
        break;
      }
      
      case 7: // 디자인 공유 결과 반환
      {
        Intent sendDgn = new Intent();
        // Design sharing returns the file URI as the "data" extra, while plain sharing (case 6)
        // sets it as the intent data.
        sendDgn.putExtra("data", getFileUri());
        setResult(RESULT_OK, sendDgn);
        
        hideDialog();
        finish();
      }
      case 5: // 공유 다이얼로그 닫기
        hideDialog();
        break;
      case 6: // 공유 결과 반환
      {
        Intent sendIntent = new Intent();
        sendIntent.setData(getFileUri());
        setResult(RESULT_OK, sendIntent);
        
        hideDialog();
        finish();
        break;
      }
      
      case 8: // 줌 정보 숨기기
        if(mZoomInfo != null) 
          mZoomInfo.setVisibility(View.GONE);
        
        break;
        
      default:
        break;
      }
    }
  };
}
