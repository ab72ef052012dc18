/*
 * Shared constants for the drawing and memo screens: save directories and file-name parts, intent
 * action strings, size and timing limits, Handler message codes, small integer enumerations in
 * nested interfaces, and arrays of resource ids for buttons and drawables. Most enumerations are
 * chained, each value being the previous plus one, with a length member one past the last value,
 * so a value can index an array sized by that length. Several id arrays are laid out in the same
 * order as a matching interface, so an interface value picks its button id by position. The
 * storage paths are computed once, when the class is first loaded, from the external storage
 * directory.
 */
package com.almero.app.skyquicknote;

import android.os.Environment;

public final class CaptureConst 
{
	/**
	 * Instances carry no state; every member is static.
	 */
	public CaptureConst()
	{
	}
	//설정 DB
	public static final String MEMO_INIT_ZOOM	= "EDIT_INIT_ZOOM";
	public static final String TAG 			= "Vcapture";
	/**
	 * Read once at class initialization, so this path and the three built from it stay fixed for
	 * the rest of the process.
	 */
	public static final String SDCARD_PATH 	= Environment.getExternalStorageDirectory().toString();
	/**
	 * Each save directory is the storage root plus one child name: for a root R these are
	 * R/Drawing, R/Call Memo (with a space) and R/.DrawingTool, the last dot-prefixed so ordinary
	 * directory listings hide it.
	 */
	public static final String SAVE_PATH		= SDCARD_PATH + "/Drawing";
	public static final String SAVE_PATH_CALL	= SDCARD_PATH + "/Call Memo";
	public static final String SAVE_PATH_HIDE	= SDCARD_PATH + "/.DrawingTool";
	
	/**
	 * Custom intent actions, each prefixed with the package name so they stay distinct from other
	 * apps' actions.
	 */
	public static final String ACTION_EDIT_ICON 	 = "com.almero.app.skyquicknote.action.EDIT_ICON";
	public static final String ACTION_EDIT_MESSAGE  = "com.almero.app.skyquicknote.action.EDIT_MESSAGE"; 
	public static final String ACTION_EDIT_EMAIL	 = "com.almero.app.skyquicknote.action.EDIT_EMAIL";
	public static final String ACTION_EDIT_GALLERY  = "com.almero.app.skyquicknote.action.EDIT_GALLERY";
	public static final String ACTION_EDIT_CALL_DRAW = "com.almero.app.skyquicknote.action.EDIT_CALL_DRAW";
	public static final String ACTION_EDIT_DESIGN 	 = "com.almero.app.skyquicknote.action.EDIT_DESIGN";
	
	/**
	 * Despite the _URI suffix these hold fully qualified activity class names, not URIs;
	 * GALLERY_COMPONENT is a package name and GALLERY_CLASS a class inside it, and the two
	 * together name one component.
	 */
	public static final String BACKGROUND_URI = "com.android.gallery3d.app.Wallpaper";
	public static final String PBOOK_URI	  = "com.android.contacts.activities.AttachPhotoActivity";
	public static final String BLUETOOTH_URI  = "com.broadcom.bt.app.opp.OppLauncherActivity";
	public static final String GALLERY_COMPONENT = "com.cooliris.media";
	public static final String GALLERY_CLASS	 = "com.cooliris.media.Gallery";
	
	public static final String CROP_FILENAME = "Crop.png";
	public static final String MEMO_CROP	 = "Memo_Crop";
	public static final String MEMO_CROP_IMAGE	= "Memo_Crop_Image";
	public static final String DESIGN_IMAGE	= "Design.png";
	public static final String MEMO_APP_DATA	= "APP_DATA";
	public static final String MEMO_FILE_PATH	= "filePath";
	/**
	 * Head, time-pattern and tail parts of an image file name; joined in that order they give
	 * names of the form Drawing_<time>.jpg or CALL_<time>.png.
	 */
	public static final String MEMO_IMAGE_HEAD  = "Drawing_";
	public static final String MEMO_IMAGE_HEAD_CALL  = "CALL_";
	public static final String MEMO_IMAGE_TAIL  = ".jpg";
	public static final String MEMO_IMAGE_TAIL_PNG  = ".png";
	/**
	 * In SimpleDateFormat letters, kk is hour-of-day counted 1 to 24, so a time just after
	 * midnight prints its hour as 24 rather than 00. The formatted result is 8 date digits, an
	 * underscore and 6 time digits, 15 characters in all.
	 */
	public static final String MEMO_IMAGE_TIME  = "yyyyMMdd_kkmmss";
	public static final String CLIPART_RESPOND  = "CLIPART_SET";            //입력창에 글이 없을 경우 클립아트 체인지 방지.
	
