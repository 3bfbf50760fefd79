package com.galvadex.jijiagpob;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logger is used to output data to the Android console.
 */
class Logger
{
	/** Header information placed in the console. */
	private static final String TextTag = "UE3";
	/** Enables printing out to console. */
	private static boolean bAllowLogging = true;
	/** Enables printing out exceptions to console. */
	private static boolean bAllowExceptionLogging = true;

	/**
	 * One-way switch: nothing in this class turns logging back on, so later output stays off for
	 * the rest of the process.
	 */
	public static void SuppressLogs()
	{
		bAllowExceptionLogging = false;
		bAllowLogging = false;
	}

	public static void LogOut( String InLog )
	{
		if( bAllowLogging )
		{
			Log.d( TextTag, InLog );
		}
	}

	/**
	 * InActualError must be non-null, since its message is read. The summary and the stack trace
	 * go out as separate debug lines.
	 */
	public static void ReportException( String InException, Exception InActualError )
	{
		if( bAllowExceptionLogging )
		{
			Log.d( TextTag, "EXCEPTION: " + InException + " : " + InActualError.getMessage() );

			StringWriter sw = new StringWriter();
			InActualError.printStackTrace(new PrintWriter(sw));

			Log.d( TextTag, "StackTrace:" );
			Log.d( TextTag, sw.toString() );
		}
	}
}
