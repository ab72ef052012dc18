package com.almero.app.skyquicknote;

import android.os.Build;

/**
 * The flags and toolbar sizes keep the defaults below until setModelFeature runs.
 */
public class CaptureFeature {
	public static boolean USE_REARBACK            = false;	// 후면백버튼 사용여부
	public static boolean USE_HIDE_NAVIBAR        = false;	// 네비게이션 히든기능탑재 여부
	public static boolean USE_SDCARD_STORAGE      = true; 	// SDcard사용여부
	public static boolean USE_BRUSH_EFFECT      = true;	// 브러시 이팩트 사용여부
	public static boolean USE_PALM_TOUCH_MODE     = false;	// 손바닥 인식 모드 사용여부
	public static boolean USE_PEN_MODE            = false;	// DPT(S-pen.한글펜모드 사용시 true)
	public static boolean USE_EDIT_CAPTURE_LAYOUT = false;	// 팬텍 버전의 Edit_Capture_Layout(가로.세로)를 사용
	
	// TODO 단말모델명 확인하여 기능 적용을 위한 구분자 
	private static String  MODEL_EF48 = "IM-A850";
	private static String  MODEL_EF51 = "IM-A860"; //브라비아 S // Burika
	private static String  MODEL_EF52 = "IM-A870"; //베가 넘버5  // Ilsan
	private static String  MODEL_EF56 = "IM-A880"; //베가레이서1 // Ojusa
	private static String  MODEL_EF59 = "IM-A890"; //베가 넘버8LTE //DN3
	private static String  MODEL_EF60 = "IM-A900"; //베가 카카오 //Oslo
	private static String  MODEL_EF63 = "IM-A910"; //DN4
	private static String  MODEL_EF65 = "IM-A920"; //pryme
	private static String  MODEL_EF67 = "IM-A930"; //넘버6	
	
	// 툴바 너비와 버튼 크기(모델별 설정)
	public static int TOOLBAR_WIDTH = 0;
	public static int TOOLBAR_BTN = 0;
	
	/**
	 * Checks models in order and stops at the first one whose name occurs anywhere in Build.MODEL,
	 * so a longer model string containing it still matches. It only raises flags from their
	 * defaults and never resets them. TOOLBAR_WIDTH and TOOLBAR_BTN stay 0 except on the last
	 * three models.
	 */
	public static String setModelFeature() {
		String modelName = Build.MODEL;
		// TODO 각모델별 USE_ 변수 수정
		if(Build.MODEL.indexOf(MODEL_EF48) >= 0) {
			USE_HIDE_NAVIBAR  = true;
		}else if(Build.MODEL.indexOf(MODEL_EF51) >= 0) {
			USE_REARBACK      = true;
			USE_HIDE_NAVIBAR  = true;
		}else if(Build.MODEL.indexOf(MODEL_EF52) >= 0) {
			USE_HIDE_NAVIBAR  = true;
		}else if(Build.MODEL.indexOf(MODEL_EF56) >= 0) {
			USE_REARBACK      = true;
			USE_SDCARD_STORAGE= false;
			USE_PEN_MODE      = true;
		}else if(Build.MODEL.indexOf(MODEL_EF59) >= 0) {
			USE_REARBACK        = true;
			USE_SDCARD_STORAGE  = false;
			USE_PALM_TOUCH_MODE = true;
		}else if(Build.MODEL.indexOf(MODEL_EF60) >= 0) {
			USE_REARBACK        = true;
			USE_SDCARD_STORAGE  = false;
		}else if(Build.MODEL.indexOf(MODEL_EF63) >= 0) {
			USE_REARBACK        = true;
			USE_SDCARD_STORAGE  = false;
			TOOLBAR_WIDTH       = 864;		//TRIPLE_WIDTH			
			// 114 - 76 leaves 38 of padding per button.
			TOOLBAR_BTN         = 114;		//BTN(76) + Padding 
			USE_EDIT_CAPTURE_LAYOUT = true;	
		}else if(Build.MODEL.indexOf(MODEL_EF65) >= 0) {
			USE_REARBACK        = true;
			USE_SDCARD_STORAGE  = false;
			TOOLBAR_WIDTH       = 864;		//TRIPLE_WIDTH			
			TOOLBAR_BTN         = 114;		//BTN(76) + Padding 
			USE_EDIT_CAPTURE_LAYOUT = true;	
		}else if(Build.MODEL.indexOf(MODEL_EF67) >= 0) {
			USE_REARBACK        = true;
			USE_SDCARD_STORAGE  = false;
			TOOLBAR_WIDTH       = 1200;		//TRIPLE_WIDTH
			TOOLBAR_BTN         = 150;
			USE_EDIT_CAPTURE_LAYOUT = true;	
		}	
		return modelName;
	}
}
