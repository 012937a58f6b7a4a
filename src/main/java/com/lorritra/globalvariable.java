/*
 * Static flags and paints shared by every CanvasClass instance and its timers.
 */
package com.lorritra;

import android.graphics.Paint;

public class globalvariable {
	
	public static boolean TimerFlag = true;
	
	public static boolean LongPressFlag = true;
	
	public static int SwipeCount=0;
	
	public static boolean IsUserWriting = true;
	
	public static boolean isFirststroke = true;
	
	public static Paint paint = null;
	
	public static Paint paintrect = null;

	public static Paint paintdraw = null;

}
