/*
 * Draws a preview stroke for one pen kind into an off-screen ARGB bitmap that onDraw shows with
 * the live path on top. The constructor sizes the bitmap and calls setUpPen, which sets up mPaint
 * from the stored settings for that pen kind. Each touch goes through onDrawEvent, which clamps
 * the point inside the stroke's half-width margin and passes it to touch_start, touch_move or
 * touchActionUp. Those steps share the point history and per-stroke width and alpha fields.
 * drawSampleView replays a made-up sine-wave gesture through the same path, and clearBitmap frees
 * everything, after which onDrawEvent returns false.
 */
package com.almero.app.skyquicknote.page.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.almero.app.skyquicknote.CaptureConst;
import com.almero.app.skyquicknote.CaptureFeature;
import com.almero.app.skyquicknote.R;
import com.almero.app.skyquicknote.common.SettingInfo;
import com.almero.app.skyquicknote.common.Util;
import com.almero.app.skyquicknote.component.AppColorTable;

public class UserSampleView extends View {
	/**
	 * Holds the committed strokes: pencil, brush and pen segments and finished strokes are drawn
	 * here through mCanvas, and onDraw copies it to the screen.
	 */
	public Bitmap      mBitmap;
	private Canvas     mCanvas;
	/**
	 * Live path for the stroke in progress; it is drawn by onDraw until touch_up commits it to
	 * mBitmap and resets it.
	 */
	private Path       mPath;
	private Paint      mBitmapPaint;
	private Paint      mPaintBG;	
	private Context    mContext;
	private Paint      mPaint;		
	private boolean    mDrawPoint;
	private boolean    mTouchMode;
	private int        mCanvasX = 0;
	private int        mCanvasY = 0;
	private Shader     mBitmapShader;
	private Bitmap     mShapedraw = null;	
	/**
	 * mPrevX/mPrevY and mX/mY are the last two accepted points; each segment runs from their
	 * midpoint, with mX/mY as control point, to the midpoint toward the new point.
	 */
	private float	   mPrevX, mPrevY;
	private float  	   mX, mY;
	/**
	 * Width used for the current stroke; pencil and brush grow or shrink it per move, unlike the
	 * configured width in mPaint.
	 */
	private float      mCurrPenStroke = 1;
	private int        mPenAlpha = PEN_HAND; 	//Initial alpha value
	private float      mMaxPenStroke;
	private float      mIncPenStroke;
	private float      mStrokeX_Width;
	private float      mStrokeX_Height;
	private float      mStrokeY_Height;
	private int        mViewWidth;
	private int        mViewHeight;
	private int        mPenKind;
	/**
	 * Moves shorter than this in both axes are ignored, so mX/mY stay put and no segment is added.
	 */
	private static final float TOUCH_TOLERANCE = 2;		
	private static final int   PEN_HAND = 100;
	private static final int   PEN_ALPHA_MAX = 200;
	private static final int   PEN_ALPHA_INC = 35;
	/**
	 * Integer midpoint of the last drawn segment, which is where the next segment starts;
	 * moveinvalidate uses it to widen the dirty rectangle.
	 */
	private int 	   mMoveRealX;
	private int 	   mMoveRealY;
	/**
	 * DOWN until the first accepted move switches it to MOVE; pencil, brush and pen use that first
	 * move as warm-up before ramping or drawing.
	 */
	private int        mPrevTouchMode;
	
