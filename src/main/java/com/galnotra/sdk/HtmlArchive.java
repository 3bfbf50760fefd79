/*
 * Unpacks a ZIP stored in AppCache under a given key into the cache's html directory, replacing
 * any earlier extraction, and resolves file names inside that directory. AppCache.init must have
 * run, because every method starts from AppCache.getInstance.
 */
package com.galnotra.sdk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * HtmlArchive extracts a cached HTML ZIP file into the HTML cache directory.
 */
public final class HtmlArchive {
    /**
     * Returns true only after every entry is written. It returns false if the key has no readable
     * file, if the old html directory could not be removed, or on any IOException, which can leave
     * a partly extracted directory.
     */
    public static boolean extractHtmlArchive(final String identifier) {
        final AppCache manager = AppCache.getInstance();
        final File htmlDir = manager.getHtmlDir();
        final InputStream zipInputStream = manager.openInputStream(identifier);
        if (zipInputStream != null) {
            // An existing html directory is deleted first so files from an earlier archive do not
            // survive; if deletion fails, the stream is closed and nothing is extracted.
            if (!htmlDir.exists() || FileUtils.deleteDirectory(htmlDir)) {
                htmlDir.mkdir();
                final ZipInputStream zipIn = new ZipInputStream(zipInputStream);
                final byte[] buffer = new byte[4096];
                try {
                    ZipEntry entry = null;
                    while ((entry = zipIn.getNextEntry()) != null) {
                        final String filename = entry.getName();
                        final File file = new File(htmlDir, filename);
                        // reject entries that would be written outside the HTML directory
                        if (!file.getCanonicalPath().startsWith(htmlDir.getCanonicalPath() + File.separator)) {
                            throw new IOException("Zip entry outside target directory: " + filename);
                        }
                        // When the entry's path already exists as a directory, that path is the
                        // target; otherwise its parent is created, so a nested file such as
                        // "css/site.css" gets its folder.
                        final File target = file.isDirectory() ? file : file.getParentFile();
                        if (!target.isDirectory() && !target.mkdirs()) {
                            throw new FileNotFoundException("Failed to ensure directory: " +
                                    target.getAbsolutePath());
                        }
                        if (!entry.isDirectory()) {
                            // Open a file output stream and copy all bytes of the current entry
                            final OutputStream out = new FileOutputStream(file);
                            try {
                                // Copies in 4096-byte chunks; read returns -1 at the end of the
                                // current entry, not the end of the archive.
                                for (int s; (s = zipIn.read(buffer)) != -1; ) {
                                    out.write(buffer, 0, s);
                                }
                            } finally {
                                out.close();
                            }
                        }
                    }
                    return true;

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Closing the ZipInputStream also closes the file stream it wraps.
                        zipIn.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static void clearHtml() {
        final AppCache manager = AppCache.getInstance();
        final File htmlDir = manager.getHtmlDir();
        if (htmlDir.exists()) {
            FileUtils.deleteDirectory(htmlDir);
        }
    }

    public static String getHtmlPath(final String filename) {
        return new File(AppCache.getInstance().getHtmlDir(), filename).getAbsolutePath();
    }
}
