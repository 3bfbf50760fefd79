package com.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GamePackageDownloaderExTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	byte[] data = new byte[10000];
	List<String> ranges = new CopyOnWriteArrayList<String>();
	List<String> events = new ArrayList<String>();
	HttpServer server;

	@Before
	public void serve() throws Exception
	{
		new Random(1).nextBytes(data);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			String[] r = range.substring(6).split("-");
			int from = Integer.parseInt(r[0]), len = Integer.parseInt(r[1]) - from + 1;
			ex.getResponseHeaders().add("Content-Range", "bytes " + range.substring(6) + "/" + data.length);
			ex.sendResponseHeaders(206, len);
			// Half, then a pause, so the main thread sees each worker downloading.
			ex.getResponseBody().write(data, from, len / 2);
			ex.getResponseBody().flush();
			try { Thread.sleep(200); } catch (InterruptedException e) { }
			ex.getResponseBody().write(data, from + len / 2, len - len / 2);
			ex.close();
		});
		server.start();
	}

	@After
	public void stop()
	{
		server.stop(0);
	}

	Bundle bundle(long obbSize, String md5)
	{
		Bundle b = new Bundle();
		b.putString("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/main.obb");
		b.putLong("obbSize", obbSize);
		b.putInt("newObbVersion", 2);
		b.putString("destFolder", tmp.getRoot().getPath());
		b.putString("fileName", "main.obb");
		b.putInt("workerCount", 3);
		b.putString("md5", md5);
		return b;
	}

	/** Runs a download on its own thread until the event {@code last} reaches the callback. */
	void download(Bundle b, String last) throws Exception
	{
		events.clear();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GamePackageDownloaderEx d = new GamePackageDownloaderEx(activity, b, (src, e) -> {
			assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
			if (!e.startsWith("event=EVT_DumpMessage"))
			{
				events.add(e.substring(6, e.indexOf('\r')));
			}
		});
		new Thread(d).start();
		for (int i = 0; i < 2000 && !events.contains(last); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		d.cancel();
		assertTrue(events.toString(), events.contains(last));
	}

	File file(String name)
	{
		return new File(tmp.getRoot(), "2/" + name);
	}

	@Test
	public void downloadsPartsCombinesChecksMd5AndResumes() throws Exception
	{
		byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
		String hex = String.format("%032X", new java.math.BigInteger(1, md5));
		download(bundle(data.length, hex), "EVT_DownloadSuccess");
		assertTrue(events.toString(),
				events.containsAll(List.of("EVT_StartDownload", "EVT_CombineFile", "EVT_MD5CheckSuccess")));
		assertEquals(3, ranges.size());
		assertArrayEquals(data, Files.readAllBytes(file("main.obb").toPath()));

		RandomAccessFile part = new RandomAccessFile(file("main.obb.1"), "rw");
		part.setLength(1000);
		part.close();
		ranges.clear();
		download(bundle(data.length, hex), "EVT_DownloadSuccess");
		assertEquals(List.of("bytes=4333-6665"), ranges);
		assertArrayEquals(data, Files.readAllBytes(file("main.obb").toPath()));
	}

	@Test
	public void wrongMd5FailsTheDownload() throws Exception
	{
		download(bundle(data.length, "00000000000000000000000000000000"), "EVT_DownloadFail");
		assertTrue(events.contains("EVT_MD5CheckFail"));
	}

	@Test
	public void remoteSizeMismatchCancels() throws Exception
	{
		download(bundle(data.length + 1, null), "EVT_Cancel");
		assertTrue(events.contains("EVT_FileVersionUnmatch"));
		assertTrue(!file("main.obb").exists());
	}

	@Test
	public void cancelFailsTheDownload() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GamePackageDownloaderEx d = new GamePackageDownloaderEx(activity, bundle(data.length, null), (src, e) -> { });
		int[] ret = { 0 };
		Thread t = new Thread(() -> ret[0] = d.download());
		t.start();
		Thread.sleep(100);
		d.cancel();
		t.join();
		assertEquals(-1, ret[0]);
		assertTrue(!file("main.obb").exists());
	}
}
