package com.downloader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileMD5
{
	/**
	 * Lower-case hex MD5 of the file's bytes.
	 */
	public static String getMd5(String path) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(path);
		byte[] buf = new byte[0x4000];
		int len;
		while ((len = in.read(buf)) != -1)
		{
			md.update(buf, 0, len);
		}
		in.close();
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest())
		{
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
