/*
 * Holds drawing-tool settings in static fields shared by the whole process and moves them to and
 * from a private SharedPreferences file. penSet has one row per tool and four values per row.
 * load_dat fills every row from stored values or defaults, save_dat writes them back, and reads
 * through getPenSetting or getPenSettingIdx cap a row's thickness at mPenMaxSize. getCanvasSize
 * recomputes that cap from the screen density, so calling it before load_dat changes the eraser's
 * default thickness and the cap used afterward.
 */
package com.almero.app.skyquicknote.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.almero.app.skyquicknote.CaptureConst;

public class SettingInfo {
    /**
     * Rows are tool indices 0 to 5 and columns are kinds 0 thickness, 1 color, 2 color type and 3
     * trans, going by the keys save_dat pairs them with. Row 0 is pencil, 1 pen, 2 chalk, 3 light,
     * 4 brush and 5 eraser. Any index outside these ranges throws ArrayIndexOutOfBoundsException.
     */
    private static int penSet[][] = new int[6][4];
    /**
     * Starts true here, but load_dat replaces it with false when no stored value exists.
     */
    private static boolean mShakeMode = true;
    public  static int mSize[] = new int[2];
    public  static int mPenKind = 1;
    public static int mPenMaxSize = CaptureConst.PEN_MAX_SIZE;// 29 : pen max
   
    public static final String CHALK = "Chalk";
    public static final String PEN = "Pen_";
    public static final String PENCIL = "Pencil_";
    public static final String ERASER = "Eraser_";
    public static final String LIGHT = "Light_";
    public static final String BRUSH = "Brush_";
    public static final String THICK = "Thick";
    public static final String COLOR = "Color";
    public static final String COLOR_TYPE = "ColorType";
    public static final String TRANS = "Trans";
    public static final String CANVAS_WIDTH      = "canvas_width";
    public static final String CANVAS_HEIGHT     = "canvas_height";
    public static final String PEN_KIND     = "PenKind";
    
    /**
     * Stores the value without any range check. The thickness cap is applied only when the row is
     * read back.
     */
    public static void setPenSetting(int nowPen, int kind, int value) {
        penSet[nowPen][kind] = value;
    }
    
    /**
     * Returns the live row, not a copy, so a caller writing into it changes the shared settings.
     * Reading clamps column 0 and writes the clamped value back: a stored thickness of 100 with a
     * cap of 40 becomes 40 for good.
     */
    public static int[] getPenSetting(int nowPen) {
        if(penSet[nowPen][0] > mPenMaxSize){
            penSet[nowPen][0] = mPenMaxSize;
        }
        return penSet[nowPen];
    }
    
    public static int getPenSettingIdx(int nowPen, int kind) {
        if(penSet[nowPen][0] > mPenMaxSize)
            penSet[nowPen][0] = mPenMaxSize;
        return penSet[nowPen][kind];
    }
    
    public static void setShakeClear(boolean mode) {
        mShakeMode = mode;
    }
    
    public static boolean getShakeClear() {
        return mShakeMode;
    }
    
    /**
     * commit writes synchronously and its result is ignored. mSize is updated either way, so the
     * in-memory size matches what was requested.
     */
    public static void setCanvasSize(Context context, int w, int h) {
        SharedPreferences mySharedPreferences = 
            context.getSharedPreferences(CaptureConst.MEMO_APP_DATA, Context.MODE_PRIVATE);       
        SharedPreferences.Editor editor = mySharedPreferences.edit();              
        editor.putInt(CANVAS_WIDTH, w);
        editor.putInt(CANVAS_HEIGHT, h);
        
        mSize[0] = w;
        mSize[1] = h;
        editor.commit(); 
    }
    
    /**
     * Both sizes read as 0 until setCanvasSize has stored them. The returned array is the shared
     * mSize itself, so a later setCanvasSize or getCanvasSize call overwrites what an earlier
     * caller holds. The cap scales with density: a density of 2 doubles PEN_MAX_SIZE.
     */
    public static int[] getCanvasSize(Context context) {  
        SharedPreferences mySharedPreferences =
            context.getSharedPreferences(CaptureConst.MEMO_APP_DATA, Context.MODE_PRIVATE);        
        mSize[0] = mySharedPreferences.getInt(CANVAS_WIDTH, 0);        
        mSize[1] = mySharedPreferences.getInt(CANVAS_HEIGHT, 0);
        
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mPenMaxSize = (int) (CaptureConst.PEN_MAX_SIZE * dm.density);    // 29 : pen max
        
        return mSize;
    }
    
