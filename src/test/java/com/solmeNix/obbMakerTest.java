package com.solmeNix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class obbMakerTest
{
	static final String PREFIX = "..\\ShootGame\\CookedAndroid\\";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	List<String> events = new ArrayList<String>();

	List<String> run(Bundle b)
	{
		b.putString("filePath", tmp.getRoot().getPath());
		new obbMaker(Robolectric.buildActivity(Activity.class).get(), b, (src, e) -> events.add(e)).run();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> names = new ArrayList<String>();
		for (String e : events)
		{
			if (!e.startsWith("event=EVT_DumpMessage"))
			{
				names.add(e.trim());
			}
		}
		return names;
	}

	void write(String path, String data) throws Exception
	{
		File f = new File(tmp.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data.getBytes());
	}

	@Test
	public void mergeReplacesMatchingEntriesAndAppendsNewOnes() throws Exception
	{
		String[][] old = { { PREFIX + "a.bin\0", "AAAA" }, { PREFIX + "b.bin\0", "BBBBBB" } };
		ByteArrayOutputStream obb = new ByteArrayOutputStream();
		obb.write("UE3AndroidOBB".getBytes());
		obb.write(obbMaker.int2Bytes(old.length));
		long offset = 17;
		for (String[] e : old)
		{
			offset += 16 + e[0].length();
		}
		for (String[] e : old)
		{
			obb.write(obbMaker.int2Bytes(e[0].length()));
			obb.write(e[0].getBytes());
			obb.write(obbMaker.longToByteArray(offset));
			obb.write(obbMaker.int2Bytes(e[1].length()));
			offset += e[1].length();
		}
		for (String[] e : old)
		{
			obb.write(e[1].getBytes());
		}
		write("old.obb", obb.toString("ISO-8859-1"));
		write("7/a.bin", "aa");
		write("7/c.bin", "ccc");
		Bundle b = new Bundle();
		b.putString("obbFileName", "old.obb");
		b.putString("newObbName", "new.obb");
		b.putInt("obbVersion", 7);
		b.putInt("fileNum", 2);
		b.putString("fileName_0", "a.bin");
		b.putInt("fileSize_0", 2);
		b.putString("fileName_1", "c.bin");
		b.putInt("fileSize_1", 3);

		assertEquals(List.of("event=EVT_CreatTOCSuccess", "event=EVT_WriteNewObbComplete"), run(b));
		assertArrayEquals(new String[] { "new.obb" }, tmp.getRoot().list());

		obbMaker reader = new obbMaker(null, null, null);
		String path = new File(tmp.getRoot(), "new.obb").getPath();
		reader.initTOC_Read(path);
		RandomAccessFile f = new RandomAccessFile(path, "r");
		String[][] expected = { { "a.bin", "aa" }, { "b.bin", "BBBBBB" }, { "c.bin", "ccc" } };
		assertEquals(3, reader.TocList_Read.size());
		for (int i = 0; i < 3; i++)
		{
			TocStruct e = reader.TocList_Read.get(i);
			assertEquals(PREFIX + expected[i][0] + "\0", e.fileName);
			byte[] data = new byte[e.fileSize];
			f.seek(e.fileOffset);
			f.readFully(data);
			assertEquals(expected[i][1], new String(data));
		}
		f.close();
	}

	@Test
	public void singleObbFileReplacesArchive() throws Exception
	{
		write("main.obb", "old");
		write("3/main.obb", "new");
		Bundle b = new Bundle();
		b.putString("obbFileName", "main.obb");
		b.putString("newObbName", "main.obb");
		b.putInt("obbVersion", 3);
		b.putInt("fileNum", 1);
		b.putString("fileName_0", "main.obb");

		assertEquals(List.of("event=EVT_MoveNewObbComplete"), run(b));
		assertEquals("new", new String(Files.readAllBytes(new File(tmp.getRoot(), "main.obb").toPath())));
		assertEquals(0, new File(tmp.getRoot(), "3").list().length);
	}
}
