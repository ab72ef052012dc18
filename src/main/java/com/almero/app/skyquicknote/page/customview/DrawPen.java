package com.almero.app.skyquicknote.page.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.almero.app.skyquicknote.CaptureConst;
import com.almero.app.skyquicknote.CaptureConst.PenColorType;
import com.almero.app.skyquicknote.CaptureConst.PenInfo;
import com.almero.app.skyquicknote.CaptureConst.PenKind;
import com.almero.app.skyquicknote.CaptureConst.ShapeType;
import com.almero.app.skyquicknote.CaptureFeature;
import com.almero.app.skyquicknote.R;
import com.almero.app.skyquicknote.common.SettingInfo;
import com.almero.app.skyquicknote.common.Util;
import com.almero.app.skyquicknote.component.AddSavePointinfo;
import com.almero.app.skyquicknote.component.AppColorTable;
import com.almero.app.skyquicknote.component.DrawData;
import com.almero.app.skyquicknote.component.DrawDataPoint;
import com.almero.app.skyquicknote.component.listener.DrawPenListener;

import java.util.ArrayList;
import java.util.List;

//
// 펜으로 컨트롤하는 View
//
public class DrawPen extends View{

	private static final int PEN_ALPHA_INC = 35;
	private static final int PEN_ALPHA_MAX = 200;
	private Paint mPaint;	
	private Canvas mCanvas;	
	private Path mPath;			
	private Paint mBitmapPaint;	
	private Context mContext;
	private int mViewWidth;					
	private int mViewHeight;					
	private Paint mPaintBG;	
	private float mX, mY;
	private static final float TOUCH_TOLERANCE = 2;
	private Bitmap mUndoBackup = null;
	private Paint mDrawPointPaint; 
	private boolean mDrawPoint;		
	private float mStartX;			
	private float mStartY;			
	private float mEndX;				
	private float mEndY;
	private boolean mTouchMode;
	private boolean mSetBtnVisible = true;
	private boolean mRecoding = false; 
	private boolean mEnableDraw;
	private boolean mConverText = false;
	private boolean mChange = false;
	private boolean mSetShape = false;
	private int mPenKind;                
	private Paint mDrawPaint;
	private DrawPenListener mListener;
	private float mIncPenStroke;		
	private float mMaxPenStroke;
	private boolean mShapeMode;
	private int mDataCnt = 0;
	private int mCanvasX = 0, mCanvasY = 0; 

	private boolean mCheckMulti = false;
	private boolean mActivityState = true;
	private int mShapeType = 0;

	public Bitmap mBitmap = null;
	private Bitmap mShapedraw = null;//붓 펜에 적용되는 붓 모양
	private Shader mBitmapShader;//붓펜에 적용되는 shader
	private float mCurrPenStroke = 1;//펜의 자동 굵기 계산용
	private int mPenAlpha = 100;//펜의 자동 농도 계산용
	private float mPrevX, mPrevY;//펜의 자동 굵기, 농도용
	private int mPrevTouchMode;//펜의 자동 굵기, 농도용
	private float mStrokeX_Width;	//펜 위치 조정용
	private float mStrokeX_Height;	//펜 위치 조정용
	private float mStrokeY_Height; 	//펜 위치 조정용
	private int mMoveRealX, mMoveRealY;	//좌표 업데이트용,펜 위치 조정용	
	private List<DrawData> mUndoData = new ArrayList<DrawData>();	//Undo에 쓰이는 정보저장하는 클래스 사용
	private List<Bitmap> mBitmapUnUse = new ArrayList<Bitmap>();
	private Bitmap mUnUseBitmap;
	private boolean mIsDummyDraw;		//true : 실제로 특정 Path를 draw하는 함수에서 엑션업 엑션 무브가 실재 나가는걸 방지한다. 
	private Paint mClearPaint;
	private DrawData mDrawData;//터치 다운시 생성
	private List<AddSavePointinfo> mSavePoint; //글씨 변환 모드의 좌표 저장. -1은 터치 업, -2/-3은 펜 변경시점.
	private List<AddSavePointinfo> mUndoPoint;
	private int mTouchIndex = 0;                   				//그리기에 사용하는 포인터 ID
	private String TAG=CaptureConst.TAG;



	/**
	 * Create Bitmap, Paint, Canvas
	 * @param con : Context
	 * @param viewWidth : DrawArea Width
	 * @param viewHeight : DrawArea Height
	 * @param penKind : 펜종류
	 */
	public DrawPen(Context con, int viewWidth, int viewHeight, int penKind){
		super(con);
		mContext = con;
		mViewWidth = viewWidth;
		mViewHeight = viewHeight;
		mPenKind = penKind;
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(mViewWidth, mViewHeight);
		setLayoutParams(layout);
		layout.setMargins(mCanvasX, mCanvasY, 0, 0); 

		//Create Paint, 색칠하기용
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
		mPaintBG.setAlpha(0);

		mUndoBackup = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888); 

		mDrawPointPaint = new Paint();

		mDrawPointPaint.setColor(0x00000000); 

		mDrawPointPaint.setStrokeWidth(2); 

