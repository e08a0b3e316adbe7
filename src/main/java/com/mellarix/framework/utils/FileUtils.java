/*
 * Handles file work: finding the external storage root, making and emptying directories, reading
 * and writing whole files, copying, unzipping, saving bitmaps and summing sizes. Every byte
 * transfer goes through copy, and streams are closed through close, which logs and swallows close
 * failures. IOExceptions are logged through LogUtils and reported as null or false rather than
 * thrown. Many public methods are only second names that forward to getRootPath, createDir,
 * clearDir, deleteDir, readFile or unzip. clearDir and deleteDir call each other to remove a tree
 * depth-first.
 */
package com.mellarix.framework.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具：存储根目录、目录的建立和清理、读写、复制、解压
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * 外部存储根目录，调用者在其后拼接 "/WuBi/..."
     */
    public static String getRootPath() {
        // The absolute path has no trailing separator, so the "/WuBi/..." suffix that callers add
        // supplies its own slash.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getSdcardPath() {
        return getRootPath();
    }

    public static String getSdCardPath() {
        return getRootPath();
    }

    public static String getExternalStoragePath() {
        return getRootPath();
    }

    public static String getExternalRoot() {
        return getRootPath();
    }

    public static String getStorageRootPath() {
        return getRootPath();
    }

    public static String getStoragePath() {
        return getRootPath();
    }

    public static String getBaseDir() {
        return getRootPath();
    }

    /**
     * 建立目录（含上级目录）
     */
    public static File createDir(String path) {
        // The same File is returned whether or not mkdirs succeeds. An existing regular file at
        // this path is also returned as it is.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static void createDirectory(String path) {
        createDir(path);
    }

    public static void ensureDirectory(File dir) {
        createDir(dir.getPath());
    }

    /**
     * 清空目录中的内容，目录本身保留；给的是文件时删除该文件
     */
    public static void clearDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        // A plain file is deleted outright, so passing a file path removes that file.
        if (!dir.isDirectory()) {
            dir.delete();
            return;
        }
        // listFiles returns null when the directory cannot be listed, and then nothing is removed.
        // Each child goes through deleteDir, which empties it through clearDir before deleting it,
        // giving depth-first removal.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
    }

    public static void clearDirectory(String path) {
        clearDir(new File(path));
    }

    public static void deleteFiles(File dir) {
        clearDir(dir);
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteDir(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // File.delete fails on a non-empty directory, so clearDir must empty it first. For a plain
        // file, clearDir has already deleted it, and this delete simply returns false.
        clearDir(file);
        file.delete();
    }

    public static void deleteDirectory(File dir) {
        deleteDir(dir);
    }

    public static void deleteFile(File file) {
        deleteDir(file);
    }

    public static void deleteFile(String path) {
        deleteDir(new File(path));
    }

    /**
     * 读取文件的全部字节，文件不存在或读取失败时返回null
     */
    public static byte[] readBytes(String path) {
        // isFile is false both for missing paths and for directories, and both give null. The
        // whole file is held in memory.
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            LogUtils.logThrowable(TAG, e);
            return null;
        } finally {
            // Runs on success and on failure alike. A null stream, left by a failed open, is
            // skipped.
            close(in);
        }
    }

    /**
     * 写入文件，上级目录不存在时建立
     */
    public static void writeBytes(String path, byte[] data) {
        File file = new File(path);
        // The parent is null for a bare name such as "a.txt", which is then written relative to
        // the process working directory.
        File parent = file.getParentFile();
        if (parent != null) {
            createDir(parent.getPath());
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file. A write failure is only logged, so the
            // caller gets no signal.
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            LogUtils.logThrowable(TAG, e);
        } finally {
            close(out);
        }
    }

    /**
     * 以UTF-8读取文本文件，失败时返回null
     */
    public static String readFile(File file) {
        byte[] data = readBytes(file.getPath());
        if (data == null) {
            return null;
        }
        try {
            // UnsupportedEncodingException is an IOException, so it is caught here. Malformed byte
            // sequences are replaced rather than thrown.
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static String readFileToString(File file) {
        return readFile(file);
    }

    /**
     * 复制文件。dest 是已有目录或以 "/" 结尾时，复制到该目录下同名文件
     */
    public static boolean copyFile(String src, String dest) {
        File srcFile = new File(src);
        if (!srcFile.isFile()) {
            return false;
        }
        File destFile = new File(dest);
        // For example, with src ".../a.txt", a dest of "backup/" or an existing directory "backup"
        // becomes "backup/a.txt". Any other dest is taken as the target file, and its parent
        // directory is created.
        if (dest.endsWith("/") || destFile.isDirectory()) {
            destFile = new File(createDir(dest), srcFile.getName());
        } else if (destFile.getParentFile() != null) {
            createDir(destFile.getParent());
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(destFile);
            copy(in, out);
            return true;
        } catch (IOException e) {
            LogUtils.logThrowable(TAG, e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * 把zip压缩包解压到目录destDir
     *
     * @return false if the archive is missing or cannot be read
     */
    public static boolean unzip(String zipPath, String destDir) {
        File zipFile = new File(zipPath);
        if (!zipFile.isFile()) {
            return false;
        }
        // The destination is created before the archive is read, so it exists even when extraction
        // then fails.
        File dir = createDir(destDir);
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            boolean empty = true;
            while ((entry = in.getNextEntry()) != null) {
                empty = false;
                File target = new File(dir, entry.getName());
                // A "./" entry resolves to the destination itself and is allowed.
                String path = target.getCanonicalPath();
                // Both paths are canonicalized, so ".." segments and symbolic links are resolved
                // before comparing. Appending the separator keeps a sibling such as "/x/outX" from
                // passing as inside "/x/out". An entry like "../a.txt" throws, which ends the
                // extraction with false and leaves any earlier entries on disk.
                String base = dir.getCanonicalPath();
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Entry outside destination directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    createDir(target.getPath());
                    continue;
                }
                // Creates the parent because a file entry can come before its directory entry, or
                // have no directory entry at all.
                createDir(target.getParent());
                OutputStream out = new FileOutputStream(target);
                try {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // copy writes only this entry's bytes and leaves in open for the next one.
                    copy(in, out);
                } finally {
                    close(out);
                }
            }
            // A file that is not a zip archive reads as one without entries.
            return !empty;
        } catch (IOException e) {
            // Files already extracted before the failure stay on disk.
            LogUtils.logThrowable(TAG, e);
            return false;
        } finally {
            close(in);
        }
    }

    public static boolean unzipFile(String zipPath, String destDir) {
        return unzip(zipPath, destDir);
    }

    public static boolean unzipTo(String zipPath, String destDir) {
        return unzip(zipPath, destDir);
    }

    /**
     * 把图片保存到 dir/fileName（.jpg、.jpeg 存为JPEG，其他存为PNG）
     *
     * @return the saved file's path, or null on failure
     */
    public static String saveBitmap(Bitmap bitmap, String dir, String fileName) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(createDir(dir), fileName);
        String name = fileName.toLowerCase();
        // The format is chosen from the lowercased name: "Photo.JPG" becomes JPEG, while "a.webp"
        // or a name with no extension becomes PNG. Quality 100 matters only for JPEG.
        Bitmap.CompressFormat format = name.endsWith(".jpg") || name.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // When compress returns false the method returns null, but the opened file stays on
            // disk.
            if (!bitmap.compress(format, 100, out)) {
                return null;
            }
            return file.getPath();
        } catch (IOException e) {
            LogUtils.logThrowable(TAG, e);
            return null;
        } finally {
            close(out);
        }
    }

    /**
     * 文件或目录的大小，以字节计
     *
     * @param sizeType 1, bytes: the only unit callers ask for
     * @return 0 when the path does not exist
     */
    public static double getFileSize(String path, int sizeType) {
        // sizeType is never read. The result is always a count of bytes, widened to double.
        return sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        // A missing path counts as 0, and an unlistable directory adds nothing. For example, a
        // directory holding files of 100 and 250 bytes plus a subdirectory with 50 bytes gives
        // 400.
        if (!file.isDirectory()) {
            return file.exists() ? file.length() : 0L;
        }
        long size = 0L;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        // Uses an 8192-byte buffer and closes neither stream, so the caller keeps ownership. unzip
        // relies on this to keep its archive stream open across entries.
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }

    /**
     * Logging and swallowing the failure keeps a finally block from replacing the method's result
     * with an exception.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtils.logThrowable(TAG, e);
            }
        }
    }
}
