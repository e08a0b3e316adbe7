/*
 * Checks FileUtils' archive extraction and file reading helpers on files in a JUnit temporary
 * folder, and AssetUtils.copyAssets on the app's bundled dict asset folder. Results are read from
 * the boolean returns. True means a full extraction or copy. False is expected for input that is
 * not an archive, a missing file, or a destination that cannot be created.
 */
package com.mellarix.framework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Unzipping a downloaded archive and copying the bundled asset folders.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void unzipExtractsNestedEntriesAndRejectsNonArchives() throws Exception {
        // The archive mixes a directory entry, a file inside that directory and a top-level file.
        // Closing the stream at the end of the try block writes the archive's central directory,
        // without which it would not be a valid zip.
        File zip = folder.newFile("skin.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("skin/"));
            out.putNextEntry(new ZipEntry("skin/config.xml"));
            out.write("<skin/>".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("preview.jpg"));
            out.write(new byte[]{1, 2, 3});
        }
        // The output folder does not exist yet, so unzip has to create it.
        File dest = new File(folder.getRoot(), "out");

        assertTrue(FileUtils.unzip(zip.getPath(), dest.getPath()));
        assertEquals("<skin/>", FileUtils.readFile(new File(dest, "skin/config.xml")));
        assertArrayEquals(new byte[]{1, 2, 3}, FileUtils.readBytes(new File(dest, "preview.jpg").getPath()));

        File text = folder.newFile("lexicon.html");
        Files.write(text.toPath(), "not an archive".getBytes(StandardCharsets.UTF_8));
        // A text file and a missing path must both give false rather than throw.
        assertFalse(FileUtils.unzipFile(text.getPath(), dest.getPath()));
        assertFalse(FileUtils.unzipTo(new File(folder.getRoot(), "missing.zip").getPath(), dest.getPath()));
    }

    @Test
    public void copyAssetsCopiesTheFolderUnderItsName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dest = folder.newFolder("files");

        // The trailing slash makes dest a folder prefix, and the assets land in dest/dict/, under
        // the folder's own name.
        assertTrue(AssetUtils.copyAssets(context, "dict", dest.getPath() + "/"));

        String[] names = context.getAssets().list("dict");
        // Guards against an empty asset folder, which would let the loop below pass without
        // checking anything.
        assertTrue(names.length > 0);
        for (String name : names) {
            byte[] expected;
            try (java.io.InputStream in = context.getAssets().open("dict/" + name)) {
                expected = in.readAllBytes();
            }
            assertArrayEquals(name, expected, Files.readAllBytes(new File(dest, "dict/" + name).toPath()));
        }
        // The destination lies under a plain file, so no folder can be made there and the copy
        // reports false.
        assertFalse(AssetUtils.copyAssets(context, "dict", new File(folder.newFile("plain"), "x").getPath()));
    }
}
