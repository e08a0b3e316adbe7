/*
 * Turns a string location into raw bytes. Strings starting with http are first looked up as a file
 * under the root path's image folder; if absent, they are downloaded with the shared HTTP client's
 * cookie and saved to that file. file: URIs and plain paths are read from disk. After a download,
 * any PHPSESSID segment of the Set-Cookie reply is stored back into the shared client so later
 * requests carry that session. Failures are logged and give null.
 */
package com.mellarix.framework.imageloader.loader;

import android.content.Context;
import android.util.Log;

import com.mellarix.framework.http.frame.HttpRequestManager;
import com.mellarix.framework.utils.FileUtils;
import com.mellarix.framework.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Provide loading bytes from network or local files
 */
public class UrlLoader implements BytesLoader {
    private static final String TAG = "UrlLoader";

    /**
     * The shared client is used here only for its stored cookie, which is read before each
     * download and updated after it.
     */
    protected HttpRequestManager httpClient;

    public UrlLoader(Context context) {
        /* Sets up the http client. */
        httpClient = HttpRequestManager.getInstance(context);
    }

    /**
     * Copies the whole file into memory through a 1 KB buffer. Any exception is logged and null
     * returned, and the stream is closed in every case.
     */
    private byte[] readFile(File file) {
        if (file == null) {
            return null;
        }

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return outputStream.toByteArray();

        } catch (Exception e) {
            Log.e(TAG, "Error in read from file - " + file + " : " + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Reads the response one byte at a time, with the 8 KB BufferedInputStream absorbing the
     * per-byte calls. It then writes the bytes to savePath and saves the session cookie; data
     * stays null if opening or reading fails.
     */
    private byte[] download(String urlString, String savePath) {

        HttpURLConnection urlConnection = null;
        FilterInputStream in = null;
        byte[] data = null;
        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            //添加Cookie
            urlConnection.setRequestProperty("Cookie", httpClient.getCookie());
            in = new SkipInputStream(new BufferedInputStream(urlConnection.getInputStream(), 8192));
            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

            int value = -1;
            while ((value = in.read()) != -1) {
                dataStream.write(value);
            }
            data = dataStream.toByteArray();
            // This is the file load checks before going to the network the next time.
            FileUtils.writeBytes(savePath, data);
            // Runs only after the body was fully read, so a connection that failed earlier never
            // updates the shared cookie.
            saveSessionCookie(urlConnection);
        } catch (final IOException e) {
            Log.e(TAG, "Error in downloadBitmap - " + urlString + " : " + e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                }
            }
        }
        return data;

    }

    /**
     * 保存登录的session
     *
     * @param urlConnection
     */
    protected void saveSessionCookie(HttpURLConnection urlConnection) {
        if (urlConnection == null) {
            return;
        }
        // Keeps only the segments containing PHPSESSID: for "PHPSESSID=ab12; path=/" the client
        // gets "PHPSESSID=ab12". If several segments match, the last one set wins.
        String session_value = urlConnection.getHeaderField("Set-Cookie");
        if (StringUtils.isBlank(session_value)) {
            return;
        }
        String[] values = session_value.split(";");
        for (int i = 0; i < values.length; i++) {
            if (values[i].indexOf("PHPSESSID") >= 0) {
                httpClient.setCookie(values[i]);
            }
        }
    }

    @Override
    public byte[] load(String uri) {
        if (uri == null) {
            return null;
        }

        // The test ignores case and leading blanks, so https and HTTP addresses also take this
        // branch.
        if (uri.trim().toLowerCase().startsWith("http")) {
            //先从本地文件夹中进行查找
            byte[] responseContent = null;
            // The cache file name is only the text after the last slash: an address ending in
            // "/img/b.png" is stored as b.png.
            String responseSavePath = FileUtils.getRootPath() + "/WuBi/image/" + uri.substring(uri.lastIndexOf("/") + 1);
            responseContent = FileUtils.readBytes(responseSavePath);
            if (responseContent != null) {
                return responseContent;
            }
            // A local hit skips the network; otherwise the download result, which may be null, is
            // returned directly.
            return download(uri, responseSavePath);
        } else if (uri.trim().toLowerCase().startsWith("file:")) {
            try {
                // A bad URI syntax is logged and falls through to the final null.
                File file = new File(new URI(uri));
                if (file.exists() && file.canRead()) {
                    return readFile(file);
                }
            } catch (URISyntaxException e) {
                Log.e(TAG, "Error in read from file - " + uri + " : " + e);
            }
        } else {
            // Anything else is treated as a plain file path; a missing or unreadable file gives
            // null.
            File file = new File(uri);
            if (file.exists() && file.canRead()) {
                return readFile(file);
            }
        }

        return null;
    }


    /**
     * An InputStream that skips the exact number of bytes provided, unless it reaches EOF.
     */
    public class SkipInputStream extends FilterInputStream {
        public SkipInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            // Calls the wrapped skip until n bytes are passed. Whenever it skips nothing, one byte
            // is read either to make progress or to detect end of stream. Example: n = 10 with
            // skips of 4, then 0, then 5 gives 4 + 1 (read) + 5 = 10.
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    int b = read();
                    if (b < 0) {
                        break;  // we reached EOF
                    } else {
                        bytesSkipped = 1; // we read one byte
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }
}
