package com.downloader;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the game platform server that GameVersionChecker talks to (not rebuilt here).
 * It reads packet 801 (body nibble-swapped by GamePacket.codecPack) and answers packet 802
 * (cmd 2054) in the layout GameVersionChecker.onRecvPack reads: result, base url, obb version,
 * package index and max, then name, url and size of each file in the folder it is given.
 * Run: GamePlatformServer port folder baseUrl obbVersion (binds 127.0.0.1).
 */
public class GamePlatformServer implements Runnable
{
	ServerSocket mServer;
	File mFolder;
	String mBaseUrl;
	int mObbVersion;

	public GamePlatformServer(int port, File folder, String baseUrl, int obbVersion) throws IOException
	{
		mServer = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		mFolder = folder;
		mBaseUrl = baseUrl;
		mObbVersion = obbVersion;
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
	}

	public int getPort()
	{
		return mServer.getLocalPort();
	}

	public void close() throws IOException
	{
		mServer.close();
	}

	public void run()
	{
		while (!mServer.isClosed())
		{
			try (Socket s = mServer.accept())
			{
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] head = new byte[4];
				in.readFully(head);
				byte[] rest = new byte[(head[2] & 0xFF) + ((head[3] & 0xFF) << 8) + 4];
				in.readFully(rest);
				ByteBufferEx raw = new ByteBufferEx(head.length + rest.length);
				raw.write(head);
				raw.write(rest);
				GamePacket p801 = new GamePacket(GamePacket.codecPack(raw));
				System.out.println("801: cmd=" + p801.getCmdId() + " channelId=" + p801.readInt() + " apkVersion="
						+ p801.readInt() + " obbVersion=" + p801.readInt() + " obbSize=" + p801.readInt());
				s.getOutputStream().write(pack802().getData());
			}
			catch (Exception e)
			{
				System.out.println("game platform stand-in: " + e);
			}
		}
	}

	ByteBufferEx pack802()
	{
		File[] files = mFolder.listFiles();
		java.util.Arrays.sort(files);
		ByteBufferEx body = new ByteBufferEx(256);
		body.write((char) 0);
		writeString(body, mBaseUrl);
		body.write(mObbVersion);
		body.write((char) 1);
		body.write((char) 1);
		body.write(files.length);
		for (File f : files)
		{
			writeString(body, f.getName());
			writeString(body, mBaseUrl + "/" + f.getName());
			body.write((int) f.length());
		}
		ByteBufferEx box = new ByteBufferEx(body.getActualDataLength() + 8);
		box.write((short) 2054);
		box.write((short) body.getActualDataLength());
		box.write('\r');
		box.write('\r');
		box.write(body.getData());
		box.write('\r');
		box.write('\r');
		return box;
	}

	static void writeString(ByteBufferEx box, String s)
	{
		byte[] b = s.getBytes();
		box.write((short) b.length);
		box.write(b);
	}

	public static void main(String[] args) throws Exception
	{
		GamePlatformServer server = new GamePlatformServer(Integer.parseInt(args[0]), new File(args[1]), args[2],
				Integer.parseInt(args[3]));
		System.out.println("game platform stand-in on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}
}
