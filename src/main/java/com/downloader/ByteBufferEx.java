package com.downloader;

import java.util.Arrays;

/**
 * Growable little-endian byte buffer; a char is written as one byte.
 */
public class ByteBufferEx
{
	byte[] mData;
	int mLength = 0;

	public ByteBufferEx(int capacity)
	{
		mData = new byte[capacity];
	}

	void put(long value, int bytes)
	{
		if (mLength + bytes > mData.length)
		{
			mData = Arrays.copyOf(mData, Math.max(mData.length * 2, mLength + bytes));
		}
		for (int i = 0; i < bytes; i++)
		{
			mData[mLength++] = (byte) (value >> (8 * i));
		}
	}

	public void write(short value)
	{
		put(value, 2);
	}

	public void write(int value)
	{
		put(value, 4);
	}

	public void write(char value)
	{
		put(value, 1);
	}

	public void write(byte[] data)
	{
		for (byte b : data)
		{
			put(b, 1);
		}
	}

	public byte[] getData()
	{
		return Arrays.copyOf(mData, mLength);
	}

	public int getActualDataLength()
	{
		return mLength;
	}
}
