/*
 * Static helpers with no shared state, used across the app. They cover touch hit-tests, bitmap
 * decoding, scaling, center-cropping, padding and masking, removing one element from an array,
 * file and external-storage checks, EUC-KR byte counting and truncation, and building animations.
 * They also read and write a shake flag through CaptureProvider and register images with
 * MediaStore. Many bitmap helpers recycle the bitmap they are given and return a new one, so
 * callers must switch to the returned object and stop using the argument. cropMasking chains two
 * calls to the four-argument bitmapResize before compositing on a Canvas.
 */
package com.almero.app.skyquicknote.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Display;
import android.view.IWindowManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.skyquicknote.CaptureConst;
import com.almero.app.skyquicknote.CaptureProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.StringTokenizer;

public class Util {

	public Util() {
	}

	/**
	 * Returns a value from 0 inclusive to maxNum exclusive. nextInt throws when maxNum is zero or
	 * negative.
	 */
	public static int getRandom(int maxNum) {
		SecureRandom secRandom = new SecureRandom();
		secRandom.setSeed(System.currentTimeMillis());
		return secRandom.nextInt(maxNum);
	}

	/**
	 * Returns true when the point lies outside the view. x and y are in the view's own
	 * coordinates, so the bounds run from 0 to width and 0 to height, and points exactly on an
	 * edge count as inside.
	 */
	public static boolean touchAreaCheck(View v, float x, float y) {
		return x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight();
	}
	
	/**
	 * Does the same test as touchAreaCheck, but in the parent's coordinates, because getLeft and
	 * getTop are offsets within the parent.
	 */
	public static boolean touchAreaCheck2(View v, float x, float y) {
		return x < v.getLeft() || x > (v.getLeft() + v.getWidth()) || y < v.getTop() || y > (v.getTop() + v.getHeight());
	}
	
	/**
	 * Returns the index of the first child whose bounds contain the point, in parent coordinates.
	 * It returns -1 when no child contains it. The comparisons are strict, so a point exactly on a
	 * child's edge does not hit it.
	 */
	public static int getChildFocusCheck(ViewGroup parent, float x, float y) {
		int index;
		for(index=0; index < parent.getChildCount(); index++) {
			if(parent.getChildAt(index).getLeft() < x && x < (parent.getChildAt(index).getLeft() + parent.getChildAt(index).getWidth())
					&& parent.getChildAt(index).getTop() < y && y < (parent.getChildAt(index).getTop() + parent.getChildAt(index).getHeight())){
				return index;
			}
		}
		return -1;
	}
	
	/**
	 * Replaces every pixel equal to orgColor in place and returns the same bitmap. The bitmap must
	 * be mutable, because setPixel throws on an immutable one.
	 */
	public static Bitmap colorChange(Bitmap bmp ,int orgColor,int changeColor){
		for(int i=0; i<bmp.getHeight(); i++)
		{
			for(int k=0; k<bmp.getWidth(); k++){
				if(bmp.getPixel(k,i) == orgColor){
					bmp.setPixel(k,i,changeColor);
				}			
			}
		}
		return bmp;
	}

	/**
	 * Decodes a drawable resource at full size. It returns null when decoding fails.
	 */
	public static Bitmap res2Bitmap(int name , Context con){		
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = 1;
		option.inPurgeable = true;
		option.inDither = true;
		Bitmap load = BitmapFactory.decodeResource(con.getResources(), name, option);				
		return load;
		
	}
	
