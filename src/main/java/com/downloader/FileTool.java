package com.downloader;

import java.io.File;

public class FileTool
{
	public static String getParentPath(String path)
	{
		return new File(path).getParent();
	}
}