	public static final String NAVI_TYPE_SETTING_NAME	= "navigationbar_mode";
	
	public static final String MEMO_CALL_ACTION = "com.almero.intent.action.SCREENSHOT_COMPLETE";
	//종료시작한 Action(종료시 호출), 추가된 Action(동적,차후 Layout에 추가하거나  Thumbnail등를 출력하는 경우사용)
	
	public static final float CANVAS_DEFAULT_MIN_ZOOM =1f;
	public static final int CROP_MIN_PX_SIZE	= 30;	 // 자를시 최소단위.
	public static final int SDCARD_STORAGE_MAX = 10;
	public static final int IMAGE_MAX_PIXEL  =1281;	//GL사이즈 제한에 따른 텍스처 사이즈(IMAGE_MAX_PIXEL * IMAGE_MAX_PIXEL)
	public static final int SMALL_IMAGE_SIZE =  360;		// 첨부용 조건 이미지 pixel(리스트 호출시)		
	
	public static final int PEN_MAX_SIZE	  = 29;
	public static final int TRANS_MAX_SIZE	  = 254;
	public static final int UNDO_MAX_CNT 	  = 10;			// 되돌리기 최고 
	public static final int HOVER_MAX_CNT     = 4;
	public static final int HOVER_CHECK_WIDTH = 300;
	public static final int MENU_BACKGROUND_MAX = 9;
	
	public static final int EDIT_MODE_EX_GAP  = 20;
	public static final int EDIT_MODE_IN_GAP  = 10;
	public static final int DELETE_BUTTON_SIZE   = 32;
	public static final int ROTATE_BUTTON_SIZE   = 23;
	public static final int PICKER_POPUP_RATE    = 4;
	public static final int DETECT_TOLERANCE   = 20;    // 삼각형, 사각형등 인식을위한 허용치
	/**
	 * Rectangle detection modes: LARGE is 0 and SMALL is derived as 1, so the two stay adjacent
	 * and distinct.
	 */
	public static final int DETECT_LARGE_RECT   = 0;		    //사각형 인식모드
	public static final int DETECT_SMALL_RECT   = DETECT_LARGE_RECT + 1;		    
	public static final int VIEW_SYSTEM_UI_FLAG_ENABLE_TOUCH_HIDE_NAVIGATION = 8;
	public static final int CORNER_TOLERANCE   = 70;    // 삼각형, 사각형등 인식을위한 허용치
	public static final int CENTER_TOLERANCE   = 50;    // 삼각형, 사각형등 인식을위한 허용치
	public static final int LONG_CLICK_TIME_OUT = 250;
	public static final int ICON_VIEW_TIME_OUT = 500;
	public static final int HOVER_END_TIME_OUT = 400;
	public static final int ZOOMRATE_VIEW_TIME_OUT = 1000;
	public static final int CLEAR_UNLOCK_TIME_OUT = 500;
	public static final int ICON_SIZE = 48;
	public static final int ADD_IMAGE_MIN_SIZE = 120;
	public static final int ADD_IMAGE_GUIDE_TEXT_SIZE = 14;
	