	public static Bitmap byte2Bitmap(byte [] buffer){		
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = 1;
		option.inPurgeable = true;
		option.inDither = true;
		Bitmap load = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, option);
		return load;		
	}

	/**
	 * Encodes as PNG, which is lossless, so the quality value 50 has no effect on the output. A
	 * null bitmap gives null.
	 */
	public static byte[] bitmap2Byte(Bitmap bmp){
		if( bmp == null ){
			return null;
		}else{
			ByteArrayOutputStream os = new ByteArrayOutputStream();		
			bmp.compress( Bitmap.CompressFormat.PNG, 50, os );		
			byte [] buffer = os.toByteArray();
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return buffer;
		}
	}
	
	/**
	 * Returns a new array one shorter, without the element at idx. idx must be in range and the
	 * array must not be empty, or the allocation or arraycopy throws. Example: length 4, idx 1
	 * copies element 0, then copies elements 2 and 3 into positions 1 and 2. With length 1 the
	 * result is empty and nothing is copied.
	 */
	public static byte [][] removeByteArr(byte[][] nowbmp ,int idx) {
		byte[][] oldIdx = nowbmp;
		byte[][] newIdx = new byte[oldIdx.length-1][];

		if (newIdx.length > 0) {
		    System.arraycopy(oldIdx, 0, newIdx, 0, idx);
		    System.arraycopy(oldIdx, idx + 1, newIdx, idx, oldIdx.length - 1 - idx);
		}

		oldIdx = null;
		
		return newIdx;
	}
	
	/**
	 * Removes one element the same way as removeByteArr. The removed bitmap is not recycled here.
	 */
	public static Bitmap [] removeBmpArr(Bitmap [] nowbmp,int idx){
		Bitmap[] oldIdx = nowbmp;
		Bitmap[] newIdx = new Bitmap[oldIdx.length - 1];

		if (newIdx.length > 0) {
		    System.arraycopy(oldIdx, 0, newIdx, 0, idx);
		    System.arraycopy(oldIdx, idx + 1, newIdx, idx, oldIdx.length - 1 - idx);
		}

		oldIdx = null;
		
		return newIdx;		
	}
	
	/**
	 * Removes one element the same way as removeByteArr, for a boolean array.
	 */
	public static boolean [] removeBooleanArr(boolean [] nowbmp,int idx){
		boolean[] oldIdx = nowbmp;
		boolean[] newIdx = new boolean[oldIdx.length-1];

		if (newIdx.length > 0) {
		    System.arraycopy(oldIdx, 0, newIdx, 0, idx);
		    System.arraycopy(oldIdx, idx + 1, newIdx, idx, oldIdx.length - 1 - idx);
		}

		oldIdx = null;
		
		return newIdx;		
	}
	
	/**
	 * A null path makes the File constructor throw. That exception is caught and gives false
	 * instead of propagating.
	 */
	public static boolean checkExistFile(String filePath){
		File file;
		try {
			file = new File(filePath);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return file.exists();
	}

	/**
	 * Returns true only when the file existed and File.delete succeeded. A missing file gives
	 * false.
	 */
	public static boolean removeFile(String filePath){
		boolean check=false;
		if(checkExistFile(filePath)){
			File file;
			file = new File(filePath);
			check = file.delete();	
		}
		return check;
	}
	
	/**
	 * createNewFile returns false without throwing when the file already exists, so an existing
	 * crop file is reused and still yields a file Uri.
	 */
	public static Uri getCropUri(){
		String FilePath = cropFilePath();
		File cropFile = new File(FilePath);
		try {
			cropFile.createNewFile();
		} catch (IOException e) {
			e.getStackTrace();
			// No file to crop into: no uri.
			return null;
		}
		Uri cropUri = Uri.fromFile(cropFile);
		return cropUri;
	}
	
	/**
	 * Creates the whole save directory chain if it is missing, then returns the crop file path
	 * inside it. It does not create the file itself.
	 */
	public static String cropFilePath(){
		File file = new File(CaptureConst.SAVE_PATH);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
		String FilePath = CaptureConst.SAVE_PATH +"/" + CaptureConst.CROP_FILENAME;
		return FilePath;
	}
	
	/**
	 * When createScaledBitmap produces a different object, the input is recycled. Callers must
	 * then use only the returned bitmap.
	 */
	public static Bitmap bitmapResize(Bitmap bmp, int width, int height) {

		if( bmp == null ){
			return null;
		}else{
			Bitmap returnbmp = Bitmap.createScaledBitmap(bmp, width, height,true);
			if( !bmp.equals(returnbmp) ){
				bmp.recycle();
			}
			return returnbmp;			
		}
	}
	
    /**
     * Returns true only in the mounted state. Read-only and other states count as unavailable.
     */
    public static boolean isSdcard(){

    	String status = Environment.getExternalStorageState();
    	
    	if( status.equals(Environment.MEDIA_MOUNTED)){
    		return true;
    	}else{
    		return false;
    	}
    }
    
    public static boolean isExSdcard(){
    		return false;
    }
    
    /**
     * Returns free space on external storage as available blocks times block size. "byte" gives
     * bytes and "mega" gives whole MiB, truncated. Any other unit gives 0. Example: 1000 blocks of
     * 4096 bytes is 4,096,000 bytes, which is 3 in "mega".
     */
    @SuppressWarnings("deprecation")
	public static long isSdcardStorageCheck(String unit){
    	
    	long blockSize;
    	long availableBlocks; 
    	long returnSize;
    	String storageDirectory;

    	storageDirectory = Environment.getExternalStorageDirectory().toString(); 
    	StatFs stat = new StatFs(storageDirectory);
    	 
    	if(unit.equals("byte")){
    		availableBlocks = stat.getAvailableBlocks(); 
    		blockSize = stat.getBlockSize(); 
    		returnSize = availableBlocks * blockSize; 
    	}else if(unit.equals("mega")){

    		availableBlocks = stat.getAvailableBlocks(); 
    		blockSize = stat.getBlockSize(); 
    		returnSize = (availableBlocks * blockSize) / (1024 * 1024); 
    	}else{
    		returnSize = 0;
    	}
    	return returnSize;
    }

    public static long is2ndSdcardStorageCheck(String unit){
    	return 0;
    }
    
    /**
     * Returns true when free space in MiB is at or below CaptureConst.SDCARD_STORAGE_MAX.
     */
    public static boolean checkEmptySdcardSpace(){
    	long MB = isSdcardStorageCheck("mega");
    	
    	if(MB <= CaptureConst.SDCARD_STORAGE_MAX){
    		return true;
    	}else{
    		return false;
    	}
    }

    /**
     * Returns true when the string contains any character other than a space. Spaces come back as
     * their own tokens because returnDelims is true. Any other token sets the result. An empty or
     * all-space string gives false. Only the space character is treated as blank, so tabs and
     * newlines count as content.
     */
    public static boolean checkEmptyString(String string){
    	
    	StringTokenizer token = new StringTokenizer(string, " ", true);

    	boolean result = false;
    	
    	while(token.hasMoreTokens()) {
    		String word = token.nextToken();

    		if (word.equals(" ")) {

    		} else {
    			result = true;
    		}
    	}
    	return result;
    	
    }
    
    /**
     * Decodes the resource, downsampled by sampleSize, then scales it to exactly width by height.
     * The decoded source is always recycled. Setting gc requests a collection afterwards. It
     * returns null when decoding fails.
     */
    public static Bitmap setDrawBitmap(Resources res, int drawableRes, int width,
    		int height, int sampleSize, boolean gc) {
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inSampleSize = sampleSize;
    	Bitmap src = BitmapFactory.decodeResource(res, drawableRes, options);

    	if (src == null) {
    		return null;
    	} else {
    		Bitmap dest = Bitmap.createScaledBitmap(src, width, height, true);
    		src.recycle();
    		if (gc) {
    			System.gc();
    		}
    		return dest;
    	}
    }

    /**
     * Reads the default display's width through the deprecated Display API. getWindowRawWidth
     * below computes the same value.
     */
    public static int getScreenWidth(Context context)
    {
		final Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getWidth();
    }
    public static int getScreenHeight(Context context)
    {
    	final Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	return display.getHeight();
    }
    
    public static int getWindowRawWidth(Context context){
    	final Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	int width = display.getWidth();
    	return width;
    }
    
    public static int getWindowRawHeight(Context context){
    	final Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	int height = display.getHeight();
    	return height;
    }
    
    /**
     * Decodes only the header, because inJustDecodeBounds is set, so no pixels are allocated. When
     * the file cannot be decoded, outWidth is left at -1 rather than 0.
     */
    public static int getBitmapOfWidth( String fileName ){
    	int i;
    	try {
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		options.inJustDecodeBounds = true;
    		BitmapFactory.decodeFile( fileName, options );

    		i = options.outWidth;
    	} catch( Exception e ) {
    		i = 0;
    	}

    	return i;
    }
    
    /**
     * Reads only the header, like getBitmapOfWidth, and returns the height.
     */
    public static int getBitmapOfHeight( String fileName ){
    	int i;
    	try {
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		options.inJustDecodeBounds = true;
    		BitmapFactory.decodeFile( fileName, options );

    		i = options.outHeight;
    	} catch( Exception e ) {
    		i = 0;
    	}

    	return i;
    }
    
    /**
     * Returns the top of the window's visible display frame, in pixels. Anything the system draws
     * above the window pushes this value down.
     */
    public static int getNotificationHeight(Window window){
    	Rect r = new Rect();
    	View v = window.getDecorView();
    	v.getWindowVisibleDisplayFrame(r);
    	return r.top;
    }
 
    /**
     * Multiplies by display density and truncates. Example: 3 dip at density 1.5 is 4.5, which
     * becomes 4 px.
     */
    public static int getPxFromDip(Context con, int Dip)
    {
    	float scale = con.getResources().getDisplayMetrics().density; 
    	int pixels = (int) (Dip * scale);
    	return pixels;
    }
    
    /**
     * Divides by density and truncates. Example: 5 px at density 2 is 2.5, which becomes 2 dip.
     */
    public static int getDipFromPx(Context con,int pixels)
    {
    	float scale = con.getResources().getDisplayMetrics().density;
    	int dip = (int) ((pixels)/scale);
    	return dip;
    }   
    
    /**
     * Iterates over the resource-id array, so textview must be at least as long as string. Null
     * entries are skipped.
     */
    public static void setTextViewString(TextView[] textview, int[] string){
    	
    	for(int Index = 0; Index < string.length; Index++) {

    		if(textview[Index] != null){
    			textview[Index].setText(string[Index]);
    		}
    	}
    }
    
    /**
     * Scales the bitmap so it covers width by height, then cuts out the centered region of exactly
     * that size. The input bitmap is not recycled.
     */
    public static Bitmap clipBitmap(Bitmap bitmap, int width, int height){
		Bitmap resizeBmp;
		Bitmap clipBmp;
		float convRatio = 1;
		
		int srcSizeX = bitmap.getWidth();
		int srcSizeY = bitmap.getHeight();
		
		int dstSizeX = width;
		int dstSizeY = height;
		
		// Picks a scale so the result covers the target. When both sides must shrink or both must
		// grow, the larger ratio is used. When only one side is too small, that side's ratio is
		// used. Example: 400x300 into 200x200 uses max(0.5, 0.667), giving 266x200. Example:
		// 100x300 into 200x100 uses 2, giving 200x600.
		if(dstSizeX == srcSizeX && dstSizeY == srcSizeY){
			convRatio = 1;
		}else if(dstSizeX < srcSizeX && dstSizeY < srcSizeY){
			float ratioX = (float)dstSizeX / (float)srcSizeX;
			float ratioY = (float)dstSizeY / (float)srcSizeY;
			convRatio = Math.max(ratioX, ratioY);
		}else if(dstSizeX > srcSizeX && dstSizeY > srcSizeY){
			float ratio1 = (float)dstSizeX / (float)srcSizeX;
			float ratio2 = (float)dstSizeY / (float)srcSizeY;
			convRatio = Math.max(ratio1, ratio2);
		}else if(dstSizeX > srcSizeX){
			convRatio = (float)dstSizeX / (float)srcSizeX;
		}else if(dstSizeY > srcSizeY){
			convRatio = (float)dstSizeY / (float)srcSizeY;
		}

		// Truncation can leave a side one pixel short of the target. The clamps below restore it,
		// so createBitmap never asks for a region larger than the scaled image.
		int convSizeX = (int) (srcSizeX*convRatio);
		int convSizeY = (int) (srcSizeY*convRatio);

		// x축 방향이 기준타겟 크기과 보다 작아 졌을 때 
		if(convSizeX - dstSizeX < 0){
			convSizeX = dstSizeX;
		}
		// y축 방향이 기준타켓크기보다 작아 졌을 때
		if(convSizeY - dstSizeY < 0){
			convSizeY = dstSizeY;
		}

		resizeBmp = Bitmap.createScaledBitmap(bitmap, convSizeX, convSizeY, false);
		// The offsets center the crop. In the 266x200 example the crop starts at (33, 0).
		clipBmp = Bitmap.createBitmap(resizeBmp, (convSizeX - dstSizeX) / 2, (convSizeY - dstSizeY)/2, dstSizeX, dstSizeY);
		// Either call hands back its source when nothing changes; only an in-between copy is recycled.
		if(resizeBmp != clipBmp && resizeBmp != bitmap)
			resizeBmp.recycle();
    	return clipBmp;
    }
    
    /**
     * Applies inSampleSize to an already decoded bitmap by round-tripping it through PNG bytes. It
     * then scales the decoded copy to width by height. The input is always recycled once encoded,
     * and intermediate copies are recycled too. It returns null for a null input or a failed
     * decode.
     */
    public static Bitmap bitmapResize(Bitmap bmp, int width, int height, int sampleSize) {
    	Bitmap retbmp = null;
    	if( bmp != null ){
    		ByteArrayOutputStream bytearray = new ByteArrayOutputStream();
    		bmp.compress( Bitmap.CompressFormat.PNG, 0, bytearray );
    		byte[] data = bytearray.toByteArray();
    		bmp.recycle();
    		
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	options.inSampleSize = sampleSize;
        	options.inDither = true;
        	options.inScaled = true;
        	
    		Bitmap src = BitmapFactory.decodeByteArray(data, 0,
    				data.length, options);
    		
    		if( src != null ) {
    			retbmp = Bitmap.createScaledBitmap(src, width, height,true);
    			if( !src.equals(retbmp) ){
    				src.recycle();
    			}
    		}
    	}
    	return  retbmp;
    }  
    
    /**
     * Resizes orgBitmap and maskBitmap to width by height. It draws the original, then draws the
     * mask over it with the given PorterDuff mode, into a new ARGB_8888 bitmap. Both inputs are
     * recycled through bitmapResize. A missing or empty original recycles the mask and returns
     * null. A missing or empty mask returns orgBitmap untouched.
     */
    public static Bitmap cropMasking( Context context, Bitmap orgBitmap, Bitmap maskBitmap, int width, int height, PorterDuff.Mode mode )
    {
		if(orgBitmap == null || orgBitmap.getWidth() < 1 || orgBitmap.getHeight() < 1 ){
			if(maskBitmap != null){
				maskBitmap.recycle();
			}
	    	return null;
		}

		if(maskBitmap == null || maskBitmap.getWidth() < 1 || maskBitmap.getHeight() < 1 ){
			return orgBitmap;
		}
		
	    // scale is the larger target/source ratio. Squaring it and testing below 0.0625 or 0.25
	    // picks sample size 4 for a scale under 0.25, and 2 for a scale under 0.5. Example:
	    // 2000x1000 into 400x200 gives scale 0.2, so the sample size is 4.
	    double scale = (Math.max(
	    		(double)width/(double)( orgBitmap.getWidth() ),
	    		(double)height/(double)( orgBitmap.getHeight() ) ));   
		int sampleSize = 1;
		if ( Math.pow ( scale , 2 ) < 0.25 ) {
			if ( Math.pow(scale , 2 ) < 0.0625 ){
				sampleSize = 4;
			}else{
				sampleSize = 2;
			}
		}else{
			sampleSize = 1;
		}
		
		Bitmap original = bitmapResize( orgBitmap, width, height, sampleSize  );
		Bitmap newBitmap = null;

		if( original != null ) {
			// The same sample-size rule as above, applied to the mask's own dimensions.
			scale = (Math.max(
					(double)width/(double)( maskBitmap.getWidth() ),
					(double)height/(double)( maskBitmap.getHeight() ) ));
			
			sampleSize = 1;
			if ( Math.pow ( scale , 2 ) < 0.25  ){
				if ( Math.pow( scale , 2 ) < 0.0625 ){
					sampleSize = 4;
				}else{
					sampleSize = 2;
				}
			}else{
				sampleSize = 1;    			
			}
			
			Bitmap mask = bitmapResize( maskBitmap, width, height , sampleSize );
			   	
			if( mask != null ) {
				newBitmap = Bitmap.createBitmap( width , height, Bitmap.Config.ARGB_8888  );
				
				if( newBitmap != null ){
					Canvas c = new Canvas( newBitmap );
					Paint paint = new Paint();

					c.drawBitmap( original, 0, 0, paint );	
					// Filtering is turned off only for the mask draw. The Xfermode is cleared
					// again after drawing so the paint is left in its default mode.
					paint.setFilterBitmap( false );
					paint.setXfermode( new PorterDuffXfermode( mode ) );
					c.drawBitmap( mask, 0, 0, paint );
					paint.setXfermode( null );

				}

				mask.recycle();
			}

			original.recycle();
		}

	   return 	newBitmap;
    }

    /**
     * Counts bytes in EUC-KR, where ASCII takes one byte and Hangul takes two. Example: "ab한"
     * gives 4. If that charset is unsupported, it falls back to the platform default.
     */
    public static int getByteLength(String text){
		byte[] buffer;
		try {
			buffer = text.getBytes("euc-kr");
		} catch (UnsupportedEncodingException e) {
			buffer = text.getBytes();
		}
    	return buffer.length;
    }
    
    /**
     * Keeps the first length bytes of the EUC-KR encoding and decodes them back. A string already
     * within length is returned as is. Example: "ab한" with length 3 keeps "ab" plus the first byte
     * of the Hangul character.
     */
    public static String cutByteString(String text , int length){
		byte[] buffer;
		String result;
		try {
			buffer = text.getBytes("euc-kr");
		} catch (UnsupportedEncodingException e) {
			buffer = text.getBytes();
		}

    	byte[] bufferRes = new byte[length];
    	if ( length <= buffer.length )
    	{
    		System.arraycopy(buffer, 0, bufferRes, 0, length);
    		try {
    			result =  new String(bufferRes,"euc-kr");
    		} catch (UnsupportedEncodingException e) {
    			result = new String(bufferRes);
    		}
		}else{
			result = text;
		}
    	return result;
    }
    
    /**
     * Adds a fade-in, a grow from 0.7 to 1.05, and a settle from 1.05 to 1.0, all pivoting on the
     * view's center. Each lasts 1 ms with no start offset, so the set runs them together. A null
     * set gives null.
     */
    public static AnimationSet openPopupAni(AnimationSet aniset){
    	if(aniset == null){
    		return null;
    	}else{
    		
        	AlphaAnimation alpha = new AlphaAnimation(0f, 1f);    
        	alpha.setDuration(1);
        	
        	ScaleAnimation scale = new ScaleAnimation(0.7f, 1.05f, 0.7f, 1.05f,
        	                        Animation.RELATIVE_TO_SELF, 0.5f,
        	                        Animation.RELATIVE_TO_SELF, 0.5f);
        	scale.setDuration(1);
        	scale.setInterpolator(new AccelerateDecelerateInterpolator());
        	
        	ScaleAnimation scale2 = new ScaleAnimation(1.05f, 1f, 1.05f, 1f,
                    						Animation.RELATIVE_TO_SELF, 0.5f,
                    						Animation.RELATIVE_TO_SELF, 0.5f);
			scale2.setDuration(1);
			scale2.setInterpolator(new AccelerateDecelerateInterpolator());
			
        	aniset.addAnimation(alpha);
        	aniset.addAnimation(scale);
        	aniset.addAnimation(scale2);
        	
        	return aniset;
    	}
    }
    
    /**
     * Adds a 1 ms fade-out and a shrink to 0.8 about the center to the given set. A null set gives
     * null.
     */
    public static AnimationSet closePopupAni(AnimationSet aniset){
    	if(aniset == null){
    		return null;
    	}else{
    		
        	AlphaAnimation alpha = new AlphaAnimation(1f, 0f);    
        	alpha.setDuration(1);
        	
        	ScaleAnimation scale = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
        	                        Animation.RELATIVE_TO_SELF, 0.5f,
        	                        Animation.RELATIVE_TO_SELF, 0.5f);
        	scale.setDuration(1);
        	scale.setInterpolator(new AccelerateDecelerateInterpolator());
        	// REVERSE plays each repeat backwards, so with one repeat the scale shrinks and
        	// then grows back.
        	scale.setRepeatCount(1);
			scale.setRepeatMode(Animation.REVERSE);
        	
        	aniset.addAnimation(alpha);
        	aniset.addAnimation(scale);
        	
        	return aniset;
    	}
    }
   
    /**
     * This RotateAnimation constructor treats x and y as absolute pixel offsets from the view's
     * left and top, not fractions of its size.
     */
    public static AnimationSet rotateAni(AnimationSet aniset ,int startDegrees ,int endDegrees,int x,int y){
    	if(aniset == null){
    		return null;
    	}else{
    		RotateAnimation animation = new RotateAnimation(startDegrees, endDegrees, x, y);
    		animation.setDuration(500);
    		animation.setInterpolator(new AccelerateDecelerateInterpolator());

    		aniset.addAnimation(animation); 
    		
    		return aniset;
    	}
    }
    
    /**
     * Integer division of height by fontSize, so the fraction is dropped. Example: 100 / 30 gives
     * 3. A fontSize of 0 throws ArithmeticException.
     */
    public static int getMaxLine( int fontSize, int height){
    	int yVal = 1;
    	int maxLine;
    	
    	maxLine = (yVal*height)/fontSize;
    	
    	return maxLine;
    } 
    
    /**
     * Reads the file into a buffer sized by available() and decodes it. An empty file, a failed
     * read or any exception gives null. The stream is closed in every case.
     */
    public static Bitmap getBitmapFile( final String path  ) {

    	File file = new File( path );

    	FileInputStream fis = null;
    	Bitmap bmp = null;

    	try {
    		fis = new FileInputStream( file );

    		int ct = fis.available();
    		if( ct != 0 ) {
    			byte[] imsibuffer = new byte[ ct ];

    			int len = fis.read( imsibuffer, 0, imsibuffer.length);

    			if( len > 0 ){
    				bmp = BitmapFactory.decodeByteArray( imsibuffer, 0, imsibuffer.length );

    			}
    		}
    	} catch( Exception ex ) {
    		ex.printStackTrace();
    	} finally {
    		if( fis != null ) {
    			try {
    				fis.close();
    			} catch( IOException ie ) {
    				ie.printStackTrace();
    			}
    		}
    	}

    	return bmp;

    } 
    
    /**
     * Renders the layout at its current size onto a new ARGB_8888 bitmap. A null layout or a zero
     * dimension gives null.
     */
    public static Bitmap getLayoutBitmap(ViewGroup layout, int width, int height){
    	Bitmap capture;
    	if(layout != null && width != 0 && height != 0){
    		capture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(capture);
        	layout.draw(canvas);
    	}else{
    		capture = null;
    	}
    	return capture;    	
    }
    
    /**
     * Adds a transparent margin of 2 dip in total per axis, split evenly on each side, and
     * recycles the input. Example: at density 2 the gap is 4, so a 100x50 bitmap becomes 104x54,
     * drawn at (2, 2).
     */
    public static Bitmap setTransBitmap(Context context, Bitmap orgBitmap){
    	Bitmap returnBitmap;
    	if (orgBitmap == null) {
    		return null;
    	}
    	
    	int gap = getPxFromDip (context, 2);
    	returnBitmap = Bitmap.createBitmap(orgBitmap.getWidth()+gap, orgBitmap.getHeight()+gap, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(returnBitmap);

    	Paint paint = new Paint(Paint.DITHER_FLAG);
    	canvas.drawBitmap(orgBitmap, gap/2,     gap/2, paint);

    	orgBitmap.recycle();
    	
    	return returnBitmap;
    }
    
    /**
     * Returns the position of btnId in the array. It returns 0 both when the id is first and when
     * it is absent.
     */
    public static int findBtn(int[] btnArray,int btnId){
    	int idx;
    	for( idx=0; idx<btnArray.length; idx++){
    		if(btnArray[idx] == btnId){
    			return idx;
    		}
    	}
    	return 0;
    	
    }
    
    /**
     * The id must belong to a ViewGroup inside parentView, or the cast or the null dereference
     * throws.
     */
    public static void setViewGroupVisible(ViewGroup parentView, int id, int visible){
    	ViewGroup view = (ViewGroup)parentView.findViewById(id);
    	view.setVisibility(visible);
    }
    
    /**
     * Adds a 300 ms slide from -width to 5 px, plus a 50 ms translate fixed at 5 px. Neither has a
     * start offset, so both begin together.
     */
    public static AnimationSet toolBarShowAni(AnimationSet aniset, int width){
    	if(aniset == null){
    		return null;
    	}else{
    		TranslateAnimation outTranslate = new TranslateAnimation( -width , 5.0f , 0.0f , 0.0f );
    		outTranslate.setDuration( 300 );
    		outTranslate.setInterpolator( new AccelerateDecelerateInterpolator() );

    		TranslateAnimation inTranslate = new TranslateAnimation( 5.0f , 5.0f, 0.0f , 0.0f );
    		inTranslate.setDuration( 50 );
    		inTranslate.setInterpolator( new AccelerateDecelerateInterpolator() );

    		aniset.addAnimation( outTranslate );
    		aniset.addAnimation( inTranslate );
    		
    		return aniset;
    	}
    }
    
    /**
     * Adds a single 300 ms translate whose start and end are both 0, so the view does not move.
     */
    public static AnimationSet toolBarCloseAni(AnimationSet aniset, int width){
    	if(aniset == null){
    		return null;
    	}else{
    		TranslateAnimation outTranslate = new TranslateAnimation( 0.0f , 0.0f , 0.0f, 0.0f );
    		outTranslate.setDuration( 300 );
    		outTranslate.setInterpolator( new AccelerateDecelerateInterpolator() );
    		aniset.addAnimation( outTranslate );
    		return aniset;
    	}
    }
    

    /**
     * Uses mkdir, which does not create parents, so the cache directory is ensured first and then
     * TempData is created inside it. It returns whether TempData exists afterwards.
     */
    public static boolean makeTempDir(Context context){
		File cent = new File(context.getCacheDir().getPath());
		if (!cent.exists()){
			cent.mkdir();
		}
		String path = context.getCacheDir().getPath()+"/TempData";
		File dir = new File(path);
		if(!dir.exists()){
			dir.mkdir();
		}
		return dir.exists();
	}
    
    /**
     * Writes at quality 100, then flushes and syncs the file descriptor so the data reaches
     * storage before close. Any exception, including a failed close, gives false.
     */
    public static boolean saveBitmap(Bitmap bmp, String path, Bitmap.CompressFormat format)
    {
    	boolean result = true;
    	File file = new File(path);
    	FileOutputStream fos = null;
    	try {
    		if (!file.exists()) {
    			file.createNewFile();
    		}
    		fos = new FileOutputStream(file);
    		bmp.compress(format, 100, fos);
    		fos.flush();
    		fos.getFD().sync();

    	} catch (Exception e) {
    		result = false;
    		e.printStackTrace();
    	} finally {
    		if(fos != null){
    			try {
    				fos.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    				result = false;
    			}            
    		}
    	}
    	return result;
	}
	
    /**
     * Reuses the caller's Toast, so repeated calls replace its text instead of stacking new
     * toasts. A null toast does nothing.
     */
    public static void callToast(Toast toast,int msg){
    	if(toast != null){
    		toast.setText(msg);
        	toast.show();
    	}
    }

    /**
     * Queries the window manager through the hidden ServiceManager and IWindowManager binder
     * interfaces. It returns false only when the service reports no navigation bar on the default
     * display. A RemoteException falls through to true.
     */
    public static boolean hasNavigationBar(){
    	IWindowManager iwm = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));

    	try{
    		if(!iwm.hasNavigationBar(Display.DEFAULT_DISPLAY)){
    			return false;
    		}
    	}catch(RemoteException e) {
    		e.printStackTrace();
    	}
    	return true;

    }
    
    /**
     * Ensures the settings table has at least one row. When the query returns no rows or a null
     * cursor, it inserts one with shake off. Both branches set true, so it returns true whenever
     * the provider calls complete.
     */
    public static boolean getSettingDbCreate(Context context){
    	boolean result = false;
    	ContentResolver cr = context.getContentResolver();
    	Cursor c = cr.query(CaptureProvider.CONTENT_SETTING_URI , null, null , null , null);
    	
    	if(c != null && c.getCount() > 0){
    		result = true;
    	}else{
    		ContentValues values = new ContentValues();
    		values.put(CaptureProvider.TAG_SHAKE, false);
    		cr.insert(CaptureProvider.CONTENT_SETTING_URI, values);
    		result = true;
    	}
    	if(c != null)
    		c.close();
		return result;
    }
    
    /**
     * Reads the shake column from the first settings row, and any value above 0 means on. It
     * returns false when there is no row or no cursor.
     */
    public static boolean getShakeState(Context context){
    	boolean result = false;
    	int shake;
    	ContentResolver cr = context.getContentResolver();
    	Cursor c = cr.query(CaptureProvider.CONTENT_SETTING_URI , null, null , null , null);

    	if(c != null && c.getCount() > 0){
    		c.moveToFirst();
    		shake = c.getInt(c.getColumnIndex(CaptureProvider.TAG_SHAKE));
    		if(shake > 0)
    			result = true;
    	}
    	if(c != null)
    		c.close();
    	return result;

    }
    
    /**
     * Only updates the row whose _id is 1. If no row has that id, nothing changes.
     */
    public static void setShakeStateDbUpdate(Context context, boolean state){
    	ContentResolver cr = context.getContentResolver();
    	ContentValues values = new ContentValues();
		values.put(CaptureProvider.TAG_SHAKE, state);
		cr.update(CaptureProvider.CONTENT_SETTING_URI , values, "_id = 1" , null);
    }
    
    /**
     * Reads a system setting. A missing setting, or a value outside 0 to NAVI_TYPE_COUNT - 1,
     * gives NAVI_TYPE_DEFAULT.
     */
    public static int getNavigationType(Context context){
    	int navi_type = CaptureConst.NAVI_TYPE_DEFAULT;
    	try {
			navi_type = Settings.System.getInt(context.getContentResolver(), CaptureConst.NAVI_TYPE_SETTING_NAME);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		if(navi_type >= 0 && navi_type < CaptureConst.NAVI_TYPE_COUNT){
			
		}else{
			navi_type = CaptureConst.NAVI_TYPE_DEFAULT;
		}
    	return navi_type;
    }
    
    /**
     * Registers an existing file in MediaStore's external images table and returns the new row's
     * Uri. It returns null for a null path.
     */
    public static Uri insertMediaDB(Context context, String filePath, String mimeType){
    	
    	Uri mNewMediaURI;

    	if(filePath != null){
    		long currTime = System.currentTimeMillis();
    		File f = new File(filePath);
    		// A path without '/' gives lastIndexOf of -1, so the whole path becomes the name.
    		String fileName = filePath.substring(filePath.lastIndexOf("/") +1);
    		ContentValues values = new ContentValues();
    		values.put(MediaStore.Images.Media.DATA, filePath);
    		values.put( MediaStore.Images.Media.TITLE, fileName );
    		values.put( MediaStore.Images.Media.DISPLAY_NAME, fileName );
    		values.put( MediaStore.Images.Media.DESCRIPTION, "" );
    		// DATE_TAKEN is stored in milliseconds, while DATE_ADDED and DATE_MODIFIED are stored
    		// in seconds, hence the divisions by 1000.
    		values.put( MediaStore.Images.Media.DATE_TAKEN, currTime );

    		values.put( MediaStore.Images.ImageColumns.DATE_ADDED,   ( currTime/1000 ) );
    		values.put( MediaStore.Images.ImageColumns.DATE_MODIFIED,( currTime/1000 ) );
    		values.put( MediaStore.Images.Media.MIME_TYPE, mimeType );
    		values.put( MediaStore.Images.ImageColumns.ORIENTATION, 0 );
    		// File.length gives 0 when the file does not exist.
    		values.put( MediaStore.Images.Media.SIZE,  f.length() );

    		ContentResolver cr = context.getContentResolver();

    		mNewMediaURI = cr.insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
    	}else{
    		mNewMediaURI = null;
    	}
    	return mNewMediaURI; 
    }
	
	/**
	 * Finds the MediaStore image row whose _data equals the path part of the given string and
	 * returns its content Uri. At least one matching row must exist, since the first row is read
	 * without checking moveToNext.
	 */
	public static Uri getUtiFromPath(Context context, final String path){
		
		Uri mNewMediaURI;
		
		Uri myFileUri = Uri.parse( path );
		String myFilePath = myFileUri.getPath();
		String where = "_data = ?";
	
		Cursor cc = context.getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where, new String[] { myFilePath }, null );
		
		cc.moveToNext();
		int CaptureNoteid = cc.getInt( cc.getColumnIndex( "_id" ) );
		cc.close();
		mNewMediaURI = ContentUris.withAppendedId( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, CaptureNoteid );
		 
		return mNewMediaURI;
	}
   
    /**
     * Returns the movement since the previous point, with each nonzero component pushed 0.1
     * further from zero. Example: x 10 and prevX 7 give 3.1, and x 5 and prevX 8 give -3.1. A zero
     * delta stays 0.
     */
    public static PointF getItemMoveDistance(final float x, final float y, final float prevX, final float prevY) {
    	PointF p = new PointF();
    	p.x = x - prevX;
    	p.y = y - prevY;

    	if(p.x < 0) {
    		p.x = p.x - 0.1f;
    	} else if(p.x > 0) {
    		p.x = p.x + 0.1f;
    	}

    	if(p.y < 0) {
    		p.y = p.y - 0.1f;
    	} else if(p.y > 0) {
    		p.y = p.y + 0.1f;
    	}
    	return p;
    }
}
