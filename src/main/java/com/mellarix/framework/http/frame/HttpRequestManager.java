/*
 * Runs HTTP requests on a pool of daemon worker threads and reports each request's events to
 * registered receivers on the main thread. sendRequest, sendBatch and sendToPath each build a
 * RequestTask and pass it to start, which replaces any task under the same id, records it in
 * runningTasks and runs it. The task posts start, then progress, then success or failure, and
 * finish drops it from the map; cancel removes it first and posts the cancel event itself. All
 * tasks share the session cookie, read before each connection and replaced from responses.
 */
package com.mellarix.framework.http.frame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.mellarix.framework.base.Loggable;
import com.mellarix.framework.http.entity.HttpParam;
import com.mellarix.framework.http.entity.HttpRequest;
import com.mellarix.framework.http.entity.HttpResult;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP请求管理：每个请求在工作线程上发送，结果按请求id以本地广播交给
 * {@link HttpResultBroadReceiver}<br>
 * Requests go through {@link HttpURLConnection}, so the JVM proxy setting applies to them. A
 * request with parameters is sent as a form POST, one without as a GET. The session cookie
 * (PHPSESSID) that a server sets is kept and sent with every later request.
 */
public class HttpRequestManager extends Loggable {

    /**
     * Each read takes at most this many bytes, and each read posts one progress event.
     */
    private static final int BUFFER_SIZE = 8192;

    private static HttpRequestManager instance;

    /**
     * Application context when there is one; getInstance(Context) compares it by identity to
     * decide whether to replace the manager, and post hands it to each receiver.
     */
    private final Context context;

    /**
     * Every receiver call goes through this handler, so callbacks run on the main thread whichever
     * worker produced the event.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Cached pool: each request gets a thread right away rather than waiting in a queue.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "HttpRequestManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * 正在执行的请求，按请求id
     */
    private final Map<String, RequestTask> runningTasks = new HashMap<String, RequestTask>();

    /**
     * 注册的本地接收者及其过滤器
     */
    private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
    /**
     * Parallel to receivers: index i here is the filter of receiver i, so both lists change
     * together under the receivers lock.
     */
    private final List<IntentFilter> filters = new ArrayList<IntentFilter>();

    /**
     * Written by workers in saveSessionCookie and by setCookie, read by each new connection;
     * volatile so a worker sees the latest value. Empty means no Cookie header is sent.
     */
    private volatile String cookie = "";

    private HttpRequestManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the manager of the running application, or null before the application has
     * created it.
     */
    public static synchronized HttpRequestManager getInstance() {
        return instance;
    }

