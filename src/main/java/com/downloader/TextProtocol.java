package com.downloader;

import java.util.HashMap;

/**
 * Reads the "key=value\r\n" event text that the workers fire.
 */
public class TextProtocol
{
	HashMap<String, String> mValues = new HashMap<String, String>();

	public void parse(String text)
	{
		for (String line : text.split("\r\n"))
		{
			int pos = line.indexOf('=');
			if (pos != -1)
			{
				mValues.put(line.substring(0, pos), line.substring(pos + 1));
			}
		}
	}

	public String getString(String key)
	{
		return mValues.get(key);
	}

	public int getInt(String key)
	{
		return Integer.parseInt(getString(key));
	}
}