    public static void save_dat(Context context) {
        SharedPreferences mySharedPreferences = 
            context.getSharedPreferences(CaptureConst.MEMO_APP_DATA, Context.MODE_PRIVATE);       
        SharedPreferences.Editor editor = mySharedPreferences.edit();        

        editor.putInt(PEN_KIND, mPenKind);

        // Each read here goes through the clamp, so a thickness above the current cap is saved as
        // the cap.
        editor.putInt(PEN+THICK, getPenSettingIdx(1,0));
        editor.putInt(PEN+COLOR, getPenSettingIdx(1,1));      
        editor.putInt(PEN+COLOR_TYPE, getPenSettingIdx(1,2));
        editor.putInt(PEN+TRANS, getPenSettingIdx(1,3));

        DisplayMetrics dm = context.getResources().getDisplayMetrics();    
        // The pencil's thickness is always written as 1 times the density, cast to int, rather
        // than taken from row 0.
        editor.putInt(PENCIL+THICK, (int)(1 * dm.density));
        editor.putInt(PENCIL+COLOR, getPenSettingIdx(0,1));
        editor.putInt(PENCIL+COLOR_TYPE, getPenSettingIdx(0,2));
        editor.putInt(PENCIL+TRANS, getPenSettingIdx(0,3));

        editor.putInt(ERASER+THICK, getPenSettingIdx(5,0));
        editor.putInt(ERASER+COLOR, getPenSettingIdx(5,1));
        editor.putInt(ERASER+COLOR_TYPE, getPenSettingIdx(5,2));
        editor.putInt(ERASER+TRANS, getPenSettingIdx(5,3));

        editor.putInt(LIGHT+THICK, getPenSettingIdx(3,0));
        editor.putInt(LIGHT+COLOR, getPenSettingIdx(3,1));
        editor.putInt(LIGHT+COLOR_TYPE, getPenSettingIdx(3,2));
        editor.putInt(LIGHT+TRANS, getPenSettingIdx(3,3));

        editor.putInt(CHALK+THICK, getPenSettingIdx(2,0));
        editor.putInt(CHALK+COLOR, getPenSettingIdx(2,1));    
        editor.putInt(CHALK+COLOR_TYPE, getPenSettingIdx(2,2));
        editor.putInt(CHALK+TRANS, getPenSettingIdx(2,3));

        editor.putInt(BRUSH+THICK, getPenSettingIdx(4,0));
        editor.putInt(BRUSH+COLOR, getPenSettingIdx(4,1));
        editor.putInt(BRUSH+COLOR_TYPE, getPenSettingIdx(4,2));
        editor.putInt(BRUSH+TRANS, getPenSettingIdx(4,3));
     
        // SHAKE_CLEAR is a literal key, not one of the constants above, so load_dat must use the
        // same spelling.
        editor.putBoolean("SHAKE_CLEAR", getShakeClear());
        editor.commit();
    }
    
    public static void load_dat(Context context) {
        SharedPreferences mySharedPreferences = 
            context.getSharedPreferences(CaptureConst.MEMO_APP_DATA, Context.MODE_PRIVATE);
        
        // Values are stored unclamped here; the first getter call caps any thickness above
        // mPenMaxSize.
        setPenSetting(1,0, mySharedPreferences.getInt(PEN+THICK, 6));
        setPenSetting(1,1, mySharedPreferences.getInt(PEN+COLOR, 0xff000000));
        setPenSetting(1,2, mySharedPreferences.getInt(PEN+COLOR_TYPE, 1));
        setPenSetting(1,3, mySharedPreferences.getInt(PEN+TRANS, 254));

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        setPenSetting(0,0, mySharedPreferences.getInt(PENCIL+THICK, (int)(1 * dm.density)));
        setPenSetting(0,1, mySharedPreferences.getInt(PENCIL+COLOR, 0xff000000));
        setPenSetting(0,2, mySharedPreferences.getInt(PENCIL+COLOR_TYPE, 1));
        setPenSetting(0,3, mySharedPreferences.getInt(PENCIL+TRANS, 254));

        // This default uses mPenMaxSize as it is at call time, so it depends on whether
        // getCanvasSize has already set the density-scaled cap.
        setPenSetting(5,0, mySharedPreferences.getInt(ERASER+THICK, mPenMaxSize / 2));        
        setPenSetting(5,1, mySharedPreferences.getInt(ERASER+COLOR, 0x00000000));
        setPenSetting(5,2, mySharedPreferences.getInt(ERASER+COLOR_TYPE, 0));
        setPenSetting(5,3, mySharedPreferences.getInt(ERASER+TRANS, 254));

        setPenSetting(3,0, mySharedPreferences.getInt(LIGHT+THICK, 44));
        setPenSetting(3,1, mySharedPreferences.getInt(LIGHT+COLOR, 0xff8af09b));
        setPenSetting(3,2, mySharedPreferences.getInt(LIGHT+COLOR_TYPE, 1));
        setPenSetting(3,3, mySharedPreferences.getInt(LIGHT+TRANS, 157));

        setPenSetting(2,0, mySharedPreferences.getInt(CHALK+THICK, 38));
        setPenSetting(2,1, mySharedPreferences.getInt(CHALK+COLOR, 0xffefb02b));    
        setPenSetting(2,2, mySharedPreferences.getInt(CHALK+COLOR_TYPE, 1));
        setPenSetting(2,3, mySharedPreferences.getInt(CHALK+TRANS, 218));

        setPenSetting(4,0, mySharedPreferences.getInt(BRUSH+THICK, 6));
        setPenSetting(4,1, mySharedPreferences.getInt(BRUSH+COLOR, 0xff000000));
        setPenSetting(4,2, mySharedPreferences.getInt(BRUSH+COLOR_TYPE, 1));
        setPenSetting(4,3, mySharedPreferences.getInt(BRUSH+TRANS, 254));

        setShakeClear(mySharedPreferences.getBoolean("SHAKE_CLEAR", false));
        mPenKind = mySharedPreferences.getInt(PEN_KIND, 1);
    }
}
