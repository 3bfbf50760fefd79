package com.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameVersionCheckerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Context context = RuntimeEnvironment.getApplication();
	List<String> events = new ArrayList<String>();

	@Before
	public void wifi()
	{
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	/** Runs the checker on its own thread until an event starting with {@code last} arrives. */
	String check(int port, String last) throws Exception
	{
		Bundle b = new Bundle();
		b.putString("server", "127.0.0.1");
		b.putString("port", "" + port);
		b.putString("channelId", "3");
		b.putInt("apkVersion", 1);
		b.putInt("obbVersion", 4);
		b.putInt("obbSize", 100);
		GameVersionChecker checker = new GameVersionChecker(b, context);
		checker.setCB((src, e) -> events.add(e));
		new Thread(checker).start();
		for (int i = 0; i < 2000; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			for (String e : events)
			{
				if (e.startsWith("event=" + last))
				{
					checker.cancel();
					return e;
				}
			}
			Thread.sleep(10);
		}
		checker.cancel();
		throw new AssertionError("no " + last + " in " + events);
	}

	@Test
	public void pack801IsAnsweredWithTheFolderList() throws Exception
	{
		File folder = tmp.newFolder();
		Files.write(new File(folder, "a.bin").toPath(), new byte[5]);
		Files.write(new File(folder, "b.bin").toPath(), new byte[7]);
		GamePlatformServer server = new GamePlatformServer(0, folder, "http://127.0.0.1/obb", 5);
		String ack = check(server.getPort(), "EVT_CheckClientVersionAck");
		server.close();
		assertTrue(events.contains("event=EVT_ConnectGamePlatformSuccess\r\n"));
		assertTrue(events.contains("event=EVT_sendPack801Success\r\n"));
		TextProtocol tp = new TextProtocol();
		tp.parse(ack);
		assertEquals(5, tp.getInt("obbVersion"));
		assertEquals(2, tp.getInt("listNum"));
		assertEquals("b.bin", tp.getString("fileName_1"));
		assertEquals(7, tp.getInt("fileSize_1"));
		assertEquals("http://127.0.0.1/obb/a.bin", tp.getString("url_0"));
	}

	@Test
	public void closedPortFailsToConnect() throws Exception
	{
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		s.close();
		check(s.getLocalPort(), "EVT_ConnectGamePlatformFail");
	}

	@Test
	public void mobileNetworkWithoutExtraInfoCountsAsOtherApn()
	{
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
						NetworkInfo.State.CONNECTED));
		GameVersionChecker checker = new GameVersionChecker(new Bundle(), context);
		checker.JavaGetNetworkStatus();
		assertEquals(2, checker.currentNetworkState);
	}

	@Test
	public void reconnectsAfterAResetAndParsesTwoPacketsFromOneRead() throws Exception
	{
		GamePlatformServer platform = new GamePlatformServer(0, tmp.newFolder(), "u", 5);
		platform.close();
		byte[] last = platform.pack802().getData();
		byte[] first = last.clone();
		first[14] = 0; // package index 0 of 1
		ServerSocket s = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
		Socket[] held = new Socket[1];
		new Thread(() -> {
			try
			{
				Socket c = s.accept();
				c.getInputStream().read(new byte[64]);
				c.setSoLinger(true, 0);
				c.close(); // reset while the checker waits for the reply
				held[0] = s.accept();
				held[0].getOutputStream().write(GameVersionChecker.addBytes(first, last));
			}
			catch (Exception e)
			{
			}
		}).start();
		check(s.getLocalPort(), "EVT_DownloadListFinish");
		s.close();
		held[0].close();
		assertEquals(2, events.stream().filter(e -> e.startsWith("event=EVT_CheckClientVersionAck")).count());
	}
}