		mDrawPointPaint.setStyle(Paint.Style.STROKE);
		MaskFilter mask = new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL);
		mDrawPointPaint.setMaskFilter(mask);
		mTouchMode = false;
		mDrawPoint = false;
		mEnableDraw = true;
		mClearPaint = new Paint();
		mClearPaint.setStyle(Paint.Style.FILL);
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mDrawPaint = new Paint();
		// Spare full-size bitmaps for undo snapshots, two more than the 10-entry history.
		for(int i = 0 ; i < 12; i++){//언두 최대개수보다 2더 냅둔다.
			mUnUseBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
			mBitmapUnUse.add(mUnUseBitmap);
		}


		setUpPen(penKind);// 펜 설정


	}



	public void setListener(DrawPenListener listener){
		mListener = listener;
	}

	/**
	 * Icon으로 읽어온 모든 영역을 복사한다. 
	 * 
	 * @param read
	 */
	public void setReadDat(Bitmap read){
		if(read != null){
			mCanvas.drawBitmap(read, 0, 0, mBitmapPaint);
			if(mUndoBackup != null)
				mUndoBackup.recycle();
			mUndoBackup=null;
			mUndoBackup = Bitmap.createBitmap(mBitmap);
			read.recycle();
			clearUndoAllData();
		}
	}
	/**
	 * 특수효과를 위한 알파값 처리
	 * 
	 * @param int
	 */
	public void setPaintAlpha(int alp){
		mPaint.setAlpha(alp);
	}
	/**
	 * 특수효과를 위한 겹치는 경우의 결과 처리
	 */
	public void setPaintXfermode(Xfermode xfermode){
		mPaint.setXfermode(xfermode);
	}
	/**
	 * 특수효과를 위한 Blur/가장자리 처리
	 */
	public void setPaintMaskFilter(MaskFilter maskfilter){
		mPaint.setMaskFilter(maskfilter);
	}
	/**
	 * Bitmap 정보 리턴 함수
	 */
	public Bitmap getBitmapDat(){
		return mBitmap;
	}

	/**
	 * 변화 여부 확인 함수
	 * 
	 * @param none
	 */
	public boolean getRecoding(){			
		return mRecoding;
	}
	/**
	 * 저장할 내용이 있는지 없는지 체크하는 함수. 창 내리기시 사용.
	 * 
	 * @param none
	 */
	public boolean getChange(){
		return mChange;
	}
	public void setRecoding(boolean record){
		mRecoding = record;
	}
	public void setChange(boolean change){ //위치이동시 변경 여부에 대한 함수. 창내리기시 다시 묻기 위해서
		mChange = change;
	}
	/**
	 * 글씨 변환 모드 여부 확인
	 */
	public boolean getConverText(){
		return mConverText;
	}
	/**
	 * 글씨 변환 모드일조정 시간의 좌표를 저장하기 위한 ArrayList 생성 
	 * 
	 * @param boolean
	 */
	public void setConverText(boolean set){
		// Convert-text mode forces pen 1, black, width 15. mSavePoint must exist before setUpPen
		// so pen-change markers can be stored.
		mConverText = set;
		if(mSavePoint == null)
			mSavePoint = new ArrayList<AddSavePointinfo>();	//글씨 변환 모드일때 좌표를 저장한다.
		setUpPen(PenKind.PEN); //글씨 변환시에는 펜 종류가 강제로 바뀐다.
		mPaint.setColor(0xff000000);
		mPaint.setStrokeWidth(15);
	}

	// Memo 창 앞이진에 관한 함수
	public void setForeground(boolean state){
		mCheckMulti = false;
		mActivityState = state;
	}
	public boolean isForeground(){
		return mActivityState;
	}

	/**
	 * setData: [0] width, [1] color or color-table index, [2] 0 selects the table, [3] alpha.
	 */
	public void setUpPen(int penKind){
		int[] setData = SettingInfo.getPenSetting(penKind);	
		int gap_px = setData[PenInfo.SIZE];
		// In convert-text mode, switching to the eraser records -3 with the eraser width. Leaving
		// the eraser records -2. This must run before mPenKind is overwritten.
		if(mConverText && mPenKind != penKind && mSavePoint != null) //글씨변환모드 && 이전펜과 새펜 다름 && 좌표 저장 리스트 있음.
		{
			if(penKind == PenKind.ERASER) //새펜이 지우개
			{
				saveInk(-3, (float)(gap_px*1.3)); //먼저 지우개의 펜굵기가 바뀌고
			}else{
				if(mPenKind == PenKind.ERASER) //이전이 지우개펜
				{
					saveInk(-2, 0);// 일단 지우개였다가 다른펜으로 바뀌면 -2일거다.
				}	
			}
		}


		mPenKind = penKind;
		// The eraser is 30% wider than its setting: 20 becomes 26.
		if(penKind == PenKind.ERASER){//지우개일때. +30퍼센트
			mPaint.setStrokeWidth((float)(gap_px*1.3));
			mMaxPenStroke = (float)(gap_px*1.3);
		}

		else{
			mPaint.setStrokeWidth(gap_px);
			mMaxPenStroke = gap_px;
		}
		// All effects from the previous pen are cleared so only the new pen's effects apply.
		mPaint.setMaskFilter(null);
		mPaint.setStrokeJoin(Paint.Join.ROUND); //shape
		mPaint.setStrokeCap(Paint.Cap.ROUND); //shape
		mPaint.setShader(null);
		mPaint.setXfermode(null);
		mPaint.setColorFilter(null);
		
		if(setData[PenInfo.COLOR_TYPE] == PenColorType.TABLE){
			mPaint.setColor(AppColorTable.mMemoColorTable[setData[PenInfo.COLOR]]);
		}
		else mPaint.setColor(setData[PenInfo.COLOR]);

		switch(penKind){
		case PenKind.PENCIL:// 일반펜
			setPaintAlpha(255);/* 투명도 도 추가 처리 */
			mPaint.setStrokeJoin(Paint.Join.MITER); //shape
			mPaint.setStrokeCap(Paint.Cap.BUTT); //shape
			break;
		case PenKind.PEN:// 형광펜
			setPaintAlpha(setData[PenInfo.TRANS]); /* 투명도 도 추가 처리 */
			break;	
		case PenKind.CHALK:// 분필
			if(mShapedraw != null){
				mShapedraw.recycle();
				mShapedraw=null;
			}
			// Chalk texture is recolored to the pen color and tiled as a shader, so the shader
			// must be rebuilt whenever the color changes.
			Bitmap bmp = Util.res2Bitmap(R.drawable.chalk, mContext);
			if(bmp != null){
				mShapedraw = bmp.copy(Bitmap.Config.ALPHA_8, true);
				if(mShapedraw != null){
					mShapedraw = Util.colorChange(mShapedraw, 0xff000000, mPaint.getColor());
				}
				bmp.recycle();
			}
			mBitmapShader = new BitmapShader(mShapedraw, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT );
			mPaint.setShader(mBitmapShader);
			setPaintAlpha(setData[PenInfo.TRANS]);/* 투명도 도 추가 처리 */
			break;
		case PenKind.LIGHT:
			mPaint.setStrokeJoin(Paint.Join.MITER); //shape
			mPaint.setStrokeCap(Paint.Cap.SQUARE); //shape
			setPaintAlpha(setData[PenInfo.TRANS]); /* 투명도 도 추가 처리 */
			break;
		case PenKind.BRUSH:// 건설만화
			setPaintAlpha(255);/* 투명도 도 추가 처리 */
			break;
		case PenKind.ERASER:// 지우개
			setPaintXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			break;

		default:
			break;
		}
	}


	/**
	 * Releases all bitmaps and paints. onTouchEvent checks mPaint, so the view ignores touches
	 * afterwards.
	 */
	public void clearBitmap(){



		if ( mBitmap != null)
		{
			mBitmap.recycle();
			mBitmap = null;
		}
		mCanvas = null;
		mPath = null;
		mPaint = null;
		mBitmapPaint = null;
		mPaintBG = null;
		mDrawPointPaint = null;
		mContext = null;
		if(mShapedraw !=null){
			mShapedraw.recycle();
			mShapedraw=null;
		}
		mBitmapShader = null;
		mListener = null;

		if(mUndoBackup != null){
			mUndoBackup.recycle();
			mUndoBackup = null;
		}

		if ( mUnUseBitmap != null )
		{
			mUnUseBitmap.recycle();
			mUnUseBitmap = null;
		}
		mDrawData = null;
		if(mSavePoint != null){
			mSavePoint.clear();
			mSavePoint = null;
		}

		if(mUndoPoint != null){
			mUndoPoint.clear();
			mUndoPoint = null;
		}

		// Must run before the pool is recycled, because clearUndoData returns entry bitmaps to the
		// pool.
		clearUndoAllData();

		if(mBitmapUnUse != null){
			for(int i = 0 ; i < mBitmapUnUse.size(); i++){

				mBitmapUnUse.get(i).recycle();
			}
			mBitmapUnUse.clear();
			mBitmapUnUse = null;
		}



	}
	
	public void setDrawPointEnable(boolean set)
	{
		mDrawPoint = set;
	}
	


	@Override
	protected void onDraw(Canvas canvas){
		// The background paint has alpha 0, so only the committed bitmap and the live stroke show.
		canvas.drawRect(0, 0, mViewWidth, mViewHeight, mPaintBG);
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

		// Shapes are previewed only while touching. They are drawn from the down point to the
		// current point and committed in touch_up.
		if(mPenKind != PenKind.ERASER){
			if (mSetShape){
				if(mTouchMode)
					drawShape(mShapeType, canvas);
			}else{
				canvas.drawPath(mPath, mPaint);
			}
		}else{
			// Eraser position marker, transparent unless a stroke or setDrawPoint made it visible.
			canvas.drawCircle(mX, mY, mPaint.getStrokeWidth()/2, mDrawPointPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		boolean ret = false;
		if(mEnableDraw && isForeground() && mPaint != null){

			float u_MouseEventX = event.getX(0);
			float u_MouseEventY = event.getY(0);
		
			int u_MouseEventAction = event.getAction();
			if(CaptureFeature.USE_PALM_TOUCH_MODE){
				//멀티터치, DOWN, POINTER_DOWN 일때만
				if( event.getPointerCount() > 1 && ( (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN))
				{
					int marjor_index = 255;
					for(int i = 0;i < event.getPointerCount(); i++)
					{
						if(event.getToolMajor(i) < 2.0f){//가장 얇은것을 찾는다.
						
							if(marjor_index == 255){
								marjor_index = i;
							}else{
								if(event.getToolMajor(i) < event.getToolMajor(marjor_index))	marjor_index = i;
							}
						}
					}
					if(marjor_index != 255){//여기서 찾았다면 이놈의 ID가 우리에게 쓰기위한 터치 ID가 된다. 
						mTouchIndex = event.getPointerId(marjor_index);

					}

				}//Palm 멀티터치는 끝

				// The tracked pointer is gone from this event. The open stroke is finished, and
				// drawing falls back to the first pointer.
				if(event.findPointerIndex(mTouchIndex) == -1){//지금 쓰는 인덱스가 존재하지 않으면 UP을 호출해 준다. 아래서 새롭게 쓰기 준비한다.
					if(mTouchMode) touchActionUp(true);
					mTouchIndex = event.getPointerId(0);
				}


				u_MouseEventX = event.getX(event.findPointerIndex(mTouchIndex));
				u_MouseEventY = event.getY(event.findPointerIndex(mTouchIndex));

			}

			// The point is clamped so a stroke's half-width never leaves the view. The left bound
			// is also used as the top bound. With width 15 and a 720px view, x stays within
			// 7.5..712.5.
			mStrokeX_Width = mCanvasX+mPaint.getStrokeWidth()/2;
			mStrokeX_Height = mViewWidth-mPaint.getStrokeWidth()/2;
			mStrokeY_Height = mViewHeight-mPaint.getStrokeWidth()/2;
			if(u_MouseEventX <= mStrokeX_Width){//좌측 위
				if( u_MouseEventY <= mStrokeX_Width)
				{
					u_MouseEventY =  mStrokeX_Width;
				}
				else if( u_MouseEventY >=  mStrokeY_Height )//좌측 아래
				{
					u_MouseEventY = mStrokeY_Height;
				}
				u_MouseEventX = mStrokeX_Width;
			}
			else if(u_MouseEventX >= mStrokeX_Height){//우측윗 우측 아래
				if(u_MouseEventY <= mStrokeX_Width)
				{
					u_MouseEventY =  mStrokeX_Width;
				}
				else if( u_MouseEventY >=  mStrokeY_Height )
				{
					u_MouseEventY = mStrokeY_Height;
				}
				u_MouseEventX = mStrokeX_Height;
			}
			else if(u_MouseEventY <= mStrokeX_Width){
				u_MouseEventY =  mStrokeX_Width;
			}
			else if(u_MouseEventY >= mStrokeY_Height)
			{
				u_MouseEventY = mStrokeY_Height;
			}
			


			switch (u_MouseEventAction & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: 
			{
				if(CaptureFeature.USE_PALM_TOUCH_MODE){
					//이전터치가 현재터치와 같은지 체크 다른값이 들어오면 이전걸 UP하고 새롭게 시작해야 한다. 
					if( mTouchIndex != event.getPointerId( event.getActionIndex() ) )
					{
						break;
					}

					// A stroke still open here means its UP never arrived. It is closed before a
					// new stroke starts.
					if(mTouchMode) {//터치버튼 UP이 2번 연속 들어오는 경우가 있다. 그럴때 UP 액션을 안준다. 그래서 터치모드가 필요한것.
						touchActionUp(true);//클릭하고 엑션업이 들어오는 경우 처리
					}

				}

				mCheckMulti = false;
				touch_start(u_MouseEventX, u_MouseEventY);
			}
			break;

			case MotionEvent.ACTION_POINTER_DOWN://멀티터치 들어오면 일단 echo touch 현상 처리 위해 touchactionup(false) 넣음 
			{
				if(CaptureFeature.USE_PALM_TOUCH_MODE){
					//이전터치가 현재터치와 같은지 체크
					if( mTouchIndex != event.getPointerId( event.getActionIndex() ) )
					{
						break;
					}

					if(mTouchMode) {//멀티의 다음에 액션다운이 왔을때. 내부 처리가 재대로 안됐다면 UP을 호출해 준다.
						touchActionUp(true);//클릭하고 엑션업이 들어오는 경우 처리
					}

					mCheckMulti = false;
					touch_start(u_MouseEventX, u_MouseEventY);
				}else{
					// Without palm mode a second finger ends the stroke. Moves are then ignored
					// until a new DOWN or a pointer UP clears mCheckMulti.
					touchActionUp(false);//멀티터치일때는 드로잉을 중지한다.
					mCheckMulti = true;
				}
			}
			break;

			case MotionEvent.ACTION_MOVE:
				if(!mCheckMulti){
					touch_move(u_MouseEventX, u_MouseEventY);
				}
				break;
			case MotionEvent.ACTION_UP: 
			{
				if(CaptureFeature.USE_PALM_TOUCH_MODE){
					if( mTouchIndex != event.getPointerId( event.getActionIndex() ) )
					{
						break;
					}
				}else{
					// Finger lifted away from the last drawn point: one more move is fed so the
					// stroke reaches where the finger lifted.
					if(Float.compare(u_MouseEventX, mX) != 0 || Float.compare(u_MouseEventY, mY) != 0) {//터치가 움직였나? 움직였다면 && 터치중
						if(mTouchMode) touch_move(u_MouseEventX, u_MouseEventY);//마지막 좌표로 바로 이동하고 Draw해주기 위해서
					}
				}

				touchActionUp(true);


			}

			break;
			case MotionEvent.ACTION_POINTER_UP: 
			{
				mCheckMulti = false;

				if(CaptureFeature.USE_PALM_TOUCH_MODE){
					if( mTouchIndex != event.getPointerId( event.getActionIndex() ) )
					{
						break;
					}

					touchActionUp(true);//엑션업 호출

				}

			}//멀티터치 UP 상태처리
			break;

			default:
				break;
			}
			ret = true;
		}

		return  ret;
	}



	/**
	 * Only the first call after a touch_start does anything, so repeated UP events cannot commit
	 * the same stroke twice. actionUp false means the stroke was cut off by multi-touch.
	 */
	public void touchActionUp(boolean actionUp){
		if(mTouchMode) {
			mTouchMode = false;
			if(!mSetBtnVisible){
				mSetBtnVisible = true;	

			}
			touch_up(actionUp);
		} 
	}

	/**
	 * 코너부분을 라운드로 연결시켜주기 위해 모서리 부분 좌표 수정
	 * 
	 * @param  x, y(touch된 위치 x,y 좌표)
	 */	
	private void conerRevision(float x, float y){

		if(x <= mStrokeX_Width && y <= mStrokeX_Width){//좌측 상단으로 선을 뺌.
			mPath.quadTo(mX, mY, mX -(mPaint.getStrokeWidth()/2), mY -(mPaint.getStrokeWidth()/2));
		}
		else if(x >= mStrokeX_Height && y <= mStrokeX_Width){//우측 상단으로 선을 뺌.
			mPath.quadTo(mX, mY, mX +(mPaint.getStrokeWidth()/2), mY -(mPaint.getStrokeWidth()/2));
		}
		else if(x <= mStrokeX_Width && y >= mStrokeY_Height  ){//좌측 하단으로 선을 뺌.
			mPath.quadTo(mX, mY, mX -(mPaint.getStrokeWidth()/2), mY +(mPaint.getStrokeWidth()/2));
		}
		else if(x >= mStrokeX_Height && y >= mStrokeY_Height  ){//우측 하단으로 선을 뺌.
			mPath.quadTo(mX, mY, mX +(mPaint.getStrokeWidth()/2), mY +(mPaint.getStrokeWidth()/2));
		}

	}

	
	/**
	 * Touch시의 동작 정의
	 * 
	 * @param  x, y(touch된 위치 x,y 좌표)
	 */	
	private void touch_start(float x, float y){
		mTouchMode = true;
		mDrawPoint = false;//점찍는 모드 역시 바꾼다.

		mShapeMode = false;

		mPath.reset();

		mStartX = x;
		mStartY = y;

		if(!mIsDummyDraw){
			mDrawData = new DrawData();

			if(mDrawData != null){

				DrawDataPoint pos = new DrawDataPoint(x, y, 0);
				mDrawData.pos.add(pos);


				mDrawData.kindBursh = mPenKind;//펜종류
				mDrawData.kindStoke = mMaxPenStroke;
				mDrawData.kindColor = mPaint.getColor();

				// Only kinds 1-3 take their alpha from the settings. Other kinds are stored
				// opaque, matching setUpPen(DrawData).
				if (PenKind.PEN == mPenKind || PenKind.CHALK == mPenKind || PenKind.LIGHT == mPenKind)
				{
					mDrawData.kindTrans = mPaint.getAlpha();
				}	
				else mDrawData.kindTrans = 0xff;
			}

		}

		if (mShapeMode){
			mX = x;  mY = y;
			mPrevX = x; mPrevY = y;
			//shape모드에서는 백그라운드에 다 그려진다.
			mCanvas.drawBitmap(mShapedraw, mX-mShapedraw.getWidth()/2, mY-mShapedraw.getHeight()/2, mPaint);
		}else{
			mPath.moveTo(x, y);
			mX = x;  mY = y;
			mPrevX = x; mPrevY = y;   	
			mPrevTouchMode = 0;
			// Stays true until the first move past the tolerance. A plain tap then commits a
			// single dot in touch_up.
			mDrawPoint = true;

			// The normal pen starts thin and faint and builds up each move: alpha 50, 85, 120 …
			// capped at 200, and width 1, 1.2 … capped at 2.
			if (mPenKind == PenKind.PENCIL){
				mPenAlpha = 50;
				mCurrPenStroke = 1;
				mIncPenStroke = 0.2f;
				mPaint.setStrokeWidth(mCurrPenStroke);
				mPaint.setAlpha(mPenAlpha);
			}else if(mPenKind == PenKind.BRUSH){
				if(CaptureFeature.USE_BRUSH_EFFECT){
					mCurrPenStroke = mPaint.getStrokeWidth();
				}else{
					// Without the brush effect, pen 4 grows from max/29 toward its max width. With
					// max 29 the step is 1, and each move adds 0.5 up to 29. The start width is
					// never below 1.
					mIncPenStroke = mMaxPenStroke/29;
					if(mIncPenStroke < 1) mCurrPenStroke = 1;
					else mCurrPenStroke = mIncPenStroke;
					mPaint.setStrokeWidth(mCurrPenStroke);
				}

			}else if (mPenKind == PenKind.PEN){
				mCurrPenStroke = mPaint.getStrokeWidth();
				mPaint.setStrokeWidth(mCurrPenStroke);
			}else if (mPenKind == PenKind.ERASER){
				mDrawPointPaint.setColor(0xff000000);
			}   

			conerRevision(x, y);


			//텍스트라면
			if(mConverText && !mIsDummyDraw)
			{
				saveInk(x,y);
			}

		}
	}
	/**
	 * Touch Move시의 동작 정의
	 * 
	 * @param  x, y(touch된 위치 x,y 좌표)
	 */	
	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);

		if(mTouchMode){			

			if(mDrawData != null && !mIsDummyDraw)
			{
				if(mDrawData.pos != null){

					DrawDataPoint pos = new DrawDataPoint(x, y, 2);
					mDrawData.pos.add(pos);
				}

			}

			mRecoding = true;
			mChange = true; //터치되면, 메모 저장 유무 판단을 위해서다.
			if(mSetBtnVisible){
				mSetBtnVisible = false;	
			}

			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {                
				//Shape모드일때
				if (mSetShape){
					// The path runs through midpoints between samples, with the previous sample as
					// control point, which smooths the line.
					mPath.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);
					conerRevision(x, y);
					
					if (mPenKind == PenKind.PENCIL){

						if (mPrevTouchMode == 1){ 
							mPenAlpha = mPenAlpha + PEN_ALPHA_INC ;
							mCurrPenStroke = mCurrPenStroke + mIncPenStroke;
							if (mPenAlpha > PEN_ALPHA_MAX){
								mPenAlpha = PEN_ALPHA_MAX;
							}

							if (mCurrPenStroke > 2){
								mCurrPenStroke = 2;
							}

							mPaint.setStrokeWidth(mCurrPenStroke);
							mPaint.setAlpha(mPenAlpha);

						}else{ 
							mPaint.setStrokeWidth(mCurrPenStroke);
							mPaint.setAlpha(mPenAlpha);
							mPrevTouchMode = 1;
						}
					}
					invalidate(); 

					mMoveRealX = (int)(mX + x)/2;
					mMoveRealY = (int)(mY + y)/2;
					mX = x;  mY = y;	
					mDrawPoint = false;

				}else{

					conerRevision(x, y);
					if (mPenKind == PenKind.PENCIL){
						if (mPrevTouchMode == 1){ 

							mPenAlpha = mPenAlpha + PEN_ALPHA_INC ;
							mCurrPenStroke = mCurrPenStroke + mIncPenStroke;
							if (mPenAlpha > PEN_ALPHA_MAX){
								mPenAlpha = PEN_ALPHA_MAX;
							}

							if (mCurrPenStroke > 2){
								mCurrPenStroke = 2;
							}

							// Width and alpha change per move here, so each segment is drawn
							// straight onto the bitmap and the path reset. One path could not
							// carry several widths.
							mPaint.setStrokeWidth(mCurrPenStroke);
							mPaint.setAlpha(mPenAlpha);

							mPath.reset();
							mPath.moveTo((mPrevX + mX)/2, (mPrevY + mY)/2);
							mPath.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);

							mCanvas.drawPath(mPath, mPaint);

							moveinvalidate(x, y);
							mPath.reset();

						}else{ 
							mPaint.setStrokeWidth(mCurrPenStroke);
							mPaint.setAlpha(mPenAlpha);
							mPrevTouchMode = 1;

							mPath.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);
							mCanvas.drawPath(mPath, mPaint);
							moveinvalidate(x, y);


						}


					}else if(mPenKind == PenKind.BRUSH){

						if(CaptureFeature.USE_BRUSH_EFFECT){
							if (mPrevTouchMode == 1){ 
								mPath.reset();
								mPath.moveTo((mPrevX + mX)/2, (mPrevY + mY)/2);
								mPath.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);
								//pathmessure와 matrix를 이용해서 깊이 있게 그리기
								mCurrPenStroke = drawingBrushPen(mPath, mCurrPenStroke);
								moveinvalidate(x, y);
								mPath.reset();

							}else{ 
								mPrevTouchMode = 1;
							}

						}else{
							if(mPrevTouchMode == 1){ 
								//좌표간 거리가 멀어질수록 굵어진다.
								mCurrPenStroke =  mCurrPenStroke + mIncPenStroke/2;
								if( mCurrPenStroke > mIncPenStroke*29 )
									mCurrPenStroke =  mIncPenStroke*29;
								mPaint.setStrokeWidth(mCurrPenStroke);

								mPath.reset();
								mPath.moveTo((mPrevX + mX)/2, (mPrevY + mY)/2);
								mPath.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);

								mCanvas.drawPath(mPath, mPaint);
								moveinvalidate(x, y);
								mPath.reset();
							}else{           
								mPath.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);
								mCanvas.drawPath(mPath, mPaint);// 안티앨리아스가 들어감.
								moveinvalidate(x, y);
								mPrevTouchMode = 1;
							}

						}
					}else{//그 외 펜
						// Other pens keep building mPath. onDraw shows it live and touch_up
						// commits it to the bitmap.
						mPath.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);
						moveinvalidate(x, y);
					}   

					mMoveRealX = (int)(mX + x)/2;
					mMoveRealY = (int)(mY + y)/2;
					mPrevX = mX;
					mPrevY = mY;
					mX = x;  //현재 위치 저장
					mY = y;	
					mDrawPoint = false;

					// The eraser uses CLEAR, and onDraw draws only its position circle. It must
					// therefore erase the bitmap on every move.
					if(mPenKind == PenKind.ERASER){//지우개 펜만 처리
						mCanvas.drawPath(mPath, mPaint);
					}
				}


			}//dx<TOUCH_TOLERANCE ||...	

			//텍스트라면
			if(mConverText && !mIsDummyDraw)
			{
				saveInk(x,y);
			}

		}
	}
	/**
	 * 펜 끝 쓰다듬는 펜 처리
	 * 
	 * @param 
	   bX ,bY    이전 좌표 
	   tX ,tY 	  현재 좌표
	   currStrokeWidth 현재 펜 크기값
	 */	
	//펜 끝 보정(쓰다등는 펜)
	private void drawingEndPen(int bX, int bY, int tX, int tY, float currStrokeWidth) {
		
		// The path from the midpoint to (tX, tY) is built only to measure the length of the last
		// half-segment. The tail is then built from mPrevX/mX/mX fields.
		mPath.reset();
		mPath.moveTo((bX+tX)/2, (bY+tY)/2);
		mPath.lineTo(tX, tY);
		PathMeasure meas = new PathMeasure(mPath, false);

		mPath.reset();
		int pathDiv = 40; //path를 얼마나 딸 것인가?
		float incRate = 0.015f; //세로*가로 15/1000
		// Tails shorter than 1dip draw nothing. Under 30dip the tail is stretched toward a point
		// four times farther out, with twice the samples (80) and half the taper growth, so a
		// short flick still tapers smoothly.
		if(meas.getLength() < Util.getPxFromDip(mContext, 1))
			return;
		if(meas.getLength() < Util.getPxFromDip(mContext, 30)){
			float[] point = getAddPoint ( (int)(mPrevX+mX)/2, (int)(mPrevY+mY)/2, (int)mX, (int)mY, 0 );
			mPath.moveTo((mPrevX + mX)/2, (mPrevY + mY)/2);
			mPath.quadTo(mX, mY, (mX + point[0])/2, (mY + point[1])/2);
			mPath.lineTo(point[0], point[1]);
			pathDiv *= 2;
			incRate /= 2;
		}else{
			mPath.moveTo((mPrevX + mX)/2, (mPrevY + mY)/2);
			mPath.lineTo(mX, mY);
		}

		Matrix m = new Matrix();
		meas = new PathMeasure(mPath, false);		
		float pathLength = meas.getLength();//path의 총길이
		float effectRange = pathLength/pathDiv; //한번에 그리는 dot 길이
		int flag = PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG;
		float start_x = 0;
		float start_y = 0;
		float end_x = 0 ;
		float end_y = 0;
		Path currPath = new Path();
		Paint brushPaint = new Paint(mPaint); 

		float strokeRate = currStrokeWidth/pathDiv;
		meas.getMatrix(effectRange, m, flag);
		for(int i = 0 ; i < pathDiv; i ++){
			currPath.reset();
			meas.getMatrix(i*effectRange, m, flag);

			float val[] =  new float[9];
			m.getValues(val);

			if(i == 0){ 
				start_x = val[2];
				start_y = val[5];
			}else{
				end_x = val[2];
				end_y = val[5];
				
				if(!mSetShape){
					currPath.moveTo(start_x, start_y);
					currPath.lineTo(end_x, end_y);
				}
				// Width shrinks along the tail. With width 10, 40 samples and rate 0.015,
				// strokeRate is 0.25. At i=20 the width is 10 - 0.7*0.25*20 = 6.5. At i=39 it is
				// about 0.4.
				float newStrokeWidth = currStrokeWidth - (0.4f + i*incRate)*strokeRate*i;//좀더 넓은 분포를 갖기위해 incRate값을 더해주었다;
			
				brushPaint.setStrokeWidth(newStrokeWidth);

				mCanvas.drawPath(currPath, brushPaint);

				start_x = end_x;
				start_y = end_y;
			}
		}//for
	}
		
	/**
	 * 붓 펜 깊이있게 그리기
	 * 
	 * @param 
	   p : path(이전 좌표에서 현재 좌표 연결 path)

	 */	
	private float drawingBrushPen(Path p, float currStrokeWidth){
		int pathDiv = 40; //path를 얼마나 딸 것인가?
		Matrix m = new Matrix();
		PathMeasure meas = new PathMeasure(p, false);
		float pathLength = meas.getLength();//path의 총길이
		float effectRange = pathLength/pathDiv; //한번에 그리는 dot 길이



		// When the width is below the gap between dots, the samples are doubled so the dots
		// overlap.
		if(currStrokeWidth < effectRange ) {
			pathDiv *= 2;
			effectRange = pathLength/pathDiv;
		}

		int flag = PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG;
		float MAX_STROKE = mPaint.getStrokeWidth();			//최대 굵기
		float MIN_STROKE = mPaint.getStrokeWidth()/2;		//최소 굵기
		float strokeRate = mPaint.getStrokeWidth()/pathDiv;	//굵기 변화률

		Paint brushPaint = new Paint(mPaint); 

		for(int i = 0 ; i < pathDiv; i ++){
			// Long segments (fast strokes over 30dip) thin toward half the pen width. Short ones
			// (under 10dip) thicken toward the full width. Lengths in between keep the incoming
			// width.
			if(pathLength > Util.getPxFromDip(mContext, 30)){
				// 30dip이상 그려졌으면 굵기를 점점 줄인다.
				if( MIN_STROKE < currStrokeWidth) currStrokeWidth = currStrokeWidth - 0.00005f*i*strokeRate*i;
			}else if( pathLength < Util.getPxFromDip(mContext, 10)){
				// 10dip 이하면 굵기를 서서히 늘린다.
				if( MAX_STROKE > currStrokeWidth)	currStrokeWidth = currStrokeWidth + 0.00005f*i*strokeRate*i;
			}

			brushPaint.setStrokeWidth(currStrokeWidth);
			meas.getMatrix(i*effectRange, m, flag);
			float val[] =  new float[9];
			m.getValues(val);
			mCanvas.drawPoint(val[2], val[5], brushPaint);

		}
		return currStrokeWidth;
	}



	// Touch End 시 처리
	private void touch_up(boolean actionUp){
		if(mPath != null && mPaint != null && mCanvas != null){			
			if(actionUp){

				if(mSetShape){// 도형으로 남을 것이다.
					drawShape(mShapeType, mCanvas);
				}

				// A tap with no move leaves a dot. Otherwise the last half-segment from the final
				// midpoint to the end point is still undrawn and is finished here.
				if(mDrawPoint) {
					mRecoding = true;
					mChange = true; //터치되면, 메모 저장 유무 판단을 위해서다.
					mCanvas.drawPoint(mX, mY, mPaint);
				}else{
					if (mPenKind == PenKind.PENCIL){
						// Final segment of the normal pen is slightly lighter: width 2 becomes
						// 1.75, alpha 200 becomes 175.
						mPaint.setStrokeWidth(mCurrPenStroke - mCurrPenStroke/8);
						mPaint.setAlpha(mPenAlpha-mPenAlpha/8);
						mPath.reset();
						if(!mSetShape){
							mPath.moveTo(( (mPrevX+mX)/2), (mPrevY+mY)/2);	
							mPath.lineTo(mX, mY);				
						}
						mCanvas.drawPath(mPath, mPaint);
					}else if( mPenKind == PenKind.BRUSH ){// 건설만화
						if(CaptureFeature.USE_BRUSH_EFFECT){
							drawingEndPen( (int)(mPrevX + mX)/2,(int) (mPrevY + mY)/2, (int)mX, (int)mY, mCurrPenStroke);
						}else{
							mPaint.setStrokeWidth(mCurrPenStroke);
							mPaint.setStrokeMiter(30);
							mPath.reset();
							mPath.moveTo((mPrevX + mX)/2, (mPrevY + mY)/2);
							mPath.lineTo(mX, mY);
							mCanvas.drawPath(mPath, mPaint);
						}
					}else{
						if(mSetShape) mPath.reset();
						else {
							mPath.lineTo(mX, mY);
							mCanvas.drawPath(mPath, mPaint);
						}
					}
				}

				// The end point is stored as state 1 before the snapshot, so a replay reaches the
				// same end point.
				if(!mIsDummyDraw){
					//ACTION_UP 일때 drawpath에 stroke에 따라 남은 선이 생기므로 해당된 곳으로 path를 draw
					if(mDrawData != null){
						if(mDrawData.pos != null){
							DrawDataPoint pos = new DrawDataPoint(mX, mY, 1);
							mDrawData.pos.add(pos);
							setDrawUndoData();
						}					
					}
					invalidate(0, 0, mViewWidth, mViewHeight);
				}

			}else{//Multi Touch Up


				if(mSetShape){// 도형으로 남을 것이다.
					drawShape(mShapeType, mCanvas);
				}				
				if(!mDrawPoint){//한번도 그려진 적이 없을 때만. 
					if(!mIsDummyDraw){
						// On a multi-touch stop, pens 1-3 commit their open path. Other kinds
						// record state 5 at the previous point, which replay treats as the same
						// stop.
						if((mPenKind == PenKind.PEN || mPenKind == PenKind.CHALK || mPenKind == PenKind.LIGHT) && !mSetShape)//shape모드가 아닌 1, 2, 3번 펜일때만 남은 선을 그린다.
						{
							mPath.lineTo(mX, mY);
							mCanvas.drawPath(mPath, mPaint);

							//ACTION_UP 일때 drawpath에 stroke에 따라 남은 선이 생기므로 해당된 곳으로 path를 draw
							if(mDrawData != null){
								if(mDrawData.pos != null){
									DrawDataPoint pos = new DrawDataPoint(mX, mY, 1);
									mDrawData.pos.add(pos);
									setDrawUndoData();
								}					
							}

						}
						else{
							if(mDrawData != null){
								if(mDrawData.pos != null){
									DrawDataPoint pos = new DrawDataPoint(mPrevX, mPrevY, 5);
									mDrawData.pos.add(pos);
									setDrawUndoData();
								}
							}	
						}
						invalidate(0, 0, mViewWidth, mViewHeight);

					}
				}	

			}

			// Hides the eraser circle until the next stroke.
			mDrawPointPaint.setColor(0x00000000);
			mDrawPoint = false;
			mPath.reset();// 새로그리는것처럼 만든다.
			//텍스트라면
			if(mConverText && !mIsDummyDraw)
			{
				// -1 in the ink list marks the end of a stroke, and undo/redo split the list on
				// it.
				saveInk(-1,0);//터치 업 시점을 -1로 저장
			}

		}else 
			mDrawPoint = false;
	}


	/**
	 * 두점을 채우기 위해 어느정도 연장 한다. 
	 * 
	 * @param mB_X, mB_Y, , mT_X, mT_Y, length
	 * 
	 */	
	private float[] getAddPoint ( int mB_X, int mB_Y, int mT_X, int mT_Y, float length )
	{ 

		float[] point = new float[2];

		//시점과 끝점이 다른 경우만 계산한다.
		if(mB_X - mT_X != 0 || mB_Y - mT_Y != 0 )
		{
			double result = 0;
			float a,b;
			result = Math.atan2((float)Math.abs(mB_Y-mT_Y), (float)Math.abs(mB_X-mT_X) );

			a = Math.abs(mB_X - mT_X)*4;
			b = (float)Math.tan(result)*a;

			if( mB_X < mT_X  )
			{
				point[0] = mB_X + a;
			}
			else
			{
				point[0] = mB_X - a;
			}

			if( mB_Y < mT_Y )
			{ 
				point[1] = mB_Y + b;
			}
			else
			{
				point[1] = mB_Y - b; 
			}

		}

		return point;
	}



	/**
	 * 직선 그리기
	 * 
	 * @param Canvas
	 */
	public void drawLine(Canvas canvas){
		canvas.drawLine(mStartX, mStartY, mX, mY, mPaint);
	}

	/**
	 * 사각형 그리기
	 * 
	 * @param Canvas
	 */
	public void drawRect(Canvas canvas){
		canvas.drawRect(mStartX, mStartY, mX, mY, mPaint);
	}

	/**
	 * 원 그리기
	 * 
	 * @param Canvas
	 */
	public void drawCircle(Canvas canvas){
		float radius;
		// Circle whose diameter is the drag distance, centered between the down point and the
		// current point.
		radius = (float)(Math.hypot(Math.abs(mX - mStartX), Math.abs(mY - mStartY))/2.0);
		canvas.drawCircle(Math.abs(mX+mStartX)/2, Math.abs(mY+mStartY)/2, radius, mPaint);
	}	

	/**
	 * 삼각형 그리기
	 * 
	 * @param Canvas
	 */
	public void drawTriangle(Canvas canvas){
		// Apex at the top center of the drag box and base along its bottom edge.
		float sVx = (mStartX + mX)/2;
		float sVy = mStartY>=mY?mY:mStartY;
		float bVx1 = mStartX<=mX?mStartX:mX;
		float bVx2 = mStartX>mX?mStartX:mX;
		float bVy1 = mStartY>=mY?mStartY:mY;
		float bVy2 = mStartY>=mY?mStartY:mY;
		float[] pts = new float[]{sVx, sVy, bVx1, bVy1, sVx, sVy, bVx2, bVy2, bVx1, bVy1, bVx2, bVy2};
		canvas.drawLines(pts, mPaint);
	}

	/**
	 * 별 그리기
	 * 
	 * @param Canvas
	 */
	public void drawStar(Canvas canvas){
		float w1 = Math.abs(mStartX-mX)/3;
		float w2 = w1*2;
		float h1 = Math.abs(mStartY-mY)/3;
		float h2 = h1*2;
		float sVx = (mStartX + mX)/2;
		float sVy = mStartY>=mY?mY:mStartY;
		float dVx1 = (mStartX<=mX)?mStartX+w1:mX+w1;
		float dVx2 = (mStartX<=mX)?mX-w1:mStartX-w1;
		float dVy1 = (mStartY>=mY)?mY+h1:mStartY+h1;
		float dVy2 = (mStartY>=mY)?mY+h1:mStartY+h1;
		float length_A = (float)Math.hypot(Math.abs(sVx-dVx1), Math.abs(sVy-dVy1));
		float length_B = dVx2 - dVx1;
		float length_H = sVy - dVy1;

		float dVx3 = dVx1 - length_A;
		float dVy3 = dVy1;
		float dVx4 = dVx2 + length_A;
		float dVy4 = dVy2;
		float sVx2 = dVx1 - (length_B*length_B)/2/length_A;
		float sVy2 = dVy1 - (length_H*length_B)/length_A;
		float sVx3 = sVx2 - (sVx - dVx1);
		float sVy3 = sVy2 - (sVy - dVy1);
		float sVx4 = dVx2 + (length_B*length_B)/2/length_A;
		float sVy4 = dVy2 - (length_H*length_B)/length_A;
		float sVx5 = sVx4 + (sVx - dVx1);
		float sVy5 = sVy4 - (sVy - dVy1);
		float sVx6 = sVx;
		float sVy6 = (float)Math.sqrt(Math.abs(Math.pow(length_B, 2) - Math.pow(sVx6 - sVx2, 2))) + sVy2; 

		float[] pts = new float[]{sVx, sVy, dVx1, dVy1, sVx, sVy, dVx2, dVy2};
		canvas.drawLines(pts,  mPaint);

		pts = new float[]{dVx3, dVy3, dVx1, dVy1, dVx3, dVy3, sVx2, sVy2};
		canvas.drawLines(pts, mPaint);

		pts = new float[]{sVx3, sVy3, sVx2, sVy2, sVx3, sVy3, sVx6, sVy6};
		canvas.drawLines(pts, mPaint);

		pts = new float[]{sVx5, sVy5, sVx6, sVy6, sVx5, sVy5, sVx4, sVy4};
		canvas.drawLines(pts, mPaint);

		pts = new float[]{dVx4, dVy4, sVx4, sVy4, dVx4, dVy4, dVx2, dVy2};
		canvas.drawLines(pts, mPaint);
	}

	public void drawRegularStar(Canvas canvas){
		float sx = mStartX, sy = mStartY;
		float dx = mX, dy = mY;
		float w = Math.abs(sx-dx)/3;
		float h = w;
		float sVx = (sx + dx)/2;
		float sVy = sy>=dy?dy:sy;
		float dVx1 = (sx<=dx)?sx+w:dx+w;
		float dVx2 = (sx<=dx)?dx-w:sx-w;
		float dVy1 = (sy>=dy)?dy+h:sy+h;
		float dVy2 = (sy>=dy)?dy+h:sy+h;
		float length_A = w;
		float length_B = dVx2 - dVx1;
		float length_H = sVy - dVy1;

		float dVx3 = dVx1 - length_A;
		float dVy3 = dVy1;
		float dVx4 = dVx2 + length_A;
		float dVy4 = dVy2;
		float sVx2 = dVx1 - (length_B*length_B)/2/length_A;
		float sVy2 = dVy1 - (length_H*length_B)/length_A;
		float sVx3 = sVx2 - (sVx - dVx1);
		float sVy3 = sVy2 - (sVy - dVy1);
		float sVx4 = dVx2 + (length_B*length_B)/2/length_A;
		float sVy4 = dVy2 - (length_H*length_B)/length_A;
		float sVx5 = sVx4 + (sVx - dVx1);
		float sVy5 = sVy4 - (sVy - dVy1);
		float sVx6 = sVx;
		float sVy6 = sVy3 - (sVx5 - sVx4); 

		float[] pts = new float[]{sVx, sVy, dVx1, dVy1, sVx, sVy, dVx2, dVy2};
		canvas.drawLines(pts,  mPaint);

		pts = new float[]{dVx3, dVy3, dVx1, dVy1, dVx3, dVy3, sVx2, sVy2};
		canvas.drawLines(pts, mPaint);

		pts = new float[]{sVx3, sVy3, sVx2, sVy2, sVx3, sVy3, sVx6, sVy6};
		canvas.drawLines(pts, mPaint);

		pts = new float[]{sVx5, sVy5, sVx6, sVy6, sVx5, sVy5, sVx4, sVy4};
		canvas.drawLines(pts, mPaint);

		pts = new float[]{dVx4, dVy4, sVx4, sVy4, dVx4, dVy4, dVx2, dVy2};
		canvas.drawLines(pts, mPaint);
	}

	public void calculateForStar(float sx, float sy, float dx, float dy){
		int angle = 0;
		double ang = Math.toRadians(angle);

		float sinAngle = (float)Math.sin(ang); 
		float cosAngle = (float)Math.cos(ang); 
		float diameter = (float)(Math.hypot(Math.abs(mX - mStartX), Math.abs(mY - mStartY))/2.0);
		float x = cosAngle * diameter;
		x *= 2;
	}

	//mAreaShape - 0:원, 1:사각형, 2:선, 3:삼각형, 4:별
	public void setDrawShape(boolean setShape, int type){
		mSetShape = setShape;
		mShapeType = type;
	}

	public void drawShape(int shape, Canvas canvas){
		switch(shape){
		case ShapeType.CROP_MODE_CIRCLE:
			drawCircle(canvas);
			break;	
		case ShapeType.CROP_MODE_RECT:
			drawRect(canvas);
			break;
		case ShapeType.CROP_MODE_LINE:
			drawLine(canvas);
			break;
		case ShapeType.CROP_MODE_TRIANGLE:
			drawTriangle(canvas);
			break;
		case ShapeType.CROP_MODE_STAR:
			drawStar(canvas);
			break;
		}
	}

	// drawing and posioning
	private void moveinvalidate(float x, float y) {
		if(!mIsDummyDraw){
			// Dirty area: the segment box padded by the stroke width plus the distance to the last
			// midpoint, then clipped to the view.
			int gabSizeX = (int) ((int)mPaint.getStrokeWidth()+Math.abs(mMoveRealX-mX));
			int gabSizeY = (int) ((int)mPaint.getStrokeWidth()+Math.abs(mMoveRealY-mY));

			int gabX = 0;
			int gabY = 0;
			if(mX - x <= 0){
				gabX = -1*gabSizeX;
			}else if(mX - x > 0){
				gabX= gabSizeX;
			}

			if(mY - y <= 0){
				gabY= -1*gabSizeY;
			}else if(mY - y > 0){
				gabY= gabSizeY;
			}

			int tempPos1 = (int)(mX+gabX);
			int tempPos2 = (int)(x-gabX);
			int leftX = 0;
			int rightX = 0;
			if(tempPos1 < tempPos2){
				leftX = tempPos1;
				rightX = tempPos2;
			}else if(tempPos1 > tempPos2){
				leftX = tempPos2;
				rightX = tempPos1;
			}


			tempPos1 = (int)(mY+gabY);
			tempPos2 = (int)(y-gabY);
			int leftY = 0;
			int rightY = 0;
			if(tempPos1 < tempPos2){
				leftY = tempPos1;
				rightY = tempPos2;
			}else if(tempPos1 > tempPos2){
				leftY = tempPos2;
				rightY = tempPos1;
			}

			if(leftX < 0) leftX = 0;
			if(leftY < 0) leftY = 0;
			if(rightX > mViewWidth) rightX = mViewWidth;
			if(rightY > mViewHeight) rightY = mViewHeight;

			invalidate(leftX, leftY, rightX, rightY);


		}
	}
	/**
	 * Bitmap을 현재 그림에 붙여넣는다.
	 * 
	 * @param Bitmap, 시작x, 시작y
	 */	
	public void addBitmapObject(Bitmap addBitmap, int posX, int poxY){
		// The pasted image is drawn in, and into mUndoBackup at the same place, so undoing every
		// entry still shows it over the earlier drawing.
		mCanvas.drawBitmap(addBitmap, posX, poxY, mBitmapPaint);

		if(mUndoBackup == null)
			mUndoBackup = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
		new Canvas(mUndoBackup).drawBitmap(addBitmap, posX, poxY, mBitmapPaint);


		invalidate(0, 0, mViewWidth, mViewHeight);
	}
	/** Undo/Redo 모두 처리하는 부분 그려진 그림 정보 내부 리스트에 저장 **/
	private void setDrawUndoData() {

		// Bitmap정보를 확인한다.
		if (mBitmap != null)
		{       
			// The snapshot bitmap comes from the spare pool made in the constructor. clearUndoData
			// hands it back, so the pool size limits how many snapshots can exist at once.
			if(mDrawData.mFillBitmap == null){
				mDrawData.mFillBitmap = mBitmapUnUse.get(0);
				mBitmapUnUse.remove(0);
			}
			Canvas mDrawDataCanvas = new Canvas(mDrawData.mFillBitmap);
			// The pooled bitmap may still hold an older snapshot, so it is cleared before mBitmap
			// is copied over it.
			mDrawDataCanvas.drawRect(new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), mClearPaint);
			mDrawDataCanvas.drawBitmap(mBitmap, 0, 0, mDrawPaint);
		}
		mDrawData.mShapeModeData = mSetShape;

		if (mDataCnt < CaptureConst.UNDO_MAX_CNT) {
			int dataSize = mUndoData.size();
			// After an undo, size is greater than mDataCnt. For example, with size 6 and mDataCnt
			// 4, the last two entries are cleared so the new entry becomes index 4.
			if (dataSize > mDataCnt) {
				for (int dc = dataSize; dc > mDataCnt; dc--) {
					if (mUndoData.get(mUndoData.size() - 1) != null) {
						clearUndoData(mUndoData.get(mUndoData.size() - 1));
						mUndoData.remove(mUndoData.size() - 1);
					}

				}
			}
			mDrawData.mShapeModeData = mSetShape;
			mUndoData.add(mDrawData);
			mDataCnt++;

		} else {// 10개 이상인 경우 첫번째 데이터를 background로 적용한다.맨앞의 백업.
			// The oldest entry stops being undoable. Its pixels must be merged into mUndoBackup
			// first, because later rebuilds start from that backup.
			DrawData data = mUndoData.get(0);
			if (mSetShape) {
				if (data.mFillBitmap != null) {
					if (mUndoBackup != null) {
                        Canvas mUndoBackUpCanvas = new Canvas(mUndoBackup);
						if (mBitmap != null) {
							mUndoBackUpCanvas.drawRect(new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
									mClearPaint);
						}
						mUndoBackUpCanvas.drawBitmap(data.mFillBitmap, 0, 0, mDrawPaint);
					} else {
                       mUndoBackup = Bitmap.createBitmap(data.mFillBitmap);
					}
				}
			} else {
				if (mUndoBackup == null) {
				mUndoBackup = Bitmap.createBitmap(mViewWidth, mViewHeight,
							Bitmap.Config.ARGB_8888);
				}
				// drawUndoData always draws into mCanvas, so mCanvas is pointed at the backup
				// while the entry is replayed. It must be pointed back at mBitmap straight after,
				// or later strokes would land in the backup.
				mCanvas = new Canvas(mUndoBackup);
				drawUndoData(data);
				mCanvas = new Canvas(mBitmap);
			}
			// The entry is cleared only after its pixels are in the backup. The list then shifts,
			// so the new entry takes the last slot and mDataCnt stays at 10.
			clearUndoData(data);
			mUndoData.remove(0);
			mDrawData.mShapeModeData = mSetShape;
			mUndoData.add(mDrawData);

		}

		if (mListener != null) {
			mListener.setVisibleUndoBtn(mUndoData.size(), mDataCnt);
		}

	}
	/**
	 * Undo entry for a pasted bitmap at (x, y). The entry holds a pooled snapshot of mBitmap with
	 * the bitmap drawn over it, and the bitmap argument is recycled here.
	 */
	private void setDrawUndoData(Bitmap bitmap, int x, int y) {
		if (mDataCnt < CaptureConst.UNDO_MAX_CNT) {
			int dataSize = mUndoData.size();
			if (dataSize > mDataCnt) {
				for (int dc = dataSize; dc > mDataCnt; dc--) {
					if (mUndoData.get(mUndoData.size() - 1) != null) {
						clearUndoData(mUndoData.get(mUndoData.size() - 1));
						mUndoData.remove(mUndoData.size() - 1);
					}

				}
			}

			DrawData data = new DrawData();
			data.mShapeModeData = mSetShape;

			data.mFillBitmap = mBitmapUnUse.get(0);//지워서 사용한다.
			mBitmapUnUse.remove(0);

			Canvas drawDataCanvas = new Canvas(data.mFillBitmap);
			if (mBitmap != null) {
				drawDataCanvas.drawRect(
						new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
						mClearPaint);
			}
			drawDataCanvas.drawBitmap(mBitmap, 0, 0, mDrawPaint);
			drawDataCanvas.drawBitmap(bitmap, x, y, mDrawPaint);
			bitmap.recycle();

			mUndoData.add(data);
			mDataCnt++;

		} else {// 10개 이상인 경우 첫번째 데이터를 background로 적용한다.맨앞의 백업.
			DrawData data = mUndoData.get(0);
			if (mSetShape) {
				if (data.mFillBitmap != null) {
					if (mUndoBackup != null) {
                        Canvas mUndoBackUpCanvas = new Canvas(mUndoBackup);
						if (mBitmap != null) {
							mUndoBackUpCanvas.drawRect(new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
									mClearPaint);
						}
						mUndoBackUpCanvas.drawBitmap(data.mFillBitmap, 0, 0, mDrawPaint);
					} else {
                        mUndoBackup = Bitmap.createBitmap(data.mFillBitmap);
					}
				}
			} else {
				if (mUndoBackup == null) {
                    mUndoBackup = Bitmap.createBitmap(mViewWidth, mViewHeight,
							Bitmap.Config.ARGB_8888);
				}
				mCanvas = new Canvas(mUndoBackup);
				drawUndoData(data);
				mCanvas = new Canvas(mBitmap);
			}
			clearUndoData(data);
			mUndoData.remove(0);
			DrawData newdata = new DrawData();
			newdata.mShapeModeData = mSetShape;

			newdata.mFillBitmap = mBitmapUnUse.get(0);//지워서 사용한다.
			mBitmapUnUse.remove(0);

			Canvas drawDataCanvas = new Canvas(newdata.mFillBitmap);
			if (mBitmap != null) {
				drawDataCanvas.drawRect(
						new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
						mClearPaint);
			}
			drawDataCanvas.drawBitmap(mBitmap, 0, 0, mDrawPaint);
			drawDataCanvas.drawBitmap(bitmap, x, y, mDrawPaint);
			bitmap.recycle();
			mUndoData.add(newdata);


		} if (mListener != null) {
			mListener.setVisibleUndoBtn(mUndoData.size(), mDataCnt);
		}
	}   
	//Path로 정보를 받을 때
	private void setDrawUndoData(Path path, Paint paint) {
		// In shape mode undo rebuilds from the latest shape entry's snapshot, so the new entry
		// keeps a pooled snapshot of mBitmap with the path drawn.
		Bitmap shapeFill = null;
		if (mSetShape) {
			if (mBitmap != null)
			{
				shapeFill = mBitmapUnUse.get(0);
				mBitmapUnUse.remove(0);
				Canvas fillCanvas = new Canvas(shapeFill);
				fillCanvas.drawRect(new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), mClearPaint);
				fillCanvas.drawBitmap(mBitmap, 0, 0, mDrawPaint);
			}
		}

		if (mDataCnt < CaptureConst.UNDO_MAX_CNT) {
			int dataSize = mUndoData.size();
			if (dataSize > mDataCnt) {
				for (int dc = dataSize; dc > mDataCnt; dc--) {
					if (mUndoData.get(mUndoData.size() - 1) != null) {
						clearUndoData(mUndoData.get(mUndoData.size() - 1));
						mUndoData.remove(mUndoData.size() - 1);
					}
				}
			}

			// new Data add

			DrawData data = new DrawData();

			if (paint != null) {
				data.kindBursh = PenKind.ERASER;// 지우개 펜으로....
				data.kindStoke = paint.getStrokeWidth();
				data.kindColor = paint.getColor();
				data.kindTrans = 0xff;
			} else {
				data.kindBursh = mPenKind;
				data.kindStoke = mMaxPenStroke;
				data.kindColor = mPaint.getColor();
				data.kindTrans = mPaint.getAlpha();
			}
			data.mShape = path;	
			data.mFillBitmap = shapeFill;
			data.mShapeModeData = mSetShape;	
			mUndoData.add(data);
			mDataCnt++;

		} else {// 10개 이상인 경우 첫번째 데이터를 background로 적용한다....
			if (mUndoBackup == null) {
                mUndoBackup = Bitmap.createBitmap(mViewWidth, mViewHeight,
						Bitmap.Config.ARGB_8888);
			}
			DrawData data = mUndoData.get(0);
			if (mSetShape) {
				if (data.mFillBitmap != null) {
					if (mUndoBackup != null) {
                        Canvas mUndoBackUpCanvas = new Canvas(mUndoBackup);
						if (mBitmap != null) {
							mUndoBackUpCanvas.drawRect(new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
									mClearPaint);
						}
						mUndoBackUpCanvas.drawBitmap(data.mFillBitmap, 0, 0, mDrawPaint);
					} else {
                        mUndoBackup = Bitmap.createBitmap(data.mFillBitmap);
					}
				}
			} else {
				mCanvas = new Canvas(mUndoBackup);
				drawUndoData(data);
				mCanvas = new Canvas(mBitmap);
			}
			clearUndoData(data);
			mUndoData.remove(0);
			DrawData newdata = new DrawData();

			if (paint != null) {
				newdata.kindBursh = PenKind.ERASER;// 지우개 펜으로....
				newdata.kindStoke = paint.getStrokeWidth();
				newdata.kindColor = paint.getColor();
				newdata.kindTrans = 0xff;
			} else {
				newdata.kindBursh = mPenKind;
				newdata.kindStoke = mMaxPenStroke;
				newdata.kindColor = mPaint.getColor();
				newdata.kindTrans = mPaint.getAlpha();
			}
			newdata.mShape = path;
			newdata.mFillBitmap = shapeFill;
			newdata.mShapeModeData = mSetShape;
			mUndoData.add(newdata);

		}
		if (mListener != null) {
			mListener.setVisibleUndoBtn(mUndoData.size(), mDataCnt);
		}
	}
	/**
	 * DrawData를 받아 펜을 설정하는 부분
	 * 
	 * @param DrawData
	 */
	public void setUpPen(DrawData data){
		// Rebuilds the pen from a recorded entry. Unlike setUpPen(int), it records no ink markers
		// and keeps the stored alpha for kinds 1-3.
		mPenKind = data.kindBursh;
		mMaxPenStroke = data.kindStoke;
		mPaint.setStrokeWidth(mMaxPenStroke);

		mPaint.setMaskFilter(null);
		mPaint.setStrokeJoin(Paint.Join.ROUND); 
		mPaint.setStrokeCap(Paint.Cap.ROUND); 
		mPaint.setShader(null);
		mPaint.setXfermode(null);
		mPaint.setMaskFilter(null);
		mPaint.setColor(data.kindColor);


		switch(mPenKind){
		case PenKind.PENCIL:
			setPaintAlpha(255);/* 투명도 도 추가 처리 */
			mPaint.setStrokeJoin(Paint.Join.MITER); //shape
			mPaint.setStrokeCap(Paint.Cap.BUTT); //shape
			break;
		case PenKind.CHALK:
			if(mShapedraw !=null){
				mShapedraw.recycle();
				mShapedraw =null;
			}

			Bitmap bmp = Util.res2Bitmap(R.drawable.chalk, mContext);
			if(bmp != null){
				mShapedraw = bmp.copy(Bitmap.Config.ALPHA_8, true);

				if(mShapedraw != null){
					mShapedraw = Util.colorChange(mShapedraw, 0xff000000, mPaint.getColor());
				}
				bmp.recycle();
			}

			mBitmapShader = new BitmapShader(mShapedraw, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT );
			mPaint.setShader(mBitmapShader);
			setPaintAlpha(data.kindTrans);/* 투명도 도 추가 처리 */
			break;
		case PenKind.PEN:
			setPaintAlpha(data.kindTrans);/* 투명도 도 추가 처리 */
			break;
		case PenKind.LIGHT:
			mPaint.setStrokeJoin(Paint.Join.MITER); //shape
			mPaint.setStrokeCap(Paint.Cap.SQUARE); //shape
			setPaintAlpha(data.kindTrans);/* 투명도 도 추가 처리 */
			break;
		case PenKind.BRUSH:
			setPaintAlpha(255);
			break;
		case PenKind.ERASER:
			setPaintXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			break;		
		default:
			break;
		}   
	}

	/**
	 * 언두 데이터를 현재 Canvas에 다시 그리는 부분
	 * 
	 * @param DrawData
	 */
	public void drawUndoData(DrawData data){
		int backupPan;
		mIsDummyDraw = true;//실제로 엑션업이 나가는 drawpath를 방지

		backupPan = mPenKind;

		// Snapshot entries restore pixels directly. Only point-recorded entries need their own pen
		// settings.
		if (data.mFillBitmap == null)
			setUpPen(data);// 사용된 펜이면 다시 펜설정

		if (data.mFillBitmap != null) {
			mCanvas.drawRect(new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), mClearPaint);					
			mCanvas.drawBitmap(data.mFillBitmap, 0, 0, null);
		}else{
			if(data.pos != null ){
				for(int i = 0; i < data.pos.size(); i++){

					DrawDataPoint pos = data.pos.get(i);
					float x = pos.x;
					float y = pos.y;										

					// Touch states as recorded: 0 down, 1 up, 2 move, 5 drawing stopped by a
					// second finger, 6 other finger lifted.
					switch (pos.touchState) {
					case 0:// 다운
					mCheckMulti = false;
					touch_start(x, y);
					break;
					case 1:// 업

						if( Float.compare(x, mX) != 0 || Float.compare( y, mY) != 0) {//터치가 움직였나? 움직였다면 && 터치중
							if(mTouchMode) touch_move(x, y);
						}

						touchActionUp(true);

						break;
					case 2:// 무브
					if(!mCheckMulti){
						touch_move(x,y);
					}
					break;
					case 5:// 멀티터치로 중단된 경우
						if(mSetShape){
							mCanvas = new Canvas(data.mFillBitmap);
							mBitmap.recycle();
							mBitmap = Bitmap.createBitmap(data.mFillBitmap);
							mCanvas = new Canvas(mBitmap);
						}
						else{
							touchActionUp(false);
						}

					
					mCheckMulti = true;
					break;
					case 6:
					//멀티에서의 다른손가락 업이면. 종료처리 한다.
					mCheckMulti = false;

					break;
					default:
					break;
					}
				}
			}
		}

		// 저장해 놓은 path가 있으면... (a snapshot already holds its path)
		if (data.mShape != null && data.mFillBitmap == null) {
			mCanvas.drawPath(data.mShape, mPaint);
		}

		// The pen is rebuilt from settings for the saved kind. Stroke width and color therefore
		// come from SettingInfo, not from the values active before the replay.
		if (data.mFillBitmap == null)
			setUpPen(backupPan);// 사용된 펜이면 다시 펜설정

		mIsDummyDraw = false;

	}

	/**
	 * Detaches an entry's data. Its snapshot bitmap goes back to the spare pool rather than being
	 * recycled.
	 */
	public void clearUndoData(DrawData data){
		if(data.pos != null)
		{
			data.pos.clear();
			data.pos = null;
		}

		if(data.mHandWrite != null){
			data.mHandWrite.recycle();
			data.mHandWrite = null;
		}
		if(data.mFillBitmap != null){
			if(mBitmapUnUse != null ){//재사용 목록으로 돌려놓는다.
				mBitmapUnUse.add(data.mFillBitmap);
			}
			data.mFillBitmap = null;
		}
		if(data.mShape != null){
			data.mShape.reset();
			data.mShape.close();
			data.mShape = null;
		}
	}
	public void clearUndoAllData(){
		int dataSize = mUndoData.size();
		for (int dc = 0; dc < dataSize; dc++) {
			// Removing index 0 shifts the list, so index 0 is read on every pass.
			if (mUndoData.get(0) != null) {
				clearUndoData(mUndoData.get(0));
				mUndoData.remove(0);
				System.gc();
			}
		}
		mDataCnt = 0;
	}

	/**
	 * Steps back one entry and rebuilds the canvas. The rebuild starts from the latest shape-mode
	 * entry before the new mDataCnt, whose snapshot already holds everything under it. Otherwise
	 * it starts from mUndoBackup and replays every applied entry.
	 */
	public void drawUndo() {
		if(mDataCnt > 0){
			mDataCnt--;

			int startIndex = 0;
			// shape mode일 경우숫자를 그대로 넣어도 상관무.
			for(int dc = (mDataCnt-1) ; dc > 0; dc--){
				DrawData Data = mUndoData.get(dc);
				if (Data.mShapeModeData) {
					startIndex = dc;
					break;
				}
			}
			mBitmap.recycle();
			mBitmap = null;
			if(startIndex > 0){
				mBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight,
						Bitmap.Config.ARGB_8888);
			}else{
				if(mUndoBackup != null)
					mBitmap = Bitmap.createBitmap(mUndoBackup);
				else
					mBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight,
							Bitmap.Config.ARGB_8888);
			}
			mCanvas = new Canvas(mBitmap);

			for (int dc = startIndex; dc < mDataCnt; dc++) {
				DrawData Data = mUndoData.get( dc );
				drawUndoData(Data);
			}	
			invalidate();

			//텍스트라면
			if(mSavePoint != null && mSavePoint.size() > 0)
			{
				if(mUndoPoint == null)
					mUndoPoint = new ArrayList<AddSavePointinfo>();

				// In convert-text mode the ink points of the undone stroke are moved from
				// mSavePoint to mUndoPoint. A -1 or pen-change marker at the very end is taken
				// along. Scanning stops at the -1 that ended the stroke before it.
				int savesize = mSavePoint.size() - 1;//인덱스 설정

				for(int i = savesize ; i >= 0; i--)
				{
					AddSavePointinfo points = mSavePoint.get(i);

					if(points.x == -1 && i < savesize)//이전 획의 -1을 만나면 멈춘다.
					{
						break;
					}

					if(points.x < 0 && i == savesize)//마지막 값이 -1, -2, -3이면...
					{
						savesize--;
					}

					mUndoPoint.add(points);
					mSavePoint.remove(i);
				}
			}
		}
	}
	/**
	 * Re-applies the next redo entry. It requires fewer than 10 applied entries and a non-null
	 * entry at index mDataCnt.
	 */
	public void drawRedo() {

		if ( mDataCnt < CaptureConst.UNDO_MAX_CNT
				&& mUndoData.size() > mDataCnt &&
				mUndoData.get(mDataCnt) != null) {

			mDataCnt++;

			int startIndex = 0;

			// shape mode일 경우
			for (int dc = (mDataCnt - 1); dc > 0; dc--) {
				DrawData Data = mUndoData.get(dc);
				if (Data.mShapeModeData) {
					startIndex = dc;
					break;
				}
			}

			mCanvas.drawRect(
					new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
					mClearPaint); 

			if (startIndex > 0) {
				// Shape 데이터부터 다시 그리므로 백업은 쓰지 않는다.
			} else{
				if(mUndoBackup != null){
					mCanvas.drawBitmap(mUndoBackup, 0, 0, mDrawPaint);
				}
			}

			for (int dc = startIndex; dc < mDataCnt; dc++) {
				DrawData Data = mUndoData.get(dc);
				drawUndoData(Data);
			}
			invalidate();

			//텍스트라면
			if(mUndoPoint != null && mUndoPoint.size() > 0)
			{
				int undosize =  mUndoPoint.size() - 1;//인덱스 설정
				// Points are popped from the end of mUndoPoint, which holds them in reverse order.
				// Appending them to mSavePoint this way puts them back in drawing order, and the
				// stroke's own -1 is the last one moved.
				for(int i = undosize ; i >= 0; i--)
				{
					AddSavePointinfo points = mUndoPoint.get(i);

					if(i < undosize && mSavePoint.get(mSavePoint.size() - 1).x == -1)//이 획의 -1을 옮겼으면 멈춘다.
					{
						break;
					}
					mSavePoint.add(points);
					mUndoPoint.remove(i);
				}
			}


		}

	}
	/**
	 * Number of applied undo entries. getUndoSize can be larger when redo entries remain.
	 */
	public int getUndoIndex(){
		return mDataCnt;
	}
	public int getUndoSize(){
		if (mUndoData != null){
			return mUndoData.size();
		}else return 0;
	}

	/**
	 * touch 기능 활성화 설정
	 * 
	 * @param boolean
	 */
	public void setDrawing(boolean bSet){
		mEnableDraw = bSet;
	}

	/**
	 * 지우개 위치 표시 여부 설정
	 * 
	 * @param boolean
	 */
	public void setDrawPoint(boolean set){
		if(set && mEnableDraw){
			mDrawPointPaint.setColor(0xff000000);
		}else{
			mDrawPointPaint.setColor(0x00000000);
		}
		invalidate();
	}

	public boolean getTouchMode(){
		return mTouchMode;
	}

	public Paint getPaintMode(){
		return mPaint;
	}

	/**
	 * 외부에서 받은 Path를 현재 펜으로 그리고 Undo 정보에 저장한다.
	 * 
	 * @param Path
	 */
	public void addDrawPath(Path path){
		mRecoding = true;
		mChange = true;
		mPath.addPath(path);
		Canvas pathCanvas = new Canvas(mBitmap);
		pathCanvas.drawPath(mPath, mPaint);
		setDrawUndoData(path, null);
		mPath.reset();
		invalidate();
	}

	/**
	 *  Undo 정보와 그림을 초기화한다.
	 */
	public void refreshBitmap()
	{

		if(mUndoBackup != null){
			mUndoBackup.recycle();
			mUndoBackup = null;
		}	
		clearUndoAllData();

		if(mBitmap != null){//필요할경우 draw bitmap을 지운다.
			mBitmap.recycle();
			mBitmap = null;
			//생성도 같이...
			mBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight,
					Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
		}

		if (mListener != null) {
			mListener.setVisibleUndoBtn(mUndoData.size(), mDataCnt);
		}
	}



	// 글씨 전환을위한 SavePoint 리스트에 좌표 저장
	private void saveInk( float x, float y)
	{
		//-1은 터치업, -2/-3은 펜 변경이므로 펜 변경이 연속되면 마지막 것만 남긴다.
		if( mSavePoint.size() > 0 && x < -1 && mSavePoint.get( mSavePoint.size() -1  ).x < -1)
		{

			mSavePoint.remove(mSavePoint.size() -1);//마지막거 빼고 다시 넣는다.
		}
		
		// Coordinates are stored as short, so fractions are dropped.
		AddSavePointinfo point = new AddSavePointinfo((short)x,(short)y);
			mSavePoint.add(point)	;
		
	}
	/**
	 * 변환된 글씨의 모든 좌표를 리턴한다.
	 */
	public List<AddSavePointinfo> getSavePoints()
	{
		return mSavePoint;
	}
	/**
	 * 변환된 글씨 좌표를 저장할 리스트 설정   
	 * 
	 * @param set
	 */
	public void setSavePoints(List<AddSavePointinfo> set)
	{
		mSavePoint = set;
	}
	// 글씨 전환을위한 SavePoint 리스트 비우기
	public void clearSavePoints()
	{
		 if(mSavePoint != null)
		{
			mSavePoint.clear();
		} 

	}


	/**
	 * OCR 등록에 따라 Result 내부로 drawing 삽입 하는 부분
	 * 
	 * @param Bitmap, int(startX), int(startY), boolean(underLine)
	 */   
	public void setHandDrawing(Bitmap drawing, int startX, int startY,  boolean underLine) {
		// A negative start position draws nothing.
		if (startX  >=  0 && startY  >=  0 ) {
			Canvas drawingCanvas = new Canvas(mBitmap);
			// Underline mode first clears the target rectangle, so the drawing replaces what was
			// there instead of blending with it.
			if (underLine) {
				int width = drawing.getWidth();
				int height = drawing.getHeight();
				Paint drawingline = new Paint();
				drawingline .setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				drawingCanvas.drawRect(startX, startY, startX+ width, startY+ height ,drawingline);
				mRecoding = true;
				mChange = true;
				drawingCanvas.drawBitmap(drawing, startX, startY, null);
				setDrawUndoData(drawing, startX, startY);

			} else {
				drawingCanvas.drawBitmap(drawing, startX, startY, null);
				mRecoding = true;
				mChange = true;
				setDrawUndoData(drawing, startX, startY);
			}
			drawing.recycle();
			invalidate();
		}
	}





}