	public UserSampleView(Context con, int viewWidth, int viewHeight, int penKind) {
		super(con);
		mContext = con;
		mViewWidth = viewWidth;
		mViewHeight = viewHeight;
		mPenKind = penKind;
		
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(mViewWidth, mViewHeight);
		
		this.setLayoutParams(layout);	
		// The same LayoutParams object was already attached, so setting its margins afterwards
		// still takes effect; both margins are 0 here.
		layout.setMargins(mCanvasX, mCanvasY, 0, 0);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);	
		mBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		
		mPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);	
		mPaintBG = new Paint();
		// Alpha 0 makes the background rectangle in onDraw invisible under normal blending.
		mPaintBG.setAlpha(0);

		mDrawPoint = false;
		
		setUpPen(penKind, false);		
	}	
	
	public void setPaintAlpha(int alp) {
		mPaint.setAlpha(alp);
	}
	
	public void setPaintXfermode(Xfermode xfermode ) {
		mPaint.setXfermode(xfermode);
	}
	
	public void setPaintMaskFilter(MaskFilter maskfilter ) {
		mPaint.setMaskFilter(maskfilter);
	}
	
	public Bitmap getBitmapDat() {
		return mBitmap;
	}

	/**
	 * Reads the stored settings for penKind and rebuilds mPaint from them, first clearing the
	 * filters, shader and transfer mode so nothing from the previous pen carries over. With
	 * noBrush, the PEN kind is stored as 101, which changes the branch that the touch methods
	 * take.
	 */
	public void setUpPen(int penKind, boolean noBrush) {
		
		int [] setData = SettingInfo.getPenSetting(penKind);  // [0:Thickness, 1: Color, 2:ThemeExist, 3:Alpha]
		int gap_px   = setData[CaptureConst.PenInfo.SIZE];
		
		mPenKind = penKind;	
		
		// THICKNESS
		mMaxPenStroke = gap_px;
		// The eraser gets 1.3 times the set size, so a size of 10 gives a 13 px stroke.
		// mMaxPenStroke keeps the raw size for the brush width ramp.
		if(penKind == CaptureConst.PenKind.ERASER) {
			mPaint.setStrokeWidth((float)(gap_px * 1.3));
		} else {
			mPaint.setStrokeWidth(gap_px);
		}
		mPaint.setMaskFilter(null);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setShader(null);
		mPaint.setXfermode(null);
		mPaint.setColorFilter(null);
		
		// PEN COLOR
		if(setData[CaptureConst.PenInfo.COLOR_TYPE] == CaptureConst.PenColorType.TABLE) {
			mPaint.setColor(AppColorTable.mMemoColorTable[setData[CaptureConst.PenInfo.COLOR]]);  
		} else {
			mPaint.setColor(setData[CaptureConst.PenInfo.COLOR]);
		}

		switch(penKind) {
			case CaptureConst.PenKind.PENCIL:
				setPaintAlpha(255);
				mPaint.setStrokeJoin(Paint.Join.MITER);
				mPaint.setStrokeCap(Paint.Cap.BUTT);
				break;		
			case CaptureConst.PenKind.PEN:
				setPaintAlpha(255);
				if(noBrush) {
					mPenKind = 101;
				}
				break;
			case CaptureConst.PenKind.CHALK:
				// Recycles the texture from a previous setup before loading a new one.
				if(mShapedraw != null) { 
					mShapedraw.recycle();
					mShapedraw = null;
				}

				Bitmap bmp = Util.res2Bitmap(R.drawable.chalk, mContext);

				if (bmp != null) {	
					// The chalk drawable is copied as an alpha-only bitmap and its black is
					// recolored to the pen color, so the repeating BitmapShader paints the pen
					// color through the texture.
					mShapedraw = bmp.copy(Bitmap.Config.ALPHA_8, true);
				
					if(mShapedraw != null) {
						mShapedraw = Util.colorChange(mShapedraw, Color.BLACK, mPaint.getColor()); 
					}
					bmp.recycle();
				}
				
				mBitmapShader = new BitmapShader(mShapedraw, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				mPaint.setShader(mBitmapShader);
				break;
			case CaptureConst.PenKind.LIGHT:
				mPaint.setStrokeJoin(Paint.Join.MITER);
				mPaint.setStrokeCap(Paint.Cap.SQUARE);
				setPaintAlpha(255);
				break;
			case CaptureConst.PenKind.BRUSH:
				if(CaptureFeature.USE_BRUSH_EFFECT) {
					setPaintAlpha(setData[CaptureConst.PenInfo.TRANS]);
					// The blur radius is a twentieth of the stroke width, so a 40 px brush gets a
					// 2 px soft edge.
					mPaint.setMaskFilter(new BlurMaskFilter(mPaint.getStrokeWidth()/20, BlurMaskFilter.Blur.NORMAL));
				} else {
					setPaintAlpha(255);
				}
				break;
			case CaptureConst.PenKind.ERASER:
				mPaint.setColor(0xff000000);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Zeroes all stroke state, recycles both bitmaps and drops the paints, path and canvas. After
	 * this, onDrawEvent returns false and touch_up only clears its flag, so the view cannot draw
	 * again.
	 */
	public void clearBitmap() {
		mX = 0;
		mY = 0;
		mPrevX = 0;
		mPrevY = 0;
		mMoveRealX = 0;
		mMoveRealY = 0;
		mCanvasX = 0;
		mCanvasY = 0;

		mStrokeX_Width = 0;
		mStrokeX_Height = 0;
		mStrokeY_Height = 0;
		mCurrPenStroke = 0;
		mIncPenStroke = 0;
		mMaxPenStroke = 0;
		mViewWidth = 0;
		mViewHeight = 0;
		mPenKind = 0;
		mPenAlpha = 0;
		mPrevTouchMode = 0;

		mBitmapShader = null;
		
		if(mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		mContext = null;
		mPath = null;
		mPaint = null;
		mBitmapPaint = null;
		mPaintBG = null;
		mCanvas = null;
		
		if(mShapedraw != null) { 
			mShapedraw.recycle();
			mShapedraw = null;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {			        	
		// Draws with mPaintBG, whose alpha is 0, so only the bitmap and the live path are visible.
		canvas.drawRect(0, 0, mViewWidth, mViewHeight, mPaintBG);	
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		canvas.drawPath(mPath, mPaint);		
	}	
	
	/**
	 * Clamps (X, Y) and passes it to the handler for act; any other action is ignored. It returns
	 * true unless clearBitmap has dropped the paint.
	 */
	public boolean onDrawEvent(int act, float X, float Y) {
		float x,y;
		
		if(mPaint == null) return false;
		
		// The bounds are worked out again on each call because the stroke width can change during
		// a stroke. mStrokeX_Width is the lower bound for both x and y. For a 200x100 view and a
		// 10 px stroke, x is kept in [5,195] and y in [5,95], so (-3,120) becomes (5,95).
		mStrokeX_Width =  mCanvasX + (mPaint.getStrokeWidth() / 2);
		mStrokeX_Height = mViewWidth -  (mPaint.getStrokeWidth() / 2);
		mStrokeY_Height = mViewHeight -  (mPaint.getStrokeWidth() / 2);		

		x = X;
		y = Y;
		
		if(x <= mStrokeX_Width) {
			if(y <= mStrokeX_Width) {
				x = mStrokeX_Width;
				y = mStrokeX_Width;
			} else if( y >= mStrokeY_Height) {
				x = mStrokeX_Width;
				y = mStrokeY_Height;
			} else {
				x = mStrokeX_Width;
			}
		} else if ( x >=  mStrokeX_Height) {
			if(y <= mStrokeX_Width) {
				x = mStrokeX_Height;
				y = mStrokeX_Width;
			} else if( y >= mStrokeY_Height) {
				x = mStrokeX_Height;
				y = mStrokeY_Height;
			} else {
				x = mStrokeX_Height;
			}
		} else {
			if(y <= mStrokeX_Width) {
				y = mStrokeX_Width;
			} else if( y >= mStrokeY_Height) {
				y = mStrokeY_Height;
			} 
		}		
		
		switch (act) {
	        case MotionEvent.ACTION_DOWN:
	            touch_start(x, y);
	            break;
	        case MotionEvent.ACTION_MOVE:	
	        	touch_move(x, y);  
	        	break;
	        case MotionEvent.ACTION_UP:	
	            touchActionUp(true);
	            break;
	      }
		
		return true;
	}

	/**
	 * Acts only while a stroke is in progress, so a second UP does nothing. With drawing false,
	 * the pending tail is thrown away. The whole view is invalidated because touch_up writes into
	 * the bitmap.
	 */
	public void touchActionUp(boolean drawing) {
		if(mTouchMode) {
			mTouchMode = false;	
        	touch_up(drawing);    	
        	this.invalidate(0 ,0, mViewWidth, mViewHeight);
		}
	}
	
	/**
	 * When the clamped point sits in a corner, a curve is added from the current point outward by
	 * half the stroke width on both axes, so the round stroke reaches the corner. With a 10 px
	 * stroke at (5,5), it ends at (0,0).
	 */
	private void conerRevision(float x, float y) {
		if(x <= mStrokeX_Width && y <= mStrokeX_Width) {
			mPath.quadTo(mX, mY, mX - mPaint.getStrokeWidth()/2,  mY - mPaint.getStrokeWidth()/2);
		} else if ( x >=  mStrokeX_Height && y <= mStrokeX_Width) {
			mPath.quadTo(mX, mY, mX + mPaint.getStrokeWidth()/2,  mY - mPaint.getStrokeWidth()/2);
		} else if ( x <= mStrokeX_Width && y >= mStrokeY_Height) {
			mPath.quadTo(mX, mY, mX - mPaint.getStrokeWidth()/2,  mY + mPaint.getStrokeWidth()/2);
		} else if ( x >=  mStrokeX_Height && y >= mStrokeY_Height) {
			mPath.quadTo(mX, mY, mX + mPaint.getStrokeWidth()/2,  mY + mPaint.getStrokeWidth()/2);
		} 
	}
	
    /**
     * mDrawPoint stays true until a move passes the tolerance, so a plain tap ends as a single dot
     * in touch_up.
     */
    private void touch_start(float x, float y) {	
    	mTouchMode = true;
    	mDrawPoint = false;
		mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        mPrevX = mX;
        mPrevY = mY;
        mPrevTouchMode = CaptureConst.TouchMode.DOWN;
        mDrawPoint = true;                      
        
        // The pencil starts thin and faint (width 1, alpha 50) and ramps up in touch_move.
        if(mPenKind == CaptureConst.PenKind.PENCIL) {
        	mPenAlpha = 50;
        	mCurrPenStroke = 1;
        	mIncPenStroke = 0.2f;
        	mPaint.setStrokeWidth(mCurrPenStroke); 
            mPaint.setAlpha(mPenAlpha);
        } else if (mPenKind == CaptureConst.PenKind.BRUSH) {
        	if(CaptureFeature.USE_BRUSH_EFFECT) {
        		mCurrPenStroke  = mPaint.getStrokeWidth();
        	} else {
        		mIncPenStroke = mMaxPenStroke / 29;
        		if(mIncPenStroke < 1) {
        			mCurrPenStroke = 1;
        		} else {
        			mCurrPenStroke = mIncPenStroke;
        		}    	
        		mPaint.setStrokeWidth(mCurrPenStroke);
        	}
        } else if (mPenKind == CaptureConst.PenKind.PEN) {
        	mCurrPenStroke  = mPaint.getStrokeWidth();
        }      
    	
       conerRevision(x, y); 
    }
  
    /**
     * Adds one smoothed segment from the midpoint of the previous pair of points to the midpoint
     * of the current point and the new one. Pencil, brush and pen draw each segment straight into
     * the bitmap and reset the path. The other kinds keep adding to mPath, which onDraw shows
     * until touch_up.
     */
    private void touch_move(float x, float y) {     	
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        if (mTouchMode) {
	        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {	        	        	
	        	conerRevision(x, y);
	        	// Pencil ramp per move after the first: alpha goes up 35 and width goes up 0.2,
	        	// capped at 200 and 2. So alpha runs 50, 85, 120, 155, 190, 200, and width reaches
	        	// 2 after five moves.
	        	if(mPenKind == CaptureConst.PenKind.PENCIL) {
	        		if(mPrevTouchMode == CaptureConst.TouchMode.MOVE) {
	        			mPenAlpha += PEN_ALPHA_INC;
			        	mCurrPenStroke += mIncPenStroke;
			        	if(mPenAlpha > PEN_ALPHA_MAX) {
			        		mPenAlpha = PEN_ALPHA_MAX;
			        	} 
			        	if(mCurrPenStroke > 2) {
			        		mCurrPenStroke = 2;
			        	}	
			        	mPaint.setStrokeWidth(mCurrPenStroke); 
			            mPaint.setAlpha(mPenAlpha);
	        		} else {
	        			mPaint.setStrokeWidth(mCurrPenStroke); 
			            mPaint.setAlpha(mPenAlpha);
			            mPrevTouchMode = CaptureConst.TouchMode.MOVE;
	        		}
		            // This runs on the warm-up move as well, so the pencil draws from its first
		            // accepted move.
		            mPath.reset();
		            mPath.moveTo((mPrevX + mX)/2, (mPrevY + mY)/2);
		            mPath.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);	
		            mCanvas.drawPath(mPath, mPaint);
		            mPath.reset();
	        	} else if (mPenKind == CaptureConst.PenKind.BRUSH) {	
	        		if(CaptureFeature.USE_BRUSH_EFFECT) {
	        			// With the brush effect, the warm-up move draws nothing. Later segments
	        			// are stamped as dots, and the width they end with carries over to the
	        			// next segment.
	        			if(mPrevTouchMode == CaptureConst.TouchMode.MOVE) {
	        				mPath.reset();
		        		    mPath.moveTo((mPrevX + mX)/2, (mPrevY + mY)/2);
		        		    mPath.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);	        		    
		        		    mCurrPenStroke  = drawingBrushPen(mPath, mCurrPenStroke);
		        		    mPath.reset();
	        			} else  {
	        				mPrevTouchMode = CaptureConst.TouchMode.MOVE;
	        			}
	        		} else {
	        			// The width grows by half a step per move and is capped at 29 steps, about
	        			// the set size. With a step of 2, it runs 2, 3, 4 and so on up to 58.
	        			if(mPrevTouchMode == CaptureConst.TouchMode.MOVE) {
			        		mCurrPenStroke += mIncPenStroke / 2;
			        		if(mCurrPenStroke > mIncPenStroke * 29) {
			        			mCurrPenStroke = mIncPenStroke * 29;
			        		}
			        		mPaint.setStrokeWidth(mCurrPenStroke);
	        			} else  {
	        				mPrevTouchMode = CaptureConst.TouchMode.MOVE;
	        			}

			            mPath.reset();
			            mPath.moveTo((mPrevX + mX)/2, (mPrevY + mY)/2);
			            mPath.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);	
			            mCanvas.drawPath(mPath, mPaint);
			            mPath.reset();		  	
	        		}             
	        	} else if (mPenKind == CaptureConst.PenKind.PEN) {	  
	        		if(mPrevTouchMode == CaptureConst.TouchMode.MOVE) {
	        			// This only puts back the width saved at touch_start, and only while y
	        			// lies strictly between 2 and the view height.
	        			if(y > 2	&& y < mViewHeight) {
	    					mPaint.setStrokeWidth(mCurrPenStroke);  				
	    				} 
			            mPath.reset();
			            mPath.moveTo((mPrevX + mX)/2, (mPrevY + mY)/2);
			            mPath.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);	
			            mCanvas.drawPath(mPath, mPaint);
			    		moveinvalidate(x, y);
			            mPath.reset();
	        		} else  {
	        			mPrevTouchMode = CaptureConst.TouchMode.MOVE;
	        		}
	        	} else {
		            // The path is not reset here, so the whole stroke builds up in mPath.
		            mPath.moveTo((mPrevX + mX)/2, (mPrevY + mY)/2);
		            mPath.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);		  
		    		moveinvalidate(x, y);
	        	}
	            // This uses mX and mY before they move on, so it records the start of the next
	            // segment. The int cast applies to the sum before halving.
	            mMoveRealX = ((int)(mX + x))/2;
	            mMoveRealY = ((int)(mY + y))/2;
	            mPrevX = mX;
	            mPrevY = mY;
	            mX = x;
	            mY = y;
	            mDrawPoint = false;
	            
	            // The eraser draws the whole built-up path into the bitmap again on each move.
	            if(mPenKind == CaptureConst.PenKind.ERASER) {
	            	mCanvas.drawPath(mPath, mPaint);
	            }
	        }
        }
    }
    
    /**
     * Stamps round dots along path p at even spacing (40 samples) and returns the width reached,
     * to carry over to the next segment. If the width is smaller than the spacing, the sample
     * count doubles: a 200 px segment with a 4 px width goes from 5 px to 2.5 px spacing.
     */
    private float drawingBrushPen(Path p, float currStrokeWidth) {
    	int pathDiv = 40;
    	
    	Matrix m = new Matrix();
        PathMeasure meas = new PathMeasure(p, false);
        float length = meas.getLength();;
        
        float advance = length/pathDiv;
        
        if(currStrokeWidth < advance) {
          pathDiv *=2;
          advance = length/pathDiv;
        }
        int flags = PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG;
        
    	float maxStrokeWidth = mPaint.getStrokeWidth();
    	float minStrokeWidth = mPaint.getStrokeWidth()/2;
    	// strokeRate is taken from mPaint's width, which this method never changes, so the min/max
    	// limits and the rate stay the same from call to call.
    	float strokeRate  = mPaint.getStrokeWidth() / pathDiv;
    	
        Paint strokePaint = new Paint(mPaint);    
        
        for (int i = 0; i < pathDiv; i++) { 		
        	// Segments longer than 30 dp shrink toward half the paint width, and segments shorter
        	// than 10 dp grow toward the full width. Lengths in between keep the width. The change
        	// grows with i squared: with a rate of 1, sample 39 changes the width by about 0.076.
        	// Because the check comes first, the width can pass the limit slightly.
        	if(length > Util.getPxFromDip(mContext, 30)) {
        		if(minStrokeWidth < currStrokeWidth)
        			currStrokeWidth -= 0.00005f * i * strokeRate * i;
        	} else if (length < Util.getPxFromDip(mContext, 10)) {
        		if(maxStrokeWidth > currStrokeWidth)
        			currStrokeWidth += 0.00005f * i * strokeRate * i;
        	}
        	
        	strokePaint.setStrokeWidth(currStrokeWidth);
        	
        	meas.getMatrix(i * advance, m, flags); // i*advance float 일 경우 목적에 맞지 않을 수 있음
        	float [] val = new float[9];   
        	m.getValues(val);   
        	
        	mCanvas.drawPoint(val[Matrix.MTRANS_X],val[Matrix.MTRANS_Y], strokePaint);    	
        }    
        
    	return currStrokeWidth;    	
    }
    
    /**
     * Draws the brush-effect tail from the midpoint of the last two points to the last point as 39
     * short lines of falling width. Only the first mPath setup is reset and thrown away; the tail
     * itself comes from mPrevX/mX and mPrevY/mY.
     */
    private void drawingEndPen(int bX, int bY, int tX, int tY, float currStrokeWidth) {    	
    	mPath.reset();
    	mPath.moveTo((bX+tX)/2, (bY+tY)/2);
    	mPath.lineTo(tX, tY);
    	mPath.reset();
    	
    	int pathDiv = 40;
    	float incRate = 0.015f;

    	mPath.moveTo((mPrevX + mX)/2, (mPrevY + mY)/2);	
    	mPath.lineTo(mX, mY);
    	
    	Matrix m = new Matrix();
        PathMeasure meas = new PathMeasure(mPath, false);
        float length = meas.getLength();;
        
        float advance = length/pathDiv;
        int flags = PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG;
        float prevX = 0;
        float prevY = 0;
        float nowX = 0;
        float nowY = 0;
        
        Path path = new Path();
        Paint strokePaint = new Paint(mPaint); 
        float strokeRate  = currStrokeWidth/pathDiv;
        
        meas.getMatrix(advance, m, flags);
        for (int i = 0; i < pathDiv; i++) {
        	path.reset();
        	        	
    		float strokeWidth = 0;
    		
    		meas.getMatrix(i * advance, m, flags);
        	
        	// Get x,y
        	float [] val = new float[9];   
        	m.getValues(val);   
        	// Sample 0 only sets where the first line starts; each later sample draws a line from
        	// the previous sample.
        	if(i == 0) {
        		prevX = val[Matrix.MTRANS_X];
        		prevY = val[Matrix.MTRANS_Y];
        	} else {
        		nowX = val[Matrix.MTRANS_X];
        		nowY = val[Matrix.MTRANS_Y];
        		    		     	
        		path.moveTo(prevX, prevY);
            	path.lineTo(nowX, nowY);   
            	
            	strokeWidth = currStrokeWidth-((0.4f+(i * incRate)) * strokeRate * i);
        		            	
            	strokePaint.setStrokeWidth(strokeWidth);
            	mCanvas.drawPath(path, strokePaint);   

            	prevX = nowX;
            	prevY = nowY;
        	}
        }
    }
    
    /**
     * Finishes the stroke: a single dot if no move was accepted, otherwise the last straight piece
     * from the midpoint to mX/mY for each kind. The path is then reset so onDraw stops showing it.
     * After clearBitmap, only the flag is cleared.
     */
    private void touch_up(boolean drawing) {  
    	if(mPath != null && mPaint != null && mCanvas != null) {
    		if (drawing) {   		
		    	if(mDrawPoint) {
		    		mCanvas.drawPoint(mX, mY, mPaint); 		
		    	} else {
		    		if(mPenKind == CaptureConst.PenKind.PENCIL) {
		    			// The pencil tail is an eighth thinner and lighter: width 2 becomes 1.75
		    			// and alpha 200 becomes 175.
		    			mPaint.setStrokeWidth(mCurrPenStroke - (mCurrPenStroke / 8));
		    			mPaint.setAlpha(mPenAlpha -  (mPenAlpha/8)); 
		    	    	
		    			mPath.reset();
		    			mPath.moveTo((mPrevX + mX)/2, (mPrevY + mY)/2);
		    			mPath.lineTo(mX, mY);	
		                mCanvas.drawPath(mPath, mPaint);
		    		} else if (mPenKind == CaptureConst.PenKind.BRUSH) {
		    			if(CaptureFeature.USE_BRUSH_EFFECT) {
		    				drawingEndPen((int)(mPrevX + mX)/2, (int)(mPrevY + mY)/2, (int)mX, (int)mY, mCurrPenStroke);
		    			} else {
		    				mPath.reset();
		    				mPaint.setStrokeWidth(mCurrPenStroke); 
		    				mPaint.setStrokeMiter(30);
		    				mPath.moveTo((mPrevX + mX)/2, (mPrevY + mY)/2);	
			    			mPath.lineTo(mX, mY);  	
			                mCanvas.drawPath(mPath, mPaint);
		    			}
		    		} else if (mPenKind == CaptureConst.PenKind.PEN) {
		    			mPath.reset();
		    			mPath.moveTo((mPrevX + mX)/2, (mPrevY + mY)/2);
		    			mPath.lineTo(mX, mY);  	
		                mCanvas.drawPath(mPath, mPaint);
		    		} else {
			    		// This closes the path built up in touch_move and commits it to the bitmap
			    		// in one draw.
			    		mPath.lineTo(mX, mY);	                                  
		                mCanvas.drawPath(mPath, mPaint);
		    		}
		    	}
    		}
    		mDrawPoint = false;
            mPath.reset();
    	} else {
    		mDrawPoint = false;
    	}    	
    }
    
	/**
	 * Invalidates only the box around the new segment, grown on each side by the stroke width plus
	 * the distance from the segment start to mX/mY. gabX has the opposite sign to the move, so
	 * both ends are pushed outward. For mX=100, x=110, width 10 and mMoveRealX=95, the step is 15,
	 * giving x from 85 to 125.
	 */
	private void moveinvalidate(float x, float y) {
		
		int gabX = 0;
		int gabY = 0;
		
		int gabSizeX = ((int)mPaint.getStrokeWidth()) + (int) Math.abs(mMoveRealX-mX);
		int gabSizeY = ((int)mPaint.getStrokeWidth()) + (int) Math.abs(mMoveRealY-mY);
		
		if(mX-x <= 0) {
			gabX = -gabSizeX;
		}else if (mX-x > 0) {
			gabX = gabSizeX;
		}
		
		if(mY-y <= 0) {
			gabY = -gabSizeY;
		}else if (mY-y > 0) {
			gabY = gabSizeY;
		}	
		
		int X11 = 0;
		int Y11 = 0;
		int X22 = 0;
		int Y22 = 0;
		
		int CheckX1 = (int) (mX + gabX);
		int CheckX2 = (int) (x - gabX);
			
		if(CheckX1 < CheckX2) {
			X11 = CheckX1;
			X22 = CheckX2;
		}else if(CheckX1 > CheckX2) {
			X22 = CheckX1;
			X11 = CheckX2;
		}
		
		
		int CheckY1 = (int) (mY + gabY);
		int CheckY2 = (int) (y - gabY);
		
		if(CheckY1 < CheckY2) {
			Y11 = CheckY1;
			Y22 = CheckY2;
		}else if (CheckY1 > CheckY2) {
			Y22 = CheckY1;
			Y11 = CheckY2;
		}
		
		// The box is clipped to the view so the invalidated area never goes past its bounds.
		if(X11 < 0) {
			X11 = 0;
		}
		
		if (Y11 < 0) {
			Y11 = 0;
		}
		
		if (X22 > mViewWidth) {
			X22 = mViewWidth;
		}
		
		if (Y22 > mViewHeight) {
			Y22 = mViewHeight;
		}
			
		invalidate(X11, Y11, X22, Y22);
	}
    
	/**
	 * Replaces the bitmap with a blank one, but only if one exists, then draws a demo stroke
	 * through onDrawEvent. The eraser gets a single tap at the center, which touch_up draws as a
	 * dot.
	 */
	public void drawSampleView() {	
		if(mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		
			mBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);	
			mCanvas = new Canvas(mBitmap);
		}

		int Lmargin, Rmargin, Ymargin, moveX;
		
		// The wave starts an eighth of the width from the left and runs across the middle. Its
		// height is a sixth of half the view height, and the phase moves moveX degrees per step.
		// With a width of 600, it runs from 75 to 525 in 5 dp steps at 10 degrees each.
		Ymargin = mViewHeight/2;
		Lmargin = mViewWidth/8;
		Rmargin = mViewWidth - Lmargin;
		moveX = mViewWidth/60;
		
		if(mPenKind == CaptureConst.PenKind.ERASER) {
			onDrawEvent(MotionEvent.ACTION_DOWN, mViewWidth/2, Ymargin);			
		} else if(mPenKind == CaptureConst.PenKind.BRUSH && CaptureFeature.USE_BRUSH_EFFECT) {
			// The brush effect uses a step converted to pixels and doubled, and it keeps going
			// past the right margin by one more step; onDrawEvent clamps any overshoot.
			moveX = Util.getPxFromDip(mContext, moveX * 2);
			onDrawEvent(MotionEvent.ACTION_DOWN, Lmargin, mViewHeight/2);			
			for(int i=0;Util.getPxFromDip(mContext, moveX/2*i) + Lmargin < Rmargin + moveX;i++) {	
				float power = (float) (i*moveX*Math.PI/180);
				float y = (float) (Ymargin/6*Math.sin(power) + Ymargin);  
				onDrawEvent(MotionEvent.ACTION_MOVE, Util.getPxFromDip(mContext, moveX/2*i) + Lmargin, y);		
			}
		} else {
			onDrawEvent(MotionEvent.ACTION_DOWN, Lmargin, mViewHeight/2);			
			for(int i=0;Util.getPxFromDip(mContext, moveX/2*i) + Lmargin < Rmargin ;i++) {	
				float power = (float) (i*moveX*Math.PI/180);
				float y = (float) (Ymargin/6*Math.sin(power) + Ymargin);  
				onDrawEvent(MotionEvent.ACTION_MOVE, Util.getPxFromDip(mContext, moveX/2*i) + Lmargin, y);		
			}
		}	
		// The coordinates of UP are not used; touch_up finishes from the stored last points.
		onDrawEvent(MotionEvent.ACTION_UP, 0, 0);
	}
}
