package com.solmeNix;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class obbMaker extends obbEventSource implements Runnable {
	
	static String TAG = "obb/obbMaker";
	boolean mDone = false;
	Bundle mBundle;
	Activity mContext;																									//获得上下文
	String filePath;
	int obbVersion;
	
	List<TocStruct> TocList_Read;
	List<TocStruct> TocList_Write;
	
	public obbMaker(Activity context, Bundle bundle, obbEventSourceCB cb) {
		mContext = context;
		mBundle = bundle;
		mCB = cb;
	}
	
	/**
	 * Little-endian, so b[0] is the lowest byte. Takes up to 8 bytes; {1,1} gives 257.
	 */
	public static long bytesToLong(byte[] b) {
		long l = 0;  
        for(int i=0; i<b.length; i++) {  
        	long  tmpL = b[i] & 0xFF;  
        	tmpL <<= (i * 8);  
            l += tmpL;  
        }  
        return l;  
	}
	        
	/**
	 * Little-endian over the first four bytes; {0x10,0,0,0} gives 16.
	 */
	public static int byteArrayToInt(byte[] b)  {          
		   return   (b[0]   &   0xFF)   +   ((b[1]   &   0xFF)   <<   8)  + ((b[2]   &   0xFF)   <<   16)   +   ((b[3]   &   0xFF)   <<   24);                    
	}
	
	/**
	 * Little-endian inverse of byteArrayToInt: 0x01020304 gives {04,03,02,01}.
	 */
	public static byte[] int2Bytes(int num) {
        byte[] byteNum = new byte[4];
        for (int ix = 0; ix < 4; ++ix) {
            int offset = 32 - (ix + 1) * 8;
            byteNum[3 - ix] = (byte) ((num >> offset) & 0xff);
        }
        return byteNum;
    }
	
	/**
	 * Eight-byte little-endian inverse of bytesToLong.
	 */
	public static byte[] longToByteArray(long num) {
        byte[] byteNum = new byte[8];
        for (int ix = 0; ix < 8; ++ix) {
            int offset = 64 - (ix + 1) * 8;
            byteNum[7 - ix] = (byte) ((num >> offset) & 0xff);
        }
        return byteNum;
    }
	
	@Override
	public void cancel() {
		super.cancel();
	}
	
	/**
	 * Every branch sets mDone or breaks, so this makes one pass. The loop only allows the early
	 * break. Cancel is checked only before the pass.
	 */
	@Override
	public void run() {
		while(!mDone && !mCancel) {
			String obbFileName = mBundle.getString("obbFileName");
			String newObbName = mBundle.getString("newObbName");
			filePath = mBundle.getString("filePath");
			obbVersion = mBundle.getInt("obbVersion");
			int fileNum = mBundle.getInt("fileNum");
			
			dumpMessage("obbMaker:   obbFileName=" + obbFileName + "   newObbName=" + newObbName + "   fileNum=" + fileNum);
			dumpMessage("obbMaker:   filePath=" + filePath + "   obbVersion=" + obbVersion);
			dumpMessage("obbMaker:   debugString:   filePathLength=" + filePath.length() + "   filePathDataLength=" + filePath.getBytes().length);
			
			// Only two empty names are rejected; one empty name still goes on.
			if (obbFileName.isEmpty() && newObbName.isEmpty()) {
				fireEvent("event=EVT_ObbNameIsEmpty\r\n");
				break;
			}
			
			boolean bNewFileIsObb = false;
			
			// A single .obb file replaces the whole archive instead of being packed into it.
			if (fileNum == 1) {
				String tmpfileName = mBundle.getString("fileName_" + 0); //获取返回文件Name
				
				if (tmpfileName.trim().toLowerCase().endsWith(".obb")) {
					bNewFileIsObb = true;
				}
			}
			
			if (bNewFileIsObb) {
				String tmpfileName = filePath + "/" + obbVersion + "/" + mBundle.getString("fileName_" + 0);
				String newFileName = filePath + "/" + mBundle.getString("fileName_" + 0);
				
				File file = new File(tmpfileName);
				
				if(file.exists()) {
					try {
						File targetFile = new File(newFileName);
						
						if (targetFile.exists()) {
							targetFile.delete();
						}
						
 						// Moves the file from filePath/obbVersion up into filePath, then clears
 						// the version folder.
 						file.renameTo(targetFile);
						
						emptyFolder(filePath + "/" + obbVersion, "");
						
						fireEvent("event=EVT_MoveNewObbComplete\r\n");
					
					} catch (Exception e) {
						fireEvent("event=EVT_MoveNewObbError\r\nerror="+ e.toString());
					}
				}
				
				// If the downloaded obb is absent, nothing moves and no event fires, but the pass
				// still ends.
				mDone = true;
			}
			else {
				// The merge in initTOC_Write needs TocList_Read, so the old table is read first.
				initTOC_Read(filePath + "/" + obbFileName);  //载入旧的obb的toc
				initTOC_Write();
				
				CreateNewObb(obbFileName, newObbName, filePath);
				
				mDone = true;
			}
			
		}// end while
	}//end run

	/**
	 * Layout: a 13-byte header, the entry count at offset 13, then entries from 17. Each entry is
	 * a 4-byte name length, the name, an 8-byte data offset and a 4-byte size, all little-endian.
	 */
	void initTOC_Read(String obbName) {
		try {
			// Mode rw creates the file if it is absent. A missing obb then has length 0 and takes
			// the failure branch.
			RandomAccessFile readFile = new RandomAccessFile(obbName, "rw");
			
			File obbFile = new File(obbName);
			
			if (obbFile.exists() && !obbFile.isDirectory() && obbFile.length() > 0) {
				byte[] b = new byte[4];
				
				readFile.seek(13);
				readFile.read(b);			//读取fileNum 此时位置在17
				
				int fileNum = byteArrayToInt(b);
				
				dumpMessage("initTOC_Read   fileNum=" + fileNum + "   data=" + (b[0] & 0xFF) + " " + (b[1] & 0xFF) + " " + (b[2] & 0xFF) + " " + (b[3] & 0xFF));
				
				int pos = 17;	
			
				TocList_Read = new ArrayList<TocStruct>();

				byte[] nameLenBuff = new byte[4];
				byte[] offsetBuff = new byte[8];
				byte[] sizeBuff = new byte[4];
				
				//创建一个cTableOfContents
				for (int i = 0; i < fileNum; i++)	{
					TocStruct tmpTS = new TocStruct();
					
					readFile.seek(pos);
					readFile.read(nameLenBuff);
					int nameLen = byteArrayToInt(nameLenBuff);
					
					tmpTS.nameLen = nameLen;
					
					byte[] fileNameBuff = new byte[nameLen];
					pos += 4;
					readFile.seek(pos);
					readFile.read(fileNameBuff);
					
					// Bytes are kept as read, so fileName includes any trailing '\0' stored in the
					// file.
					tmpTS.fileName = new String(fileNameBuff);						
					// This is the position of the name bytes, not of the length field.
					tmpTS.fileNameOffset = pos;
					
					pos += nameLen;
					
					dumpMessage("initTOC_Read  fileName=" + tmpTS.fileName);
					
					readFile.seek(pos);
					readFile.read(offsetBuff);
					
					tmpTS.fileOffset = bytesToLong(offsetBuff);
					
					pos += 8;
					
					readFile.seek(pos);
					readFile.read(sizeBuff);
					
					tmpTS.fileSize = byteArrayToInt(sizeBuff);
					pos += 4;
					
					TocList_Read.add(tmpTS);
					
					dumpMessage("initTOC_Read   name=" + tmpTS.fileName);
				}
				
				fireEvent("event=EVT_CreatTOCSuccess\r\n");
			} else {
				fireEvent("event=EVT_CreatTOCFailed\r\nerror=obbFileError\r\n");
			}
		} catch(IOException e)
		{
			fireEvent("event=EVT_CreatTOCFailed\r\nerror=" + e +"\r\n");
		}
	}
	
	/**
	 * Old entries keep their order. Those matching a supplied file take its size and are marked
	 * new, and unmatched supplied files go last. When fileNum is 0 nothing is built.
	 */
	void initTOC_Write() {
		int fileNum = mBundle.getInt("fileNum");
		
		if (fileNum > 0) {
			List<TocStruct> TocList_New = new ArrayList<TocStruct>();
			
			for(int i = 0; i < fileNum; i++) {
				TocStruct tmpTS = new TocStruct(); 
				
				tmpTS.fileName = mBundle.getString("fileName_" + i); //获取返回文件Name
				
				tmpTS.fileSize = mBundle.getInt("fileSize_" + i);    //获取返回文件size
				
				TocList_New.add(tmpTS);
			}
			
			TocList_Write = new ArrayList<TocStruct>();
			
			//检查toc中不存在的文件
			for(int i = 0; i < TocList_Read.size(); i++) {
				boolean bFound = false;
				TocStruct tmpTS = new TocStruct();
				
				tmpTS.fileName = TocList_Read.get(i).fileName;
				tmpTS.fileSize = TocList_Read.get(i).fileSize;
				tmpTS.nameLen = TocList_Read.get(i).nameLen;
				
				// Runs backwards so remove(j) shifts no index still to be visited. Each supplied
				// file matches one old entry at most.
				for(int j = TocList_New.size()-1; j >= 0; j--) {
					// Stored names carry this prefix and a trailing '\0', so a match must take
					// this form.
					String tmpFileName = "..\\ShootGame\\CookedAndroid\\" + TocList_New.get(j).fileName + '\0'; 
					
					// This block only logs; the match is decided below.
					if (tmpTS.fileName.indexOf(TocList_New.get(j).fileName) != -1) {
						dumpMessage("indexOf: " + TocList_New.get(j).fileName + "  is in " + tmpTS.fileName);	
						
						dumpMessage("tmpTS.fileName=" + tmpTS.fileName + "   nameLen=" + tmpTS.fileName.length());
						dumpMessage("tmpFileName=" + tmpFileName + "   nameLen=" + tmpFileName.length());
						dumpMessage("tmpTS.nameLen=" + tmpTS.nameLen);
						
						if (tmpTS.fileName.equalsIgnoreCase(tmpFileName)) {
							dumpMessage("Check result:true");
						} 
						else {
							dumpMessage("Check result:false");
						}
						
					}
					
					if (tmpTS.fileName.equalsIgnoreCase(tmpFileName)) {
						
						//对应替换（实际上是不变）
						tmpTS.fileName = TocList_New.get(j).fileName;
						
						tmpTS.fileSize = TocList_New.get(j).fileSize;
						
						bFound = true;
						
						TocList_New.remove(j);
						
						break;		
					}
				}
				
				tmpTS.bNewFile = bFound;
				
				if (bFound) {
					dumpMessage("initTOC_Write  new  name=" + tmpTS.fileName);
				} else {
					dumpMessage("initTOC_Write  old  name=" + tmpTS.fileName);
				}
				
				TocList_Write.add(tmpTS);
			}
			
			//把多余的新文件放到最后
			if (TocList_New.size() > 0) {
				for(int i = 0; i < TocList_New.size(); i++) {
					TocStruct tmpTS = new TocStruct();
					
					tmpTS.fileName = TocList_New.get(i).fileName;
					tmpTS.fileSize = TocList_New.get(i).fileSize;
					tmpTS.bNewFile = true;
					
					TocList_Write.add(tmpTS);
					
					dumpMessage("initTOC_Write  new  name=" + tmpTS.fileName);
				}
			}
			
			TocList_New.clear();
		}
	}

	/**
	 * Writes to newName.tmp and renames only after all data is written, so newName never names a
	 * partial file.
	 */
	void CreateNewObb(String oldName, String newName, String path) {
		try {
			RandomAccessFile oldObb = new RandomAccessFile(path + "/" + oldName, "rw");
			RandomAccessFile newObb = new RandomAccessFile(path + "/" + newName + ".tmp", "rw");
		
			String head = "UE3AndroidOBB";
			
			newObb.seek(0);
			newObb.write(head.getBytes());
			
			long list_head_offset = newObb.getFilePointer();
			
			dumpMessage("list head offset=" + list_head_offset);
			
			// The entry count goes at offset 13, right after the header.
			newObb.write(int2Bytes(TocList_Write.size()));
			
			// 13 + 4 = 17. The pointer is already here.
			int pos = 17;
			
			newObb.seek(pos);
			
			//写入list
			for(int i = 0; i < TocList_Write.size(); i++) {
				//字符串结尾要加\0
				String tmpFileName;
				
				if (TocList_Write.get(i).bNewFile) {
					// Entries with supplied data get the prefix and '\0'. Old names already carry
					// both.
					tmpFileName = "..\\ShootGame\\CookedAndroid\\" + TocList_Write.get(i).fileName + '\0';  
				} else {
					tmpFileName = TocList_Write.get(i).fileName;   //已存在的文件名就不需要加了
				}
				//写入文件名长度
				newObb.write(int2Bytes(tmpFileName.length()));
				
				if (!TocList_Write.get(i).bNewFile) {
					dumpMessage("CreateNewObb  will write file name.  offset=" + newObb.getFilePointer() + "   oldOffset=" + TocList_Read.get(i).fileNameOffset);
				}
				
				if (tmpFileName.getBytes().length != TocList_Write.get(i).nameLen) {
					dumpMessage("error:  newLen=" + tmpFileName.getBytes().length + "  oldLen=" + TocList_Write.get(i).nameLen + "  name=" + tmpFileName);
				}
				
				//写入文件名
				newObb.write(tmpFileName.getBytes());                                                                           
			
				// The first pass writes each offset field's own position as a placeholder. The
				// second pass overwrites it.
				TocList_Write.get(i).fileOffset = newObb.getFilePointer();
				
				//写入文件相对偏移量
				newObb.write(longToByteArray(TocList_Write.get(i).fileOffset));
				
				//写入文件大小
				newObb.write(int2Bytes(TocList_Write.get(i).fileSize));

				dumpMessage("CreateNewObb   writeTocData  fileName=" + TocList_Write.get(i).fileName);
			}
						
			dumpMessage("CreateNewObb   start writeFileData");
			
			// For each entry this notes where its data starts, patches that absolute position into
			// its offset field, returns and appends the data. Data follows the table in table
			// order.
			for(int i = 0; i < TocList_Write.size(); i++) {
					long oldPos = newObb.getFilePointer();
					
					newObb.seek(TocList_Write.get(i).fileOffset);
					
					if (!TocList_Write.get(i).bNewFile) {
						
						dumpMessage("writeFileData  old file Name=" + TocList_Write.get(i).fileName);
						dumpMessage("writeFileData  oldOffset=" + TocList_Read.get(i).fileOffset + "   newOffset=" + oldPos);
					} else {
						dumpMessage("writeFileData  new file Name=" + TocList_Write.get(i).fileName);
					}
					
					// If the table ends at 500 and the first data is 100 bytes, the first field
					// gets 500 and the second gets 600.
					newObb.write(longToByteArray(oldPos));
					
					newObb.seek(oldPos);
					
					if (TocList_Write.get(i).bNewFile) {				
						dumpMessage("will open new file, path=" + filePath + "/" + obbVersion + "/" + TocList_Write.get(i).fileName);
						
						// New data is read whole into memory from filePath/obbVersion/fileName.
						// The file's actual length is copied, not fileSize.
						RandomAccessFile tmpFile = new RandomAccessFile(filePath + "/" + obbVersion + "/" +TocList_Write.get(i).fileName, "rw");
						
						if ((int)tmpFile.length() != TocList_Write.get(i).fileSize) {
							dumpMessage("error:  file size is wrong.   file=" + TocList_Write.get(i).fileName);
						}
						
						byte[] b = new byte[(int)tmpFile.length()];
											
						tmpFile.readFully(b);
						
						newObb.write(b);
						
						tmpFile.close();
						
						dumpMessage("CreateNewObb   writeFileData  newFile  fileName=" + TocList_Write.get(i).fileName);
					} else {
						// Old data is copied from its old offset, using the old entry's size.
						byte[] b = new byte[TocList_Write.get(i).fileSize];
						
						dumpMessage("read old file:" + TocList_Read.get(i).fileName + "   size=" + TocList_Write.get(i).fileSize + "   offset=" + TocList_Write.get(i).fileOffset + "   old obb size=" + oldObb.length());
						
						oldObb.seek(TocList_Read.get(i).fileOffset);
						oldObb.readFully(b);
						newObb.write(b);
												
						dumpMessage("CreateNewObb   writeFileData  oldFile  fileName=" + TocList_Read.get(i).fileName);
					}
					
					dumpMessage("CreateNewObb   writeFileData over, current pos=" + newObb.getFilePointer());
			}

			oldObb.close();
			newObb.close();
			
			dumpMessage("CreateNewObb   writeFileData  finish");
			
			File tmpFile = new File(path + "/" + newName + ".tmp");
			
			if (tmpFile.exists() && tmpFile.isFile()) {
				dumpMessage("CreateNewObb  new obb size=" + tmpFile.length());
				tmpFile.renameTo(new File(path + "/" + newName));
			}
				
			// Deletes every file under path not named newName, subfolders included, so the old obb
			// and the version folder go too.
			emptyFolder(path, newName);//清空换下来的文件
			
			fireEvent("event=EVT_WriteNewObbComplete\r\n");
		} catch(IOException e) {
			fireEvent("event=EVT_CreatNewObbFailed\r\nerror=" + e + "\r\n");
		}		
	}
	   
	/**
	 * Deletes recursively. A file named exceptFile survives at any depth, and its folder then
	 * fails to delete. Folder names are not matched. A path that is neither file nor folder counts
	 * as success.
	 */
	public boolean deleteFile(File file, String exceptFile) {
		boolean bRet = false;
			
		if (file.isFile() && !file.getName().equals(exceptFile)) { 
	        dumpMessage("deleteFile " + file.getAbsolutePath());
			boolean isDeleted = file.delete();
            if(!isDeleted) {
                dumpMessage("fail to delete file " + file.getAbsolutePath()); 
                bRet = false;               
            } else {
            	bRet = true;
            }
		}
		else if (file.isDirectory()) { 
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                return file.delete();
            }
            for (int i = 0; i < childFiles.length; i++) {
                deleteFile(childFiles[i], exceptFile);
            }
            boolean isDeleted = file.delete();
            
            if(!isDeleted) {
                dumpMessage("fail to deleteFolder:" + file.getAbsolutePath());
                bRet = false;
            }
            else {
            	bRet = true;
            }
        }
		else {
			bRet = true;
		}
		
		return bRet;
    }
	  
	/**
	 * Deletes the children of path but keeps path itself, and stops at the first failure. Returns
	 * true when path cannot be listed.
	 */
	public boolean emptyFolder(String path, String exceptFile) {
        File file = new File(path);
        File[] childFiles = file.listFiles();
        
        boolean bRet = true;
        
        if (childFiles != null) {
	        for (int i = 0; i < childFiles.length; i++) {
	        	bRet = deleteFile(childFiles[i], exceptFile);
	        	
	        	if(bRet == false) {
	        		break;
	        	}
	        }
        }
        
        return bRet;
	}
}
