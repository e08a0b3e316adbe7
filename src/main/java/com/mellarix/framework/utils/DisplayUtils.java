/*
 * Gathers stateless helpers that read package, network, display and Wi-Fi information from a
 * Context, check or measure text, and start vibration, APK installation and status bar coloring.
 * Each public method works on its own. Several are only second names that forward to another
 * method, such as isNetworkConnected, isValidPhone, hasInvalidChars and containsInvalidChars.
 * Package and network lookups go through two private helpers that turn a missing package or
 * service into null. The public getters then map that null to 0, "" or false.
 */
package com.mellarix.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import com.mellarix.framework.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * 设备、网络、应用信息和文字校验等工具
 */
public class DisplayUtils {

    private static final String TAG = "DisplayUtils";

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * 中国大陆手机号：1开头的11位数字
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 按键文字在这个字号以下不再缩小
     */
    private static final float MIN_TEXT_SIZE = 1f;

    /**
     * Looks up this application's own PackageInfo. A NameNotFoundException is logged and becomes
     * null, which getVersionCode and getVersionName map to 0 and "".
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logThrowable(TAG, e);
            return null;
        }
    }

    /**
     * 应用的版本号，取不到时为0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 打开系统安装界面安装apk
     */
    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)),
                "application/vnd.android.package-archive");
        // Without FLAG_ACTIVITY_NEW_TASK, starting an activity from a non-Activity context such as
        // the application context throws, so this flag lets any Context be passed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns null both when the connectivity service is absent and when no network is active, so
     * every caller treats both cases as offline.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Needs an active network that is connected and whose type is Wi-Fi. A connected mobile
     * network as the active one gives false here and true in isMobileDataConnected.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileDataConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 屏幕分辨率，如 "1080*1920"
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Reads the current resource metrics, so the order follows the orientation. For example, a
        // portrait screen gives "1080*1920" and landscape gives "1920*1080".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /**
     * WLAN的MAC地址，取不到时为空字符串
     */
    public static String getMacAddress(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Each step can yield null: no Wi-Fi service, no connection info, or no address. Any of
        // them ends in "".
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        String address = info == null ? null : info.getMacAddress();
        return address == null ? "" : address;
    }

    /**
     * 文字的MD5摘要，32位小写十六进制
     */
    public static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The digest covers the UTF-8 bytes. Each byte is masked with 0xff so that, for
            // example, (byte) -1 formats as "ff", giving exactly two hex digits per byte and 32 in
            // all. Both checked exceptions become IllegalStateException, since MD5 and UTF-8 are
            // required on every Java platform.
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isEmail(String text) {
        // A null text returns false instead of throwing.
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isPhoneNumber(String text) {
        // For example, "13812345678" matches, while "12812345678" fails on the second digit and a
        // 10-digit number fails on length.
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isValidPhone(String text) {
        return isPhoneNumber(text);
    }

    /**
     * 账号、密码和验证码只能由可见的ASCII字符组成：空白、中文和控制字符都不允许
     */
    public static boolean hasIllegalChars(String text) {
        // Only '!' through '~' (0x21 to 0x7E) are allowed, the same range TextFilter keeps. For
        // example, "ab c" returns true at the space, "" returns false, and null throws
        // NullPointerException.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '!' || c > '~') {
                return true;
            }
        }
        return false;
    }

    public static boolean hasInvalidChars(String text) {
        return hasIllegalChars(text);
    }

    public static boolean containsInvalidChars(String text) {
        return hasIllegalChars(text);
    }

    /**
     * 是否只由英文字母组成（空字符串为false）
     */
    public static boolean isAsciiLetters(String text) {
        // Both null and "" return false. The loop stops at the first character that
        // StringUtils.isAsciiLetter rejects.
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!StringUtils.isAsciiLetter(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否全部是ASCII字符
     */
    public static boolean isPureAscii(String text) {
        // "" returns true and null throws. Any character above 0x7f, for example 'é' (0xE9),
        // returns false.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0x7f) {
                return false;
            }
        }
        return true;
    }

    /**
     * 按键文字多于一个字符（如“空格”“123”）时不弹出按键预览
     */
    public static boolean isNoPopupText(String text) {
        // Counts code points rather than chars. An emoji stored as a surrogate pair counts as 1
        // and still gets a popup, while "123" counts as 3.
        return text.codePointCount(0, text.length()) > 1;
    }

    /**
     * 把字号缩小到文字宽度不超过maxWidth
     */
    public static float fitTextSize(String text, int maxWidth, float textSize) {
        // Null or empty text keeps the given size. A starting textSize of 1 or less is also
        // returned unchanged, because the loop never runs.
        if (text == null || text.length() == 0) {
            return textSize;
        }
        Paint paint = new Paint();
        float size = textSize;
        paint.setTextSize(size);
        // Steps down 1 at a time until the measured width fits or the size reaches MIN_TEXT_SIZE.
        // For example, a size of 20 whose text measures 120 against a maxWidth of 100 tries 19, 18
        // and so on until measureText is 100 or less.
        while (size > MIN_TEXT_SIZE && paint.measureText(text) > maxWidth) {
            size -= 1f;
            paint.setTextSize(size);
        }
        return size;
    }

    /**
     * 按键震动ms毫秒，0及以下不震动
     */
    public static void vibrate(Context context, int ms) {
        // A zero or negative duration returns before the vibrator service is looked up.
        if (ms <= 0) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(ms);
        }
    }

    /**
     * 让Activity的状态栏用标题栏的颜色
     */
    public static void applyWindowStyle(Context context) {
        // Only an Activity has a window to color. Any other Context is ignored.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().setStatusBarColor(
                    context.getResources().getColor(R.color.title_bar_bg));
        }
    }
}