	//핸들러 message 
	public static final int LONG_CLICK_HANDLER_MSG 	 = 0;
	/**
	 * Codes for a Handler message's what field, so each must differ from the others for one
	 * handler to tell them apart. Traced: LONG_CLICK 0, ICON_VIEW 1, CLEAR_UNLOCK 2, HOVER_END 3,
	 * then SAVE_OK 4, SAVE_FAIL 5, SAVE_ADD 6, SAVE_DESIGN 7.
	 */
	public static final int ICON_VIEW_HANDLER_MSG 	 = LONG_CLICK_HANDLER_MSG + 1;
	public static final int CLEAR_UNLOCK_HANDLER_MSG = LONG_CLICK_HANDLER_MSG + 2;
	public static final int HOVER_END_HANDLER_MSG 	 = CLEAR_UNLOCK_HANDLER_MSG + 1;
	/**
	 * HOVER_END + 5 gives 8, one past SAVE_DESIGN at 7, so this code clears the four save codes
	 * declared after it; an offset from 1 to 4 would make it equal one of them.
	 */
	public static final int ZOOMRATE_VIEW_HANDLER_MSG 	 = HOVER_END_HANDLER_MSG + 5;
	public static final int SAVE_OK_HANDLER_MSG 	 = HOVER_END_HANDLER_MSG + 1;
	public static final int SAVE_FAIL_HANDLER_MSG 	 = SAVE_OK_HANDLER_MSG + 1;
	public static final int SAVE_ADD_HANDLER_MSG 	 = SAVE_FAIL_HANDLER_MSG + 1;
	public static final int SAVE_DESIGN_HANDLER_MSG  = SAVE_ADD_HANDLER_MSG + 1;

