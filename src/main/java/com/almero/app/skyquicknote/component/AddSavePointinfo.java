/*
 * Serializable pair of short coordinates whose text form is like Point(3, -4).
 */
package com.almero.app.skyquicknote.component;

import java.io.Serializable;

public class AddSavePointinfo implements Serializable
{
	private static final long serialVersionUID = -5012407744421137737L;
	public short x;
	public short y;

	public AddSavePointinfo(short X, short Y)
	{
		x = X;
		y = Y;
	}

	@Override
	public String toString()
	{
		return "Point(" + x + ", " + y + ")"; 
	}
}
