/*
 * Splits a remote file of known size into one contiguous byte range per DownloadWorker, runs each
 * worker on its own thread, and joins the part files into one output file. run() calls download(),
 * which runs prepareDownload, then startDownload, then polls until onEvent has counted an
 * EVT_WorkerExit from every worker, and then calls combineDownloadFiles. Workers report through
 * onEvent, which turns their status into suspend and resume events or cancels the whole job.
 * Progress reaches the callback as "event=...\r\n" text through fireEvent, while the getters let a
 * caller poll bytes, percent and speed. prepareDownload keeps the last size and worker count in
 * SharedPreferences so that a repeat with equal values can resume.
 */
package com.downloader;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.solmeNix.obbEventSource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GamePackageDownloaderEx 
extends obbEventSource
implements Runnable,obbEventSource.obbEventSourceCB
{
	static String TAG = "Bear/GamePackageDownloaderEx";
	String mUrl;
	/**
	 * Expected total size in bytes. If it is zero or less, download() fails at once, and the
	 * percent getters return 0 when it is zero.
	 */
	long mGamePlatformObbSize=0;
	String mLocalObbFileName;

	String workDir;

	int targetObbVersion;


	/**
	 * Number of byte ranges, and so of workers and part files. It is fixed in the constructor
	 * because the worker list is built there.
	 */
	final int mWorkerCount;
	List<DownloadWorker> mWorkers;
	/**
	 * Set by onEvent when the running count reaches zero, and polled by download() on its own
	 * thread.
	 */
	boolean mWorkersFinish = false;
	Activity mContext;
	Bundle mBundle;
	/**
	 * Bytes copied into the joined file so far. A non-zero value is what isCombineFile reports as
	 * joining having started.
	 */
	long mCombineFileBytes = 0;
	long mLastTick = 0;
	long mLastSpeed = 0;
	long mLastDownloadBytes = 0;
	/**
	 * Set to the worker count by startDownload and lowered by one for each EVT_WorkerExit.
	 */
	int mWorkerRunningCount = 0;
	boolean mWorkerHasError = false;
	/**
	 * The first active state sends EVT_StartDownload. After that, mDownloadSuspending marks an
	 * idle state, so the next active state sends EVT_ResumeDownload.
	 */
	boolean mFirstDownloading = true;
	boolean mDownloadSuspending = false;

	/**
	 * Reads url, obbSize, newObbVersion, destFolder, fileName and workerCount from the bundle. The
	 * same object is given to every worker, and onEvent treats every event source as a
	 * DownloadWorker.
	 */
	public GamePackageDownloaderEx(Activity context,Bundle bundle,obbEventSource.obbEventSourceCB cb)
	{
		super();
		mContext = context;
		mCB = cb;
		mBundle = bundle;
		mUrl = mBundle.getString("url");
		mGamePlatformObbSize = mBundle.getLong("obbSize");

		targetObbVersion = mBundle.getInt("newObbVersion");
		workDir = mBundle.getString("destFolder");
		mLocalObbFileName = mBundle.getString("fileName");
		
		Log.w(TAG,"mUrl=["+mUrl+"]");	
		Log.w(TAG,"obbSize=["+mGamePlatformObbSize+"]");
		Log.w(TAG,"mLocalObbFileName=["+mLocalObbFileName+"]");
		int workerCount = mBundle.getInt("workerCount");
		// Bundle.getInt returns 0 for a missing key, so a missing or non-positive workerCount
		// gives 10 workers.
		if(workerCount>=1)
		{
			mWorkerCount = workerCount;
		}else{
			mWorkerCount = 10;
		}			
		Log.w(TAG,"worker count="+mWorkerCount);		
		

		mWorkers = new ArrayList<DownloadWorker>();
		for(int i=0;i<mWorkerCount;i++)
		{
			DownloadWorker worker = new DownloadWorker(this,null,this);
			mWorkers.add(worker);
		}	
	}

	public String getDestFolder()
	{
		String path;
		// An empty destFolder selects the app's getObbDir path. Any other value is used as given.
		if(!"".equals(workDir)){
			path = workDir;
		}
		else{
			path = mContext.getApplicationContext().getObbDir().getAbsolutePath();
		}		
		return path;
	}

	/**
	 * Sums the byte counts of all workers. If any worker reports a negative count, the total
	 * becomes -1; for example, 500 and -1 give -1.
	 */
	synchronized public long getDownloadBytes()
	{
		if(mWorkers!=null){
			long bytes = 0;
			for(DownloadWorker worker : mWorkers){
				bytes += worker.getDownloadBytes();
				if(worker.getDownloadBytes()<0){
					bytes = -1;
					break;
				}
			}
			return bytes;
		}
		return 0;
	}

	boolean makeFolder(String absPath)
	{
		boolean b=true;
		File file=new File(absPath);
		if(!file.exists())
		{
			// The folder counts as made when mkdirs returns false but the directory exists by
			// then.
			b=file.mkdirs() || file.isDirectory();
			if(!b)
			{
				dumpMessage("fail to mkdirs,folder=["+file+"]");
			}
		}
		return b;
	}
	void onCreateFolderError(String localFilePath)
	{
		dumpMessage("fail to create folder:"+localFilePath);
	}

	public boolean deleteFolder(String folderPath){           	
		File file=new File(folderPath);
		return deleteFile(file);
	}

	/**
	 * Deletes recursively and returns true for a path that does not exist. Failures on children
	 * are only logged, so a directory's result depends on deleting the directory itself, which
	 * fails while any child remains.
	 */
	public boolean deleteFile(File file)
	{
		boolean result = false;
		if(file.isFile())
		{
			dumpMessage("deleteFile "+file.getAbsolutePath());
			boolean b= file.delete();
			if(!b)
			{
				dumpMessage("fail to delete file "+file.getAbsolutePath());
			}else{
				result = true;
			}
		}else if(file.isDirectory()){
			File[] files=file.listFiles();
			if(files==null || files.length==0)
			{
				return file.delete();
			}
			for(int i=0;i<files.length;i++)
			{
				deleteFile(files[i]);				
			}
			boolean b= file.delete();
			if(!b)
			{
				dumpMessage("fail to deleteFolder:"+file.getAbsolutePath());
			}else{
				result = true;
			}
		}
		else{
			result = true;
		}
		return result;
	}

	public boolean emptyFolder(String folderPath){           	
		File file=new File(folderPath);
		return deleteFile(file);
	}

	/**
	 * For example, 250 of 1000 bytes gives 25.0. It may be -100/size when getDownloadBytes returns
	 * -1.
	 */
	public float getPercent()
	{
		long totalBytes = mGamePlatformObbSize;
		if(totalBytes==0){
			return 0.00f;
		}
		return (float)(100.0*getDownloadBytes()/totalBytes);
	}
	public int getDownloadedSize()
	{
		if(mGamePlatformObbSize==0)
			return 0;
		return (int)getDownloadBytes();
	}
	/**
	 * prepareDownload compares this value and the worker count with the current job to decide
	 * whether part files may be resumed. commit writes them synchronously.
	 */
	void setObbSizeCache(long size)
	{
		SharedPreferences preferences = mContext.getSharedPreferences("downloader",mContext.MODE_PRIVATE);  
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("obbSizeCache", size);  
		editor.commit();
	}
	long getObbSizeCache()
	{
		SharedPreferences preferences = mContext.getSharedPreferences("downloader",mContext.MODE_PRIVATE);  
		if(preferences!=null){
			return preferences.getLong("obbSizeCache",0);
		}else{
			return 0;
		}
	}
	long getWorkerCountCache()
	{
		SharedPreferences preferences = mContext.getSharedPreferences("downloader",mContext.MODE_PRIVATE); 
		if(preferences!=null){
			return preferences.getLong("workerCount",0);
		}else{
			return 0;
		}
	}
	void setWorkerCountCache(long size)
	{
		SharedPreferences preferences = mContext.getSharedPreferences("downloader",mContext.MODE_PRIVATE);  
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("workerCount", size);  
		editor.commit();
	}
	/**
	 * The base cancel comes first because download() polls mCancel to stop waiting. Each worker is
	 * then cancelled in turn.
	 */
	public synchronized void cancel()
	{
		super.cancel();

		for(DownloadWorker worker:mWorkers)
		{
			worker.cancel();
		}
	}
	/**
	 * Blocks until the download finishes, so it belongs on its own thread. A result of 0 maps to
	 * EVT_DownloadSuccess and any other value to EVT_DownloadFail.
	 */
	public void run()
	{
		Log.w(TAG,"GamePackageDownloaderEx.begin");
		int ret = download();
		String strMsg;
		if(ret==0){
			strMsg = "event=EVT_DownloadSuccess\r\n";			
		}else{
			strMsg = "event=EVT_DownloadFail\r\n";
		}		

		this.fireEvent(strMsg);
		Log.w(TAG,"GamePackageDownloaderEx.end");
	}
	int download()
	{
		int ret=-1;
		// The size must be positive because startDownload divides it into worker ranges.
		if(mGamePlatformObbSize<=0){
			Log.w(TAG,"invalid mGamePlatformObbSize="+mGamePlatformObbSize);
			return ret;
		}
		try{
			ret=prepareDownload();			
			if(ret==0){
				ret=startDownload();
				
				// Polls every 100 ms until onEvent sees the last worker exit or the download is
				// cancelled. Files are joined only if no worker reported an error; a worker error
				// or a cancel fails the download.
				while(mCancel==false){
					if(mWorkersFinish){
						if(!mWorkerHasError){
							ret = combineDownloadFiles();
						}else{
							ret = -1;
						}
						break;
					}
					try{
						Thread.sleep(100);
					}catch(Exception e){}
				}
				// Even after the loop breaks on completion, a cancel seen here turns the result
				// into failure.
				if(mCancel){
					ret = -1;
				}
			}
		}
		catch(Exception e){
			Log.w(TAG,e.toString());
			e.printStackTrace();
		}
		return ret;
	}
	public boolean isCombineFile()
	{
		return mCombineFileBytes!=0;
	}
	public float getCombineFilePercent()
	{
		long totalBytes = mGamePlatformObbSize;
		if(totalBytes==0){
			return 0.00f;
		}
		return (float)(100.0*mCombineFileBytes/totalBytes);
	}
	int prepareDownload()
	{
		int ret = -1;
		try{
			boolean forceRedownload = mBundle.getBoolean("forceRedownload",false);
			dumpMessage("prepareDownload  start");
			
			// Resume is possible only when both cached values match and forceRedownload is false.
			// In that case no folder is cleared or created.
			if(getWorkerCountCache()==mWorkerCount&&getObbSizeCache()==mGamePlatformObbSize && forceRedownload == false){
				dumpMessage("obb file and worker count are the same as last download,can resume download");
			}else{
				String destPath = this.getDestFolder();
				File fPath = new File(destPath);

				File subFile[] = fPath.listFiles();
				if(subFile!=null){
					for(int i = 0; i < subFile.length; i++){
						if(subFile[i].isDirectory()){
							dumpMessage("check folder:"+subFile[i].getName()+"   targetObbVersion="+targetObbVersion);
							// A folder is kept when its name contains the version as a substring.
							// With version 12, "12" and "112" are kept and "11" is deleted.
							int idx = subFile[i].getName().indexOf(""+targetObbVersion);
							if(idx==-1)
							{				
								File tmpFolder = new File(subFile[i].getAbsolutePath());
								boolean b = deleteFile(tmpFolder);
								if(b){
									dumpMessage("clear folder success:"+subFile[i].getName());
								}else{
									// A folder that cannot be removed is reported as a need for
									// storage access, and preparation stops.
									this.fireEvent("event=EVT_NeedAccessSdAuth\r\n");
									return -1;
								}
							}									
						}
					}
				}
				String newPath;
				// Builds destFolder/version. The version folder is also where combineDownloadFiles
				// reads the part files and writes the result.
				if(destPath.trim().toLowerCase().endsWith("/")){
					newPath = destPath+targetObbVersion;
				}else{
					newPath = destPath+"/"+targetObbVersion;
				}				
				File fNewPath = new File(newPath);
				if (!fNewPath.exists()){  	
					if (fNewPath.mkdirs()){
						dumpMessage("create new folder for download success:"+newPath);
					}else{
						dumpMessage("create new folder for download failed:"+newPath);
						this.fireEvent("event=EVT_NeedAccessSdAuth\r\n");
						return -1;	
					}
				}
			}	
			
			dumpMessage("prepareDownload   boolean canAccessSD=false");
			//check can access sd
			boolean canAccessSD;
			try{
				// The probe sits beside the destination, not inside it; "/a/obb" becomes
				// "/a/obb.test". Write access is judged by whether mkdirs left it in place.
				String testPath =this.getDestFolder()+".test";
				dumpMessage("testPath="+testPath);
				File fPathTest = new File(testPath);
				
				fPathTest.mkdirs();
				dumpMessage("testPath="+testPath+"#2");
				fPathTest = new File(testPath);
				dumpMessage("testPath="+testPath+"#3");
				canAccessSD = fPathTest.exists();		
				dumpMessage("testPath="+testPath+"#4");
				deleteFolder(testPath);
				dumpMessage("testPath="+testPath+"#5");
			}catch(Exception e){
				canAccessSD = false;
				Log.w(TAG,"catch,e="+e.toString());
			}
			dumpMessage("prepareDownload   canAccessSD="+canAccessSD);
			if(!canAccessSD){
				this.fireEvent("event=EVT_NeedAccessSdAuth\r\n");
				// Cancelling here also cancels the workers before any of them has started.
				this.cancel();
				return -1;
			}
			dumpMessage("prepareDownload   boolean canAccessSD=false");

			// The cache is written only after the access check passes, so a failed preparation
			// never enables a later resume.
			setObbSizeCache(mGamePlatformObbSize);
			setWorkerCountCache(mWorkerCount);
			ret=0;
		}catch(Exception e){
			Log.w(TAG,e.toString());
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Gives worker n the range n*block to n*block+block-1, and the last worker also takes the
	 * remainder. For 1003 bytes and 10 workers, block is 100, worker 0 gets 0..99 and worker 9
	 * gets 900..1002. Each worker writes fileName.n and starts on a new thread.
	 */
	synchronized int startDownload()
	{
		long blockSize = mGamePlatformObbSize/mWorkerCount;
		long remainSize = mGamePlatformObbSize%mWorkerCount;	
		int totalDownloadSize = 0;

		mWorkerRunningCount = mWorkerCount;		
		int n = -1;
		for(DownloadWorker worker:mWorkers)
		{			
			n++;			

			long rangeMin = n*blockSize;
			long rangeMax = rangeMin+blockSize-1;
			if((n==mWorkerCount-1)){
				rangeMax += remainSize;
			}
			Bundle b = new Bundle();
			totalDownloadSize += rangeMax-rangeMin+1;
			b.putLong("obbSize", mGamePlatformObbSize);
			b.putInt("index", n);
			b.putLong("rangeMin", rangeMin);
			b.putLong("rangeMax",rangeMax);
			b.putString("url", mUrl);	
			b.putString("localObbFileName", mLocalObbFileName+"."+n);	
			b.putInt("ObbVersion",targetObbVersion);
			worker.setBundle(b);
			new Thread(worker).start();
		}
		// A mismatch here is only logged, and the method still returns 0.
		if(totalDownloadSize==mGamePlatformObbSize){
			Log.w(TAG,"calc download bytes ok");
		}else{
			Log.w(TAG,"calc download bytes error");			
		}
		return 0;
	}
	int combineDownloadFiles()
	{
		this.fireEvent("event=EVT_CombineFile\r\n");
		int ret;
		try
		{
			String localFullPath = getDestFolder();
			if(localFullPath.trim().toLowerCase().endsWith("/")){
				// The output is destFolder/version/fileName, and the parts are that path plus
				// ".index".
				localFullPath=localFullPath+targetObbVersion+"/"+mLocalObbFileName;
			}else{
				localFullPath=localFullPath+"/"+targetObbVersion+"/"+mLocalObbFileName;
			}

			// Removes any earlier output, so the parts are written into a fresh file.
			deleteFile(new File(localFullPath));
			try(FileOutputStream output=new FileOutputStream(localFullPath);
				BufferedOutputStream outBuff=new BufferedOutputStream(output))
			{
				byte b[]=new byte[0x4000];// 0x1000*4
				// Parts are appended in index order 0..count-1, which restores the byte order of
				// the ranges set in startDownload.
				for(int i=0;i<mWorkerCount;i++)
				{
					String sourceFilePath = localFullPath+"."+i;
					try(FileInputStream input=new FileInputStream(new File(sourceFilePath));        		
						BufferedInputStream inBuff=new BufferedInputStream(input))
					{
						int len;
						while((len=inBuff.read(b))!=-1) {
							outBuff.write(b, 0, len);
							mCombineFileBytes+=len;
						}            
						outBuff.flush();            			
					}
				}
			}
			

			String md5 = mBundle.getString("md5");
			// The MD5 check runs only for a 32-character hex digest and compares
			// case-insensitively. The part files are deleted only on the branch without a check.
			if(md5!=null && md5.length()==32){
				this.fireEvent("event=EVT_MD5Checking\r\n");
				//check md5
				String fileMD5 = FileMD5.getMd5(localFullPath);			
				Log.w(TAG,"md5="+fileMD5);
				if(md5.compareToIgnoreCase(fileMD5)==0)
				{
					ret = 0;
					this.fireEvent("event=EVT_MD5CheckSuccess\r\n");
				}
				else{
					ret = -1;
					this.fireEvent("event=EVT_MD5CheckFail\r\n");
				}
			}else{
				//clear
				for(int i=0;i<mWorkerCount;i++)
				{
					String sourceFilePath = localFullPath+"."+i;
					deleteFile(new File(sourceFilePath));
				}
				ret = 0;
			}			
		}
		catch(IOException e)
		{
			// Any IOException while joining, such as a full disk, is reported with this
			// description.
			this.fireEvent("event=EVT_IOException\r\ndesc=maybe no space\r\n");
			ret=-1;
			Log.w(TAG,e.toString());
			e.printStackTrace();
		}
		catch (Exception e) {
			ret=-1;
			Log.w(TAG,e.toString());
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The first call records a baseline and returns the last speed, 0 at first. The speed is
	 * recomputed only once more than 3000 ms have passed. For example, 600000 new bytes over 4000
	 * ms gives 150000 bytes per second.
	 */
	public long getSpeed()
	{
		if(mLastTick==0){
			mLastTick =  System.currentTimeMillis();
			mLastDownloadBytes = getDownloadBytes();
		}
		long tickNow = System.currentTimeMillis();
		long tick = tickNow - mLastTick;

		if(tick<=3000)
			return mLastSpeed;

		long bytes = getDownloadBytes();
		long bytesOfTick = bytes - mLastDownloadBytes;
		mLastSpeed = 1000*bytesOfTick/tick;
		mLastDownloadBytes = bytes;
		mLastTick = tickNow;
		return mLastSpeed;
	}
	boolean isWorkerDownloading()
	{
		for(DownloadWorker worker:mWorkers)
		{
			if(worker.isDownloading()){
				Log.w(TAG,"worker."+worker.getWorkerIndex()+" is downloading");
				return true;
			}

		}
		return false;
	}
	/**
	 * Runs on each worker status event and compares whether any worker is active with the stored
	 * flags. Each change from active to idle sends at most one suspend event, and a repeated idle
	 * report sends nothing.
	 */
	void checkStatus()
	{
		boolean downloading = isWorkerDownloading();
		if(downloading)
		{
			if(mFirstDownloading)
			{
				mFirstDownloading = false;
				this.fireEvent("event=EVT_StartDownload\r\n");
			}else{
				if(mDownloadSuspending)
				{
					this.fireEvent("event=EVT_ResumeDownload\r\n");
				}
			}			
			mDownloadSuspending = false;
		}else{
			if(!mDownloadSuspending)
			{
				mDownloadSuspending = true;
				// No suspend is reported once all expected bytes are in, because idle workers then
				// mean completion.
				if(getDownloadBytes()!=mGamePlatformObbSize){
					this.fireEvent("event=EVT_SuspendDownload\r\n");
				}
			}
		}
	}
	/**
	 * Parses each worker message with TextProtocol and dispatches on its event field. A version
	 * mismatch or file error is forwarded with its values and then cancels every worker. A worker
	 * exit counts down toward completion and records any non-zero ret as an error.
	 */
	public void onEvent(obbEventSource src, String msg)
	{
		DownloadWorker worker = (DownloadWorker)src;
		int workerIndex = worker.getWorkerIndex();
		// CR and LF are replaced so the message logs on one line.
		String oneLine = msg.replace('\r', '^').replace('\n', '~');
		dumpMessage("worker["+workerIndex+"] event,msg=["+oneLine+"]");
		TextProtocol tp = new TextProtocol();
		tp.parse(msg);			
		String event = tp.getString("event");

		Log.w(TAG,"event="+event);
		if(event.compareTo("EVT_DownloadStatusChange")==0 || event.compareTo("EVT_SuspendDownload")==0)
		{
			checkStatus();
		}
		else if(event.compareTo("EVT_FileVersionUnmatch")==0)
		{
			int obbSize=tp.getInt("obbSize");
			int remoteFileSize=tp.getInt("remoteFileSize");
			String remoteUrl=tp.getString("remoteUrl");
			this.fireEvent(String.format("event=EVT_FileVersionUnmatch\r\nobbSize=%d\r\nremoteFileSize=%d\r\nremoteUrl=%s\r\n",
					obbSize,remoteFileSize,remoteUrl));

			this.cancel();
		}		
		else if(event.compareTo("EVT_FileError")==0)
		{
			int startPosition=tp.getInt("startPosition");
			int rangeMax=tp.getInt("rangeMax");

			this.fireEvent(String.format("event=EVT_FileError\r\nstartPosition=%d\r\nrangeMax=%d\r\n",
					startPosition,rangeMax));

			this.cancel();
		}
		else if(event.compareTo("EVT_WorkerExit")==0)
		{
			// The last exit sets mWorkersFinish, which ends the polling loop in download(). A
			// single failed worker makes the join step be skipped.
			mWorkerRunningCount--;
			int ret = tp.getInt("ret");
			Log.w(TAG,"worker."+workerIndex+" ret="+ret);
			if(ret!=0)
			{
				mWorkerHasError = true;
				Log.w(TAG,"mWorkerHasError="+mWorkerHasError);
			}

			if(mWorkerRunningCount==0)
			{
				mWorkersFinish = true;
			}
		}
	}
}