	/**
	 * BACK 0 and HIDE 1 are positions in mEditActionId, which lists the back button and then the
	 * hide button; length 2 equals that array's size.
	 */
	public interface NaviBtn {
		public static final int NAVI_BACK = 0;
		public static final int NAVI_HIDE = 1;
		public static final int length = 2;
	}
	/**
	 * Save outcomes with SAVE at 0 and the other reasons at 1 to 4; length 5 is one past the last,
	 * so an array sized by it has one slot per outcome.
	 */
	public interface SaveState {
		public static final int SAVE = 0;
		public static final int NOT_SDCARD = 1;
		public static final int NO_STORAGE = 2;
		public static final int EMPTY_MEMO = 3;
		public static final int ETC = 4;
		public static final int length = 5;
	}
	/**
	 * Unlike most groups here, this one has no length member.
	 */
	public interface ExtType {
		public static final int JPG = 0;
		public static final int TXT = 1;
		public static final int PDF = 2;
	}
	public interface DataType {
		public static final int NORMAL 		= 0;
		public static final int TEMP 	= NORMAL + 1;
		public static final int length 	= TEMP + 1;
	}
	public interface ToolMode {
		public static final int PEN 	= 0;
		public static final int SHAPE 	= PEN + 1;
		public static final int length 	= SHAPE + 1;
	}
	/**
	 * DRAW through CUTSQ run 0 to 8 and length is 9; the first nine ids of mToolActionId follow
	 * this same order, so a value here selects its button id by index.
	 */
	public interface ActionBtn {
		public static final int DRAW 		= 0;
		public static final int ERASER 		= DRAW + 1;
		public static final int UNDO 		= ERASER + 1;
		public static final int REDO 		= UNDO + 1;
		public static final int BUBBLE	 	= REDO + 1;
		public static final int BGSET 		= BUBBLE + 1;
		public static final int IMAGE 		= BGSET + 1;
		public static final int CUTCURVE 	= IMAGE + 1;
		public static final int CUTSQ 		= CUTCURVE + 1;
		public static final int length 		= CUTSQ + 1;
	}
	/**
	 * Popup kinds run 0 to 7, with FLOTING_DRAW at 6 and IMAGE at 7; length 8 sizes a per-kind
	 * array.
	 */
	public interface AniPopupKind {
		public static final int DRAW 		 = 0;
		public static final int BGSET 		 = DRAW + 1;
		public static final int ERASER 		 = BGSET + 1;
		public static final int SHAPE 		 = ERASER + 1;
		public static final int CUT			 = SHAPE + 1;
		public static final int ETC			 = CUT + 1;
		public static final int FLOTING_DRAW = ETC + 1;
		public static final int IMAGE  = FLOTING_DRAW + 1;
		public static final int length 		 = IMAGE + 1;
	}
	/**
	 * ANI_POPUP_COLSE is 0 and the four other states run 1 to 4, so a state tests as closed only
	 * when it equals 0.
	 */
	public interface AniPopupState {
		public static final int ANI_POPUP_COLSE		  = 0;
		public static final int ANI_SET_SELECT_ON	  = ANI_POPUP_COLSE + 1;
		public static final int ANI_CUT_ITEM_ON 	  = ANI_SET_SELECT_ON + 1;
		public static final int ANI_SHAPE_ITEM_ON 	  = ANI_CUT_ITEM_ON + 1;
		public static final int ANI_IMG_SELECT_ON 	  = ANI_SHAPE_ITEM_ON + 1;
		public static final int length 		 		  = ANI_IMG_SELECT_ON + 1;
	}
	/**
	 * All three members are 0, so they compare equal and index the same slot; code cannot tell
	 * them apart by value.
	 */
	public interface AddItem {		//추가사진,스티커은 BgSet의 ZoomState뷰를 사용한다. 
		public static final int BGSET  = 0;
		public static final int STICKER = 0;
		public static final int PICTURE = 0;
	}
	/**
	 * HIDEBG 0, DRAG 1 and SAVE 2 follow the order of mSubActionId, and length 3 equals its size.
	 */
	public interface SubBtn {
		public static final int HIDEBG 		 = 0;
		public static final int DRAG 			= HIDEBG+1;
		public static final int SAVE			= DRAG+1;
		public static final int length			= SAVE + 1;
	}
	/**
	 * LIST 0, DRAG 1, TEXT 2, EDIT 3, then VIEW jumps by 3 to 6, followed by CROP 7 and BGSET 8.
	 * The values 4 and 5 are never assigned, and length 9 is one past the largest value, so an
	 * array sized by it can be indexed by every state.
	 */
	public interface PageState {
		public static final int LIST		 = 0;
		public static final int DRAG		 = LIST + 1;
		public static final int TEXT 		 = DRAG + 1;
		public static final int EDIT		 = TEXT+1;
		public static final int VIEW		 = EDIT+3;
		public static final int CROP  		 = VIEW+1;
		public static final int BGSET		 = CROP+1;
		public static final int length 		 = BGSET+1;
	}
	public interface CropMode {
		public static final int NONE	 = 0;
		public static final int CURVE	 =  NONE + 1;
		public static final int SQUARE	 =  CURVE + 1;
		public static final int length   =  SQUARE+1;
	}
	public interface TouchMode {
		public static final int DOWN	 = 0;
		public static final int MOVE	 =  DOWN + 1;
		public static final int UP	     =  MOVE + 1;
		public static final int length   =  UP+1;
	}
	/**
	 * Four quarter-turn sectors numbered 0 to 3; the first spans 315 through 45 degrees, so it
	 * wraps past 360.
	 */
	public interface Rotate { // 아이템별 회전모드
		public static final int DEGREE_315_TO_45	 = 0;
		public static final int DEGREE_45_TO_135	 =  DEGREE_315_TO_45 + 1;
		public static final int DEGREE_135_TO_225	 =  DEGREE_45_TO_135 + 1;
		public static final int DEGREE_225_TO_315	 = DEGREE_135_TO_225 + 1;
		public static final int length			     =  DEGREE_225_TO_315+1;
	}
	/**
	 * NOT_SELECTED 0 and NO_ACTION 1 come before the four edge values LEFT to BOTTOM at 2 to 5;
	 * length is 6.
	 */
	public interface ZoomState {
		public static final int NOT_SELECTED		= 0;
		public static final int NO_ACTION			= NOT_SELECTED +1;
		public static final int LEFT				= NO_ACTION   +1;
		public static final int RIGHT			    = LEFT   +1;
		public static final int TOP				    = RIGHT   +1;
		public static final int BOTTOM			    = TOP   +1;
		public static final int length			    = BOTTOM+1;
	}
	/**
	 * Values 0 to 4 follow the order of mShapeItemId (circle, rect, line, triangle, star);
	 * CROP_MODE_ETC at 5 has no id there, and this group has no length member.
	 */
	public interface ShapeType {
		public static final int CROP_MODE_CIRCLE		= 0;
		public static final int CROP_MODE_RECT			=  CROP_MODE_CIRCLE + 1;
		public static final int CROP_MODE_LINE		    =  CROP_MODE_RECT + 1;
		public static final int CROP_MODE_TRIANGLE	     = CROP_MODE_LINE + 1;
		public static final int CROP_MODE_STAR	     	= CROP_MODE_TRIANGLE + 1;
		public static final int CROP_MODE_ETC	     	= CROP_MODE_STAR + 1;
	}
	// 펜모드 관련된 셋팅값(Size,색상,투명도, 입력방식,걍.. 보관용)
	public interface PenInfo {
		/**
		 * Slot indexes 0 to 3 of a four-entry pen setting record; length 4 sizes an array holding
		 * one of each.
		 */
		public static final int SIZE		= 0;
		public static final int COLOR 		= 1;
		public static final int COLOR_TYPE 	= 2;
		public static final int TRANS 		=COLOR_TYPE + 1;
		public static final int length 		=   TRANS + 1;
	}

