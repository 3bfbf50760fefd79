package com.downloader;

import android.os.Bundle;
import android.util.Log;

import com.solmeNix.obbEventSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadWorker extends obbEventSource implements Runnable
{
	//worker downloaded file size
	long					mDownloadBytes	= 0l;

	Bundle					mBundle;

	long					mGamePlatformObbSize;

	String					mLocalObbFileName;

	String					mUrl;

	int						mWorkerIndex	= -1;

	long					mRangeMin		= 0l;

	long					mRangeMax		= 0;

	int						mObbVersion		= 0;

	int						mFileVersionUnmatch = -1;											//0->版本一致, 1->版本不一致

	boolean					mDownloading	= false;

	public GamePackageDownloaderEx	mGamePackageDownloader	= null;

	/**
	 * The download fields are filled only by setBundle, which must be called before run.
	 */
	public DownloadWorker(GamePackageDownloaderEx downloader, Bundle bundle, obbEventSourceCB cb)
	{
		mGamePackageDownloader = downloader;
		mCB = cb;
	}

	public void setBundle(Bundle bundle)
	{
		mBundle = bundle;
		// obbSize is the expected total size of the remote file, compared later with the size the
		// server reports.
		mGamePlatformObbSize = mBundle.getLong("obbSize");
		mUrl = mBundle.getString("url");
		mWorkerIndex = mBundle.getInt("index");
		mRangeMin = mBundle.getLong("rangeMin");
		mRangeMax = mBundle.getLong("rangeMax");
		mLocalObbFileName = mBundle.getString("localObbFileName");
		mObbVersion = mBundle.getInt("ObbVersion");

		Log.w(TAG, String.format("DownloadWorker[%d] file=[%s]", mWorkerIndex, mLocalObbFileName));
	}

	public String getDestFolder()
	{
		return mGamePackageDownloader.getDestFolder();
	}

	@Override
	public void run()
	{
		fireEvent(String.format("event=EVT_WorkerRun\r\nindex=%d\r\n", mWorkerIndex));

		int ret = startDownload();

		setDownloadingFlag(false);
		fireEvent(String.format("event=EVT_WorkerExit\r\nret=%d\r\n", ret));
	}

	public long getDownloadBytes()
	{
		// -1 tells callers the remote file size did not match obbSize.
		if (mFileVersionUnmatch == 1)
			return -1l;

		return mDownloadBytes;
	}

	public boolean isDownloading()
	{
		return mDownloading;
	}

	/**
	 * Returns 0 when the slice is complete and -1 otherwise, including after an IOException.
	 */
	int onStartDownloadFile(String remotePath, String localPath)
	{
		int ret = -1;

		try
		{
			//write to file
			File file = new File(localPath);
			String destParentPath = FileTool.getParentPath(localPath);

			File folderFiles = new File(destParentPath);
			folderFiles.mkdirs();

			//如果write文件不存在，fos.length()会等于0
			RandomAccessFile fos = new RandomAccessFile(file, "rws");

			// The local file holds only this worker's slice, so its length is the bytes already
			// fetched.
			long startPosition = fos.length();
			dumpMessage("fos len=" + startPosition);

			//seek to last position
			fos.seek(startPosition);

			//last downloaded has finished
			long fileMaxBytes = mRangeMax + 1 - mRangeMin;
			if (startPosition == fileMaxBytes)
			{
				dumpMessage("last time has finish download,direct return");

				mDownloadBytes = startPosition;
				fos.close();
				ret = 0;
			}
			else if (startPosition > fileMaxBytes)
			{
				dumpMessage("delete obsolete files and redownload");

				fireEvent(String.format("event=EVT_DeleteObsoleteFile\r\nworkerIndex=%d\r\n", mWorkerIndex));

				fos.close();
				file.delete();

				ret = -1;
			}
			else
			{
				mDownloadBytes = startPosition;
				fireEvent("event=EVT_DownloadStatusChange\r\ndownloading=1\r\n");

				// With rangeMin=100, rangeMax=199 and 40 bytes on disk: fileMaxBytes=100, Range
				// "bytes=140-199", maxWriteBytes=60.
				long maxWriteBytes = fileMaxBytes - startPosition;

				//get inputstream
				URL url = new URL(remotePath);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(5000);
				con.setReadTimeout(5000);

				//重新计算BytesRange的header,从上次中断处继续下载
				String range = "bytes=" + (mRangeMin + startPosition) + "-" + mRangeMax;

				con.setRequestProperty("Range", range);

				dumpMessage("worker[" + mWorkerIndex + "].Range=" + range + ",download bytes="
						+ (mRangeMax + 1 - mRangeMin));

				int contentLength = con.getContentLength();

				String contentRange = con.getHeaderField("Content-Range");
				int remoteFileSize = 0;
				// Without Content-Range, the body length stands in for the total size.
				if (contentRange == null)
					remoteFileSize = contentLength;
				else
				{
					remoteFileSize = parseContentRange(contentRange);// 从Content-Range中取远程文件总大小
				}

				Log.w(TAG, "worker[" + mWorkerIndex + "].ContengLength=" + contentLength);

				// Both sizes must be positive; an unknown length or a failed parse gives -1.
				if ((contentLength > 0) && (remoteFileSize > 0))
				{
					//bundle obbSize equals with cdn obbSize
					if (remoteFileSize == mGamePlatformObbSize)
					{
						dumpMessage("cdn obbSize is matched with game platform");

						mFileVersionUnmatch = 0;

						if (startPosition != 0)
						{
							String msg = String.format(
									"event=EVT_ResumeDownload\r\nstartPosition=%d\r\nrangeMin=%d\r\nrangeMax=%d\r\n",
									startPosition, mRangeMin, mRangeMax);
							fireEvent(msg);
						}

						//open bufferedInputStream
						BufferedInputStream bis = new BufferedInputStream(con.getInputStream());

						byte[] buf = new byte[16 * 1024];
						int len = 0;
						long writeBytes = 0;

						//reach file end or external cancel
						while (!mCancel)
						{
							len = bis.read(buf, 0, buf.length);
							if (len <= -1)
							{
								Log.w(TAG, "bis.read len=" + len + ",skip read");
							}
							else
							{
								//setDownloadingStatus
								if (len == 0)
								{
									continue;
								}
								else
								{
									setDownloadingFlag(true);
								}

								//last download chunk
								if (len + writeBytes > maxWriteBytes)
								{
									// The result is smaller than len, so the cast cannot overflow.
									len = (int) (maxWriteBytes - writeBytes);
								}

								fos.write(buf, 0, len);

								mDownloadBytes += len;
								writeBytes += len;

								// Keep reading until the slice is full.
								if (writeBytes < maxWriteBytes)
								{
									continue;
								}

								dumpMessage("worker[" + mWorkerIndex + "] finish download");
							}

							//release inputStream
							bis.close();

							dumpMessage("worker[" + mWorkerIndex + "] fos.length()=" + fos.length());

							fos.close();
							return 0;
						}

						//external cancel
						bis.close();
						fos.close();
						return -1;
					}
					else
					{
						mFileVersionUnmatch = 1;

						String msg = String.format(
								"event=EVT_FileVersionUnmatch\r\nobbSize=%d\r\nremoteFileSize=%d\r\nremoteUrl=%s\r\n",
								mGamePlatformObbSize, remoteFileSize, remotePath);
						fireEvent(msg);

						fos.close();
						ret = -1;
					}
				}
				else
				{
					fos.close();
					ret = -1;
				}
			}

		}
		catch (IOException e)
		{
			Log.w(TAG, "catch e=" + e.toString());
			fireEvent("event=EVT_IOException\r\ndesc=maybe no space\r\n");
			e.printStackTrace();
		}

		return ret;
	}

	int startDownload()
	{
		String localFullPath;
		int downloadTryTimes = 0;
		int ret = 0;

		// 下载失败时在未取消的情况下不断重试
		while (!mCancel)
		{
			try
			{
				localFullPath = getDestFolder();

				if (localFullPath.trim().toLowerCase().endsWith("/"))
				{
					// The layout is destFolder/ObbVersion/fileName, with exactly one slash after
					// the folder.
					localFullPath += (mObbVersion + "/" + mLocalObbFileName);
				}
				else
				{
					localFullPath += ("/" + mObbVersion + "/" + mLocalObbFileName);
				}

				ret = onStartDownloadFile(mUrl, localFullPath);
				if (ret != 0)
				{
					if (mCancel)
					{
						break;
					}

					setDownloadingFlag(false);

					downloadTryTimes += 1;
					String msg = String.format(
							"event=EVT_SuspendDownload\r\nremotePath=%s\r\ndownloadTryTimes=%d\r\nworkerIndex=%d\r\n",
							mUrl, downloadTryTimes, mWorkerIndex);
					fireEvent(msg);

					try
					{
						// This waits 3 s before the next attempt; the loop ends only on success or
						// cancel.
						Thread.sleep(3000);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					return 0;
				}
			}
			catch (Exception e)
			{
				// An exception here retries at once, without the pause.
				dumpMessage("try catch,e=" + e.toString());
			}
		}

		return -1;
	}

	//content-range: bytes 3-4/17171744
	// 取'/'之后的远程文件总大小
	int parseContentRange(String contentRange)
	{
		int ret = -1;

		Log.w(TAG, "worker[" + mWorkerIndex + "].ContentRange=[" + contentRange + "]");

		if (contentRange == null)
			return ret;

		try
		{
			int pos = contentRange.indexOf('/');
			if (pos != -1)
			{
				// "bytes 3-4/17171744" gives 17171744; "*" or a total above Integer.MAX_VALUE
				// fails to parse and leaves -1.
				String bytes = contentRange.substring(pos + 1, contentRange.length());
				ret = Integer.parseInt(bytes);
			}
		}
		catch (Exception e)
		{
			Log.w(TAG, e.toString());
			e.printStackTrace();
		}

		return ret;
	}

	void setDownloadingFlag(boolean value)
	{
		// The event fires only when the flag actually changes.
		if (value != mDownloading)
		{
			mDownloading = value;
			fireEvent(String.format("event=EVT_DownloadStatusChange\r\ndownloading=%d\r\n", (mDownloading) ? 1 : 0));
		}
	}

	public int getWorkerIndex()
	{
		return mWorkerIndex;
	}

}
