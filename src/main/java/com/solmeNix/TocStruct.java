package com.solmeNix;

/**
 * One table-of-contents entry, read from an old obb or built for a new file.
 */
public class TocStruct {
	public int nameLen;              //文件名 长度
	public String fileName;          //文件名
	public long fileNameOffset;      //文件名 偏移量
	
	public long fileOffset;          //文件数据  偏移量
	public int fileSize;             //文件大小
	public boolean bNewFile;         //是否为新添加的文件
}