	public interface PenColorType {
		public static final int TABLE		  = 0;
		public static final int PICKER 		  = TABLE + 1;
		public static final int length 		  = PICKER + 1;
	}

	public interface HandWriteState { //한글패드모드에서의 처리 상태
		public static final int INIT		= 0;
		public static final int ADD			= INIT + 1;
		public static final int SPACE		= ADD +1;
		public static final int ENTER		= SPACE+1;
		public static final int BACK  		= ENTER+1;
		public static final int length 		= BACK+1;
	}
	
	/**
	 * PENCIL to BRUSH are 0 to 4, ERASER is 5 and length is 6.
	 */
	public interface PenKind {
		public static final int PENCIL = 0;
		public static final int PEN = PENCIL + 1;
		public static final int CHALK = PEN + 1;
		public static final int LIGHT = CHALK + 1;
		public static final int BRUSH = LIGHT + 1;
		public static final int ERASER = BRUSH + 1;
		public static final int length = ERASER + 1;
	}

	public interface ItemTag {
		public static final int NORMAL = 0;
		public static final int CLIP   = NORMAL + 1;
	}
	
	public interface ItemAttribute {
		/**
		 * At -1, DUMMY lies outside the 0-based range and cannot index an array.
		 */
		public static final int DUMMY = -1;
		public static final int NORMAL = 0;
		public static final int TEMPLATE  = NORMAL	+ 1;
		
	}
	/**
	 * INVALID_VALUE and TEMPLET_NONE are both -1, below any array index, so a test for a negative
	 * value catches either one.
	 */
	public static final int INVALID_VALUE = -1;
	public static final int TEMPLET_NONE = -1;
	public static final int TYPE_FRONT = 0;
	public static final int TYPE_REAR = 1;
	
	/**
	 * Resource id taken from the generated R class; the name is used as spelled.
	 */
	public static final int mResChlak   = R.drawable.chalk;
	/**
	 * Eight ids, the seven preset color buttons first and the color picker button last at index 7.
	 * mMemoBGViewId also has eight entries, so one index from 0 to 7 is in range for both.
	 */
	public static int mMemoSetBtnId[] = {
		R.id.ImageColorSet01,
		R.id.ImageColorSet02,
		R.id.ImageColorSet03,
		R.id.ImageColorSet04,
		R.id.ImageColorSet05,
		R.id.ImageColorSet06,
		R.id.ImageColorSet07,
		R.id.ImgBtn_ColorPicker};
	public static int mMemoBGViewId[] = {
		R.id.ImageColorView01,
		R.id.ImageColorView02,
		R.id.ImageColorView03,
		R.id.ImageColorView04,
		R.id.ImageColorView05,
		R.id.ImageColorView06,
		R.id.ImageColorView07,
		R.id.ImageColorView08};

	/**
	 * Order matches NaviBtn: index 0 is back and index 1 is hide.
	 */
	public static int mEditActionId[] = {
		R.id.ImgBtn_NaviBack,
		R.id.ImgBtn_NaviHide};
	/**
	 * Ten ids; the first nine line up with ActionBtn values 0 to 8.
	 */
	public static int mToolActionId[] = {
		R.id.ImgBtn_Draw,
		R.id.ImgBtn_Eraser,
		R.id.ImgBtn_Undo,
		R.id.ImgBtn_Redo,
		R.id.ImgBtn_Bubble,
		R.id.ImgBtn_BG,
		R.id.ImgBtn_Image,
		R.id.ImgBtn_CutCurve,
		R.id.ImgBtn_CutSq,
		R.id.ImgBtn_BtnHide};

