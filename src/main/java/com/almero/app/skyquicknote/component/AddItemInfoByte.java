/*
 * Holds one placed item's type, position, size, rotation, attributes, image path, location values,
 * transparency and tag, and fills them from lines of text. saveTextData_1ToFileData reads each
 * line as a numeric field id and a value, then dispatches on the id. A location entry also
 * consumes the value lines that follow it.
 */
package com.almero.app.skyquicknote.component;

import java.io.Serializable;

public class AddItemInfoByte implements Serializable
{
	private static final long serialVersionUID = -1275260005516500343L;

	private static final int ITEM_INFO_mType = 1;
	private static final int ITEM_INFO_mCurrX = 2;
	private static final int ITEM_INFO_mCurrY = 3;
	private static final int ITEM_INFO_mWidth = 4;
	private static final int ITEM_INFO_mHeight = 5;
	private static final int ITEM_INFO_mDegree = 6;
	private static final int ITEM_INFO_mItemAttr = 7;
	private static final int ITEM_INFO_mImagePath = 8;
	private static final int ITEM_INFO_mLocation = 9;
	private static final int ITEM_INFO_mTextString = 10;
	private static final int ITEM_INFO_mFontInfo = 11;
	private static final int ITEM_INFO_mTrans = 12;
	private static final int ITEM_INFO_mItemTag = 13;
	private static final int ITEM_INFO_mChecked = 14;
	private static final int ITEM_INFO_mDateInfo = 15;
	private static final int ITEM_INFO_mFlashIndex = 16;

	public int mType;			// itemtype
	public int mCurrX;		// Position
	public int mCurrY;
	public int mWidth;		// Size
	public int mHeight;
	public float mDegree;	//ObjectRotation
	public int mItemAttr;
	public String mImagePath;	// path
	public double[] mLocation;
	public int mTrans;
	public int mItemTag;		// ItemTag
	/**
	 * Resets only the location array; every other field keeps its value.
	 */
	public void clear()
	{
		mLocation = null;
	}
	
	/**
	 * Each element must be a String whose first space-separated token is an integer id. A
	 * non-numeric id or value throws NumberFormatException, and ids with no case here, such as 10
	 * or 14, change nothing.
	 */
	public void saveTextData_1ToFileData(Object[] rawData)
	{
		for(int index0 = 0; index0 < rawData.length; index0++ )
		{
			String[] rawString = ((String) rawData[index0]).split(" ");
			int FieldId = Integer.parseInt(rawString[0]);
			
			switch(FieldId)
			{
			case ITEM_INFO_mType:
				mType = Integer.parseInt(rawString[1]);
				break;
			case ITEM_INFO_mCurrX:
				mCurrX = Integer.parseInt(rawString[1]);
				break;
			case ITEM_INFO_mCurrY:
				mCurrY = Integer.parseInt(rawString[1]);
				break;
			case ITEM_INFO_mWidth:
				mWidth = Integer.parseInt(rawString[1]);
				break;
			case ITEM_INFO_mHeight:
				mHeight = Integer.parseInt(rawString[1]);
				break;
			case ITEM_INFO_mDegree:
				mDegree = Float.parseFloat(rawString[1]);
				break;
			case ITEM_INFO_mItemAttr:
				mItemAttr = Integer.parseInt(rawString[1]);
				break;
			case ITEM_INFO_mImagePath:
				// The path is the whole rest of the line; it may hold spaces.
				mImagePath = ((String) rawData[index0]).substring(rawString[0].length() + 1);
				break;
			case ITEM_INFO_mLocation:
				// the following "size" lines each hold one value
				int size = Integer.parseInt(rawString[1]);
				mLocation = new double[size];
				for(int index = 0 ; index < size; index++)
				{
					// Pre-increment moves the outer index onto each value line, so the outer loop
					// resumes after them. For "9 2", "1.5", "2.5" the array becomes {1.5, 2.5};
					// too few following lines throw ArrayIndexOutOfBoundsException.
					String tempString = (String)rawData[++index0];
					mLocation[index] = Double.parseDouble(tempString);
				}
				break;
			case ITEM_INFO_mTrans:
				mTrans = Integer.parseInt(rawString[1]);
				break;
			case ITEM_INFO_mItemTag:
				mItemTag = Integer.parseInt(rawString[1]);
				break;
			}
		}
	}
}