    /**
     * Returns the manager of the context's application, creating it on first use. A new
     * application gets a new manager; the old one's requests are cancelled.
     */
    public static synchronized HttpRequestManager getInstance(Context context) {
        // Falls back to the given context when it has no application context.
        Context application = context.getApplicationContext();
        if (application == null) {
            application = context;
        }
        // Identity check: a different application context gets a new manager, and shutdownNow
        // interrupts the old one's workers; the old manager's receivers are not carried over.
        if (instance == null || instance.context != application) {
            if (instance != null) {
                instance.executor.shutdownNow();
            }
            instance = new HttpRequestManager(application);
        }
        return instance;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * 发送请求，响应内容以成功回调交给接收者
     */
    public boolean sendRequest(String requestId, HttpRequest request, boolean hasCache,
                               NameValuePair... params) {
        // A null varargs array counts as no parameters, which makes the request a GET.
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        if (params != null) {
            for (NameValuePair param : params) {
                form.add(param);
            }
        }
        // No save path, so the success content is the response body.
        return start(new RequestTask(requestId, request, form, null, hasCache));
    }

    /**
     * 发送带多组参数的请求，所有参数合并为一个表单
     */
    public boolean sendBatch(String requestId, HttpRequest request, List<HttpParam> paramsList,
                             NameValuePair... arrayParams) {
        // Parameters from every HttpParam in list order, then the array ones; e.g. lists
        // {a=1},{b=2} plus c=3 post a=1&b=2&c=3.
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        if (paramsList != null) {
            for (HttpParam param : paramsList) {
                form.addAll(param.getParams());
            }
        }
        if (arrayParams != null) {
            for (NameValuePair param : arrayParams) {
                form.add(param);
            }
        }
        // Batches never use the HTTP cache and never save to a file.
        return start(new RequestTask(requestId, request, form, null, false));
    }

    /**
     * 下载到文件pathName，成功回调的内容为该路径。With hasCache, a file that is already there
     * counts as downloaded.
     */
    public boolean sendToPath(String requestId, HttpRequest request, String pathName,
                              boolean hasCache) {
        // Without a path no task starts and no event is posted.
        if (pathName == null) {
            return false;
        }
        // Empty form, so a download is always a GET.
        return start(new RequestTask(requestId, request, new ArrayList<NameValuePair>(),
                pathName, hasCache));
    }

    /**
     * 取消请求
     *
     * @return true if a request with this id was running and has been cancelled
     */
    public boolean cancel(String requestId) {
        RequestTask task;
        // Removing under the lock means only one of two concurrent cancels gets the task and posts
        // the cancel event.
        synchronized (runningTasks) {
            task = runningTasks.remove(requestId);
        }
        if (task == null) {
            return false;
        }
        // Sets the flag before the event is queued, so any of this task's other events still on
        // their way, or posted later, are dropped when they reach the main thread.
        task.cancel();
        post(task, HttpResultBroadReceiver.TYPE_CANCEL, null, 0L, 0L);
        return true;
    }

    public boolean cancelRequest(String requestId) {
        return cancel(requestId);
    }

    public boolean isRunning(String requestId) {
        synchronized (runningTasks) {
            // A null id is never running.
            return requestId != null && runningTasks.containsKey(requestId);
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            // A receiver that is already registered keeps its first filter; the new one is
            // ignored.
            if (!receivers.contains(receiver)) {
                receivers.add(receiver);
                filters.add(filter);
            }
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receivers) {
            int index = receivers.indexOf(receiver);
            if (index >= 0) {
                receivers.remove(index);
                filters.remove(index);
            }
        }
    }

    private boolean start(RequestTask task) {
        // A rejected request posts no events and leaves any running task with that id untouched.
        if (task.requestId == null || task.request == null || task.request.getUrl() == null) {
            return false;
        }
        // A new request under a running id replaces the running one.
        cancel(task.requestId);
        synchronized (runningTasks) {
            runningTasks.put(task.requestId, task);
        }
        executor.execute(task);
        return true;
    }

    private void finish(RequestTask task) {
        synchronized (runningTasks) {
            // Removes the entry only if it is still this task: when start replaced it under the
            // same id, the newer task's entry must survive the old one finishing.
            if (runningTasks.get(task.requestId) == task) {
                runningTasks.remove(task.requestId);
            }
        }
    }

    /**
     * Hands one event to the receivers on the main thread. Events of a cancelled request that
     * were still on their way are dropped, so onCancel is its last one.
     */
    private void post(final RequestTask task, final int type, final String content,
                      final long loaded, final long total) {
        // The intent is filled on the calling thread; only delivery is deferred to the main
        // thread.
        final Intent intent = new Intent(HttpResultBroadReceiver.ACTION_HTTP_RESULT);
        intent.putExtra(HttpResultBroadReceiver.EXTRA_TYPE, type);
        intent.putExtra(HttpResultBroadReceiver.EXTRA_REQUEST_ID, task.requestId);
        intent.putExtra(HttpResultBroadReceiver.EXTRA_CONTENT, content);
        intent.putExtra(HttpResultBroadReceiver.EXTRA_LOADED, loaded);
        intent.putExtra(HttpResultBroadReceiver.EXTRA_TOTAL, total);
        // A fresh HttpResult wraps the request's extend param, so every event carries it back.
        intent.putExtra(HttpResultBroadReceiver.EXTRA_RESULT,
                new HttpResult(task.request.getExtendParam()));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked at delivery time, not when queued, so an event queued just before cancel
                // is also dropped.
                if (task.cancelled && type != HttpResultBroadReceiver.TYPE_CANCEL) {
                    return;
                }
                // Receivers are copied under the lock and called outside it, so a callback may
                // register or unregister receivers without altering the list being walked.
                List<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
                synchronized (receivers) {
                    for (int i = 0; i < receivers.size(); i++) {
                        if (filters.get(i).matchAction(intent.getAction())) {
                            targets.add(receivers.get(i));
                        }
                    }
                }
                for (BroadcastReceiver receiver : targets) {
                    receiver.onReceive(context, intent);
                }
            }
        });
    }

    /**
     * 保存服务器设置的session cookie
     */
    private void saveSessionCookie(HttpURLConnection connection) {
        // Splits on ';' and keeps the last part containing PHPSESSID, trimmed; e.g.
        // "PHPSESSID=ab12; path=/" keeps "PHPSESSID=ab12". Without such a part the previous cookie
        // stays.
        String value = connection.getHeaderField("Set-Cookie");
        if (value == null) {
            return;
        }
        for (String part : value.split(";")) {
            if (part.indexOf("PHPSESSID") >= 0) {
                cookie = part.trim();
            }
        }
    }

    /**
     * Joins UTF-8 URL-encoded name=value pairs with '&'; a null value leaves just "name=". For
     * q="a b" and p=null the body is q=a+b&p=.
     */
    private static String encodeForm(List<NameValuePair> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (NameValuePair pair : form) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
            if (pair.getValue() != null) {
                body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        return body.toString();
    }

    /**
     * 一个请求的执行
     */
    private class RequestTask implements Runnable {
        final String requestId;
        final HttpRequest request;
        final List<NameValuePair> form;
        final String savePath;
        final boolean hasCache;
        /**
         * Set by the cancelling thread and read by the worker and the main thread, hence volatile.
         */
        volatile boolean cancelled;
        /**
         * The connection now in use, so cancel on another thread can disconnect it; null before
         * and after execute.
         */
        volatile HttpURLConnection connection;

        RequestTask(String requestId, HttpRequest request, List<NameValuePair> form,
                    String savePath, boolean hasCache) {
            this.requestId = requestId;
            this.request = request;
            this.form = form;
            this.savePath = savePath;
            this.hasCache = hasCache;
        }

        void cancel() {
            cancelled = true;
            HttpURLConnection current = connection;
            if (current != null) {
                current.disconnect();
            }
        }

        @Override
        public void run() {
            // Posted before the cache check or any network work, so every run begins with a start
            // event.
            post(this, HttpResultBroadReceiver.TYPE_START, null, 0L, 0L);
            try {
                String content;
                // With hasCache, a file already at the save path is reported as downloaded without
                // opening a connection.
                if (savePath != null && hasCache && new File(savePath).exists()) {
                    content = savePath;
                } else {
                    content = execute();
                }
                // A cancelled task posts nothing more here; its cancel event already came from
                // cancel.
                if (!cancelled) {
                    post(this, HttpResultBroadReceiver.TYPE_SUCCESS, content, 0L, 0L);
                }
            } catch (IOException e) {
                if (!cancelled) {
                    logError("request " + request.getUrl() + " failed", e);
                    post(this, HttpResultBroadReceiver.TYPE_FAILURE, null, 0L, 0L);
                }
            } finally {
                // Runs on every exit, unchecked exceptions included, so the id stops counting as
                // running.
                finish(this);
            }
        }

        /**
         * Sends the request and returns the body, or the save path once the body is saved.
         */
        private String execute() throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection = conn;
            try {
                // hasCache also decides whether the platform HTTP cache may serve the response.
                conn.setUseCaches(hasCache);
                // Connect timeout 15 s, read timeout 30 s; exceeding either throws IOException and
                // so gives a failure event.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (cookie != null && cookie.length() > 0) {
                    conn.setRequestProperty("Cookie", cookie);
                }
                // Any parameter makes this a form POST; with none the default GET is sent.
                if (!form.isEmpty()) {
                    byte[] body = encodeForm(form).getBytes("UTF-8");
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                }
                int status = conn.getResponseCode();
                // Any status outside 200 to 299 becomes a failure, and no cookie is saved from
                // that response.
                if (status < 200 || status >= 300) {
                    throw new IOException("HTTP status " + status);
                }
                saveSessionCookie(conn);
                // -1 when the server sends no length; passed unchanged as the progress total.
                long total = conn.getContentLengthLong();
                InputStream in = conn.getInputStream();
                try {
                    if (savePath == null) {
                        ByteArrayOutputStream data = new ByteArrayOutputStream();
                        copy(in, data, total);
                        // The whole body is held in memory and decoded as UTF-8, whatever charset
                        // the server declares.
                        return data.toString("UTF-8");
                    }
                    File file = new File(savePath);
                    File parent = file.getParentFile();
                    // Missing parent folders are created; if that fails, opening the
                    // FileOutputStream throws and the request fails.
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    OutputStream out = new FileOutputStream(file);
                    boolean saved = false;
                    try {
                        copy(in, out, total);
                        // A cancelled copy or one that throws leaves saved false, so the partial
                        // file is deleted and a later hasCache run won't take it as complete.
                        saved = !cancelled;
                    } finally {
                        out.close();
                        if (!saved) {
                            file.delete();
                        }
                    }
                    // Returned even after a cancel; run then posts nothing because cancelled is
                    // set.
                    return savePath;
                } finally {
                    in.close();
                }
            } finally {
                // Always disconnected, and the field cleared so a later cancel has nothing to
                // disconnect.
                conn.disconnect();
                connection = null;
            }
        }

        private void copy(InputStream in, OutputStream out, long total) throws IOException {
            byte[] buffer = new byte[BUFFER_SIZE];
            long loaded = 0L;
            int length;
            // Checks cancel before each read; e.g. a 20000-byte body read in full buffers posts
            // progress at 8192, 16384 and 20000.
            while (!cancelled && (length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
                loaded += length;
                post(this, HttpResultBroadReceiver.TYPE_PROGRESS, null, loaded, total);
            }
        }
    }
}