	/**
	 * Order matches SubBtn: hide background, drag, then save.
	 */
	public static int mSubActionId[] = {
		R.id.ImgBtn_HideBG,
		R.id.ImgBtn_Drag,
		R.id.ImgBtn_Save};

	public static int mCutItemId[] = { // Sub모드별 Item들.(팝업창안의 모드전환 Btn)
		R.id.Btn_PopCutCur,
		R.id.Btn_PopCutSq};
	public static int mShapeItemId[] = {
		R.id.Btn_Cricle,
		R.id.Btn_Rect,
		R.id.Btn_Line,
		R.id.Btn_Triangle,
		R.id.Btn_Star};

	public static int mImageItemId[] = {
		R.id.Btn_Picture,
		R.id.Btn_Sticker};
		
	/**
	 * Five drawables, so valid indexes are 0 to 4. A PenKind value stays in range for PENCIL
	 * through BRUSH, while ERASER at 5 is past the end; the same holds for mPenKindImageRes.
	 */
	public static int mActionPenKindImageRes[] = {
		R.drawable.btn_action_draw_pen01,
		R.drawable.btn_action_draw_pen02,
		R.drawable.btn_action_draw_pen03,
		R.drawable.btn_action_draw_pen04,
		R.drawable.btn_action_draw_pen05};

	public static int mPenKindImageRes[] = {
		R.drawable.btn_draw_pen01,
		R.drawable.btn_draw_pen02,
		R.drawable.btn_draw_pen03,
		R.drawable.btn_draw_pen04,
		R.drawable.btn_draw_pen05};

	/**
	 * Each of the three icon-frame arrays holds five drawables, so one index from 0 to 4 is in
	 * range for all of them.
	 */
	public static int mIconFrameThemeRes[] = {
		R.drawable.ic_mask_theme01,
		R.drawable.ic_mask_theme02,
		R.drawable.ic_mask_theme03,
		R.drawable.ic_mask_theme04,
		R.drawable.ic_mask_theme05};
			
	public static int mIconFrameThumbRes[] = {
		R.drawable.ic_template_shape01,
		R.drawable.ic_template_shape02,
		R.drawable.ic_template_shape03,
		R.drawable.ic_template_shape04,
		R.drawable.ic_template_shape05};
			
	public static int mIconFrameMaskRes[] = {
		R.drawable.ic_template_mask_theme01,
		R.drawable.ic_template_mask_theme02,
		R.drawable.ic_template_mask_theme03,
		R.drawable.ic_template_mask_theme04,
		R.drawable.ic_template_mask_theme05};
	
	public static final int TOUCH_IOCTL_MULTI_TSP_OBJECT_SEL = 6001; 
	public static final int TOUCH_IOCTL_MULTI_TSP_OBJECT_GET = 6004;
	/**
	 * Touch modes are -1, 0, 1, 2, 5 and 6, leaving gaps at 3 and 4, so unlike the groups above
	 * they cannot size or index a dense array.
	 */
	public static final int TOUCH_MODE_OFF = -1;
	public static final int TOUCH_MODE_NORMAL = 0;
	public static final int TOUCH_MODE_HIGH_SENSITIVE = 1;
	public static final int TOUCH_MODE_PEN = 2;
	public static final int TOUCH_MODE_GESTURE = 5;
	public static final int TOUCH_MODE_FOCUS = 6;
	
	/**
	 * Types run 0 to 3; NAVI_TYPE_COUNT at 4 is the number of types, not a valid type itself.
	 */
	public static final int NAVI_TYPE_DEFAULT = 0;
	public static final int NAVI_TYPE_THIN = 1;
	public static final int NAVI_TYPE_FLOATING_BAR = 2;
	public static final int NAVI_TYPE_FLEXIBLE_FAN = 3;
	public static final int NAVI_TYPE_COUNT = 4;

}
