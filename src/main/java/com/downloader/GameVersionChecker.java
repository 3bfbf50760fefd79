/*
 * Asks a game server for the client's version status and reports every step as a key=value event
 * string through fireEvent. run keeps trying until a reply is handled or cancel is called. Each
 * pass checks the network, opens a TCP socket to the bundle's server and port, sends an 801
 * request and reads 802 replies. Received bytes build up in recvPackage. HasAvailByteData cuts one
 * framed packet into newCommand and trims the buffer. parsePack802 then wraps that packet in a
 * GamePacket for onRecvPack, which sets the flags that end both loops.
 */
package com.downloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.solmeNix.obbEventSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class GameVersionChecker extends obbEventSource implements Runnable {
	static String TAG = "Bear/GameVersionChecker";
	Context mContext;
	Bundle mBundle;
	Socket mSock;

	/**
	 * Last complete packet found by HasAvailByteData: the four bytes before the opening CR CR,
	 * through the closing CR CR.
	 */
	byte newCommand[];
	/**
	 * Bytes received but not yet parsed. Being a field, leftovers survive across reads and across
	 * connection attempts.
	 */
	byte recvPackage[];
	/**
	 * Set when a reply's packageIndex equals packageIndexMax. It stops both the parse loop and the
	 * receive loop.
	 */
	boolean bDownloadFinish = false;
	/**
	 * Set once a 2054 reply has been handled. It ends the outer retry loop in run.
	 */
	boolean mDone = false;
	/**
	 * Holds -1, 1, 2 or 3 as written by JavaGetNetworkStatus. Only values above zero let run
	 * attempt a connection.
	 */
	int currentNetworkState = 0;
	
	public GameVersionChecker(Bundle bundle, Context context){
		mBundle = bundle;
		mContext = context;
	}

	@Override
	public void cancel() {
		// Closing the socket from another thread makes a blocked connect or read throw. Clearing
		// mSock also ends the receive loop.
		super.cancel();
		try {
			if (mSock != null) {
				mSock.close();
				mSock = null;
			}
		} catch (Exception e) {
			Log.w(TAG, e.toString());
		}
	}

	@Override
	public void run() {
		// Retries every two seconds. The port is parsed outside the try block, so a missing or
		// non-numeric port string throws out of run.
		while (!mDone && !mCancel) {
			String server = mBundle.getString("server");
			int port = Integer.parseInt(mBundle.getString("port"), 10);
			JavaGetNetworkStatus();
			if (currentNetworkState > 0)
			{
				try {
					// The finally block closes the socket but never nulls it. This event therefore
					// fires only on the first pass, or after cancel.
					if( mSock == null )
					{
						fireEvent("event=EVT_ConnectingGamePlatform\r\n");
					}
					SocketAddress sa = new InetSocketAddress(server, port);
					mSock = new Socket();
					// Fails if the connection is not made within 3000 ms. The exception lands in
					// the catch below.
					mSock.connect(sa, 3000);
					Log.w(TAG, "connect ok");
					fireEvent("event=EVT_ConnectGamePlatformSuccess\r\n");
					// Throwing here routes a send failure into the same fail event as a connect
					// failure, carrying server and port.
					if (sendPack801() != 0)
						throw new IOException("sendPack801 failed");
					fireEvent("event=EVT_sendPack801Success\r\n");
					// Its return value is ignored. It catches its own exceptions, so the success
					// event follows whenever it returns.
					recvPack802();
					fireEvent("event=EVT_recvPack802Success\r\n");
				} catch (Exception e) {
					Log.w(TAG, e.toString());
					fireEvent(String
							.format("event=EVT_ConnectGamePlatformFail\r\nerror=%s\r\nserver=%s\r\nport=%d\r\n",
									e.toString(), server, port));
				} finally {
					try {
						if (mSock != null)
							mSock.close();
					} catch (Exception e) {
						Log.w(TAG, e.toString());
					}
				}

			} else {
				fireEvent("event=EVT_sendPack801NoNetwork\r\n");
			}
			try {
				Thread.sleep(2000);
			} catch (Exception e) {

			}
		}
		return;
	}

	/**
	 * 设置 currentNetworkState：-1、未知网络; 1、wifi; 2、非cmnet的其它apn; 3、cmnet
	 */
	public void JavaGetNetworkStatus()
	{
		// Stays -1 when there is no connectivity service, no active network, or a type other than
		// mobile or wifi.
		int returnvalue = -1;
		if(mContext == null)
		{
			currentNetworkState = -1;
		}
		else{
			ConnectivityManager conMan = (ConnectivityManager)
					mContext
		                .getSystemService(Context.CONNECTIVITY_SERVICE);
		    
			if (conMan != null) 
			{
				NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		      
				if (netInfo != null) 
				{
					int netType = netInfo.getType();
		
					if (netType == ConnectivityManager.TYPE_MOBILE) 
					{
						String apn = netInfo.getExtraInfo();
						// A null APN string does not match here, so it counts as 2.
						if ("cmnet".equalsIgnoreCase(apn)) {
							returnvalue = 3;
						} else {
							returnvalue = 2;
						}
					} 
					else if (netType == ConnectivityManager.TYPE_WIFI)
					{
						returnvalue = 1;
					}
				}
			}
		    currentNetworkState = returnvalue;
		}
	}
	
	/**
	 * Returns 0 only if codecPack gave a buffer and the socket write did not throw, and -1
	 * otherwise. The body is a short 2053, a short 16, CR CR, four ints, then CR CR. The 16 equals
	 * the four ints' size in bytes, which is the length HasAvailByteData reads before the CR CR.
	 */
	int sendPack801() {
		int ret = -1;//发送结果
		ByteBufferEx box = new ByteBufferEx(100);
		box.write((short) 2053);
		box.write((short) 16);
		box.write('\r');
		box.write('\r');

		// 接入渠道号
		int channelId = Integer.parseInt(mBundle.getString("channelId"),10);
		// 客户端apk主包版本号
		int apkVersion = mBundle.getInt("apkVersion");
		// 客户端obb包版本号
		int obbVersion = mBundle.getInt("obbVersion");
		// 客户端obb包资源大小(Byte)
		int obbSize = mBundle.getInt("obbSize");

		box.write(channelId);
		box.write(apkVersion);
		box.write(obbVersion);
		box.write(obbSize);
		box.write('\r');
		box.write('\r');
		// 2 + 2 + 2 + 16 + 2 = 24 bytes, the full framed body.
		assert (box.getActualDataLength() == 24);

		ByteBufferEx outbox = GamePacket.codecPack(box);

		if (outbox != null) {
			byte[] data = outbox.getData();
			try {
				OutputStream os = mSock.getOutputStream();
				os.write(data);
				ret = 0;
			} catch (Exception e) {
				Log.w(TAG, e.toString());
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Each read takes up to 1024 bytes. A positive count is appended and parsed, and end of stream
	 * ends the loop with a finish event. A zero count is retried every 3 seconds. After more than
	 * 10 zero reads, about 30 s, it resends 801 and receives again recursively before stopping.
	 */
	int recvPack802() {
		int ret = -1;
		int checkTime = 0;
		while (mSock != null) {
			try {
				InputStream is = mSock.getInputStream();
				byte[] buf = new byte[1024];
				int bytes = is.read(buf);
				dumpMessage("recvPack802    len=" + bytes);
				if (bytes > 0) {
					byte[] newBuf = new byte[bytes];
					System.arraycopy(buf, 0, newBuf, 0, bytes);
					if (recvPackage == null)
						recvPackage = new byte[0];
					recvPackage = addBytes(recvPackage, newBuf);
					// One read can hold several packets: each complete one is parsed.
					while (!bDownloadFinish && parsePack802() > 0) {
					}
					if (bDownloadFinish == true) {
						fireEvent("event=EVT_DownloadListFinish");
						break;
					}
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						Log.w(TAG, "recvPack802  catch  e=" + e.toString());
					}
					continue;
				} else if (bytes < 0) {
					fireEvent("event=EVT_DownloadListFinish");
					break;
				} else {
					++checkTime;
					if (checkTime > 10) {
						fireEvent("event=EVT_RecvPack802Failed");
						sendPack801();
						fireEvent("event=EVT_sendPack801Success\r\n");
						recvPack802();
						break;
					}
					fireEvent("event=EVT_RecvPack802Timeout");
					try {
						Thread.sleep(3 * 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					continue;
				}
			} catch (Exception e) {
				Log.w(TAG, e.toString());
				e.printStackTrace();
				break;
			}
		}
		if (mSock == null) {
			dumpMessage("recvPack802    mSock is null");
			ret = -1;
		}
		return ret;
	}

	/**
	 * Returns 1 whenever a framed packet was cut out, even if building or handling the GamePacket
	 * throws, since that is caught here. Otherwise it returns -1 and logs the buffer as unsigned
	 * decimal bytes.
	 */
	int parsePack802() {
		int result = -1;
		boolean ok = HasAvailByteData(recvPackage);
		dumpMessage("recv game packet,valid=" + ok);
		if (ok) {
			result = 1;
			dumpMessage("parsePack802   #1   length=" + newCommand.length);
			ByteBufferEx box = new ByteBufferEx(newCommand.length);
			box.write(newCommand);
			dumpMessage("parsePack802   #2");
			byte[] recvData = box.getData();
			dumpMessage("parsePack802   #3");

			try {
				ByteBufferEx inbox = new ByteBufferEx(recvData.length);
				inbox.write(recvData);
				dumpMessage("parsePack802   #4");
				GamePacket pack = new GamePacket(inbox);
				onRecvPack(pack);
				dumpMessage("parsePack802   #5");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			String msg = "";
			for (int i = 0; i < recvPackage.length; i++) {
				msg += " " + (recvPackage[i] & 0xff);
			}
			dumpMessage("msg=" + msg);
		}
		return result;
	}

	/**
	 * Scans for the first CR CR at index 4 or later that has a matching closing CR CR. Example: CR
	 * CR at i=4 with length bytes 16,0 gives len 16 and packageEnd 22. The buffer then needs bytes
	 * 22 and 23 to be CR, which makes newCommand data[0..24) and leaves bytes from 24 in
	 * recvPackage. Pairs that fail either check are skipped and the scan continues.
	 */
	boolean HasAvailByteData(byte[] data) {
		boolean valid = false;

		// Cleared first, so a failed search leaves no stale packet. recvPackage is replaced only
		// on success.
		newCommand = null;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 13) {
				if (!(i + 1 < data.length
						&& data[i + 1] == 13)) {
					continue;
				}
				int packageEnd = 0;
				if (i >= 4) {
					// 分隔符前两个字节为小端序的包体长度
					int byte1 = data[i - 2] & 0xff;
					int byte2 = data[i - 1] & 0xff;
					int len = byte1 + (byte2 << 8);
					dumpMessage("byte1=" + byte1 + "  byte2=" + byte2
							+ "   byte2<<8=" + (byte2 << 8) + "   len=" + len);
					packageEnd = i + len + 2;
				} else {
					continue;
				}
				dumpMessage("HasAvailByteData    data.length=" + data.length
						+ "   calc packageEnd=" + packageEnd);
				if (!(data.length > packageEnd + 1
						&& data[packageEnd] == 13
						&& data[packageEnd + 1] == 13)) {
					continue;
				}

				int byte1 = data[i - 2] & 0xff;
				int byte2 = data[i - 1] & 0xff;
				int len = byte1 + (byte2 << 8);
				dumpMessage("Write Command   len=" + (len + 8));
				newCommand = new byte[len + 8];
				System.arraycopy(data, i - 4, newCommand, 0, len + 8);
				if (data.length > packageEnd + 2) {
					dumpMessage("Write recvPackage   len="
							+ (data.length - packageEnd - 2));
					byte[] tempData = new byte[data.length - packageEnd - 2];
					System.arraycopy(data, packageEnd + 2, tempData, 0,
							tempData.length);
					recvPackage = tempData;
				} else
					recvPackage = new byte[0];
				valid = true;
				break;
			}
		}

		return valid;
	}

	/**
	 * Fields are read in a fixed order: three per list entry after the header. bDownloadFinish is
	 * set before the list is read. If reading throws, only a log line results: no event fires and
	 * mDone stays false.
	 */
	public void onRecvPack(GamePacket pack) {
		dumpMessage("onRecvPack  start");
		try {
			short cmdId = pack.getCmdId();
			dumpMessage("cmdId=" + cmdId);
			if (cmdId == 2054) {
				byte result = pack.readByte();
				// 基础下载地址
				String url = pack.readString();
				// obb包版本号
				int obbVersion = pack.readInt();
				// 分包序号
				int packageIndex = pack.readByte();
				// 总分包数量
				int packageIndexMax = pack.readByte();
				if (packageIndex == packageIndexMax)
					bDownloadFinish = true;
				// 资源列表个数
				int listNum = pack.readInt();
				// 资源文件列表：文件名、下载地址、文件大小

				String msg = String
						.format("event=EVT_CheckClientVersionAck\r\nresult=%d\r\nurl=%s\r\nobbVersion=%d\r\npackageIndex=%d\r\npackageIndexMax=%d\r\nlistNum=%d\r\n",
								result, url, obbVersion, packageIndex,
								packageIndexMax, listNum);
				for (int i = 0; i < listNum; i++) {
					msg += "fileName_" + i + "=" + pack.readString() + "\r\n";
					msg += "url_" + i + "=" + pack.readString() + "\r\n";
					msg += "fileSize_" + i + "=" + pack.readInt() + "\r\n";
				}
				// Set before firing, so any handled 2054 reply ends the run loop after this
				// connection.
				mDone = true;
				fireEvent(msg);
			} else {
				String msg = String.format(
						"event=EVT_UnknownPack\r\ncmdId=%d\r\n", cmdId);
				fireEvent(msg);
			}

		} catch (Exception e) {
			dumpMessage("onRecvPack  error:  e=" + e.toString());
		}

	}

	/**
	 * Returns a new array holding data1 followed by data2. Neither argument may be null.
	 */
	public static byte[] addBytes(byte[] data1, byte[] data2) {
		byte[] data3 = new byte[data1.length + data2.length];
		System.arraycopy(data1, 0, data3, 0, data1.length);
		System.arraycopy(data2, 0, data3, data1.length, data2.length);
		return data3;
	}
}
