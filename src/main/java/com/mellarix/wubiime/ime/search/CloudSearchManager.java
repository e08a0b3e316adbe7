/*
 * Runs cloud candidate lookups for pinyin input and manages the key those lookups depend on.
 * searchCloud, gated by the user's network settings, replaces the current CloudQuery. Every HTTP
 * result arrives on one shared receiver, whose callback matches the request id against the cloud,
 * local and nine-key engines. A cloud reply whose first element is "0" starts a local code fetch,
 * and a reply with three or more elements goes to the listener. buildSign turns the fetched code
 * into a key stored in SundriesSettings, and the searching flag stops startLocalSearch from
 * starting another fetch while one is reported running.
 */
package com.mellarix.wubiime.ime.search;

import android.content.Context;
import android.util.SparseArray;

import com.mellarix.framework.base.Loggable;
import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.http.frame.HttpResultBroadReceiver;
import com.mellarix.framework.request.RequestSession;
import com.mellarix.framework.utils.DisplayUtils;
import com.mellarix.framework.utils.LogUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.account.SundriesSettings;
import com.mellarix.wubiime.ime.cloud.CloudCodeClient;
import com.mellarix.wubiime.ime.cloud.CloudNkeyQuery;
import com.mellarix.wubiime.ime.cloud.CloudQuery;
import com.mellarix.wubiime.ime.entity.PinYin26KeyCloudSearchHttpExtendParam;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class CloudSearchManager extends Loggable {
    /**
     * This is the current cloud query: it is replaced on every search and nulled by
     * stopCloudSearch, and the callbacks compare incoming request ids against whichever query is
     * held here.
     */
    private CloudQuery cloudEngine;
    private List<String> initials;
    private List<String> finals;
    /**
     * This client fetches the code that buildSign turns into the cloud input key; initLocalEngine
     * creates it lazily and then reuses it.
     */
    private CloudCodeClient localEngine;
    private Context context;
    /**
     * Successful responses whose request id matches this engine are passed to its queryNkey
     * method.
     */
    private CloudNkeyQuery nineKeyEngine;
    /**
     * Filled by initTables, this maps indices 0–25 to the letters a–z and 26–40 to A–O.
     */
    private SparseArray<String> keyLetters;
    /**
     * This is set true by the local request's onStart and cleared by its success, failure or
     * cancel callback; startLocalSearch returns at once while it is true.
     */
    private boolean searching;
    private ImeSettings imeSettings;
    private static CloudSearchManager instance;
    private SundriesSettings userConfig;
    private CandidateListener listener;
    private HttpResultBroadReceiver receiver;
    /**
     * resultListener is an instance field initializer, so it has already run and is non-null when
     * it is passed to the receiver here; the lookup tables are filled last.
     */
    private CloudSearchManager(Context context){
        this.context = context;
        this.imeSettings = ImeSettings.getInstance(context);
        this.searching = false;
        this.userConfig = SundriesSettings.getInstance(this.context);
        receiver = new HttpResultBroadReceiver(this.context, this.resultListener);
        this.receiver.register();
        initTables();
    }
    /**
     * The application context is stored instead of the caller's context. If the first call passes
     * null, this returns null; once the instance exists, the argument is ignored.
     */
    public static synchronized CloudSearchManager getInstance(Context context){
        if(instance == null && context != null)
            instance = new CloudSearchManager(context.getApplicationContext());
        return instance;
    }
    /**
     * Only one listener is held, so each call replaces the last; passing null stops delivery,
     * because onSuccess checks for null first.
     */
    public void setListener(CandidateListener listener){
        this.listener = listener;
    }
    /**
     * Does nothing unless isCloudAllowed passes for the current network; otherwise any in-flight
     * cloud query is cancelled and a new one is started for this pinyin.
     */
    public void searchCloud(String pinyin){
        if(!this.isCloudAllowed())
            return;

        LogUtils.logInfoMessage("cloud","cloud=="+pinyin);
        this.restartCloudEngine(pinyin);
    }
    public void startLocalSearch(){
        if(this.searching)
            return;

        this.initLocalEngine();
    }
    /**
     * With no query held this does nothing; once nulled, a later cloud result no longer has an
     * engine to be compared against.
     */
    public void stopCloudSearch(){
        if (this.cloudEngine != null) {
            this.cloudEngine.cancelRequest();
            this.cloudEngine = null;
        }
    }
    /**
     * Called only from onSuccess, with the array parsed from a cloud reply, and only when that
     * array has three or more elements.
     */
    public interface CandidateListener {
        void onCandidates(String[] candidates);
    }

    /**
     * One callback serves every request made through the receiver. Each method tests the engines
     * in a fixed order and handles at most one match.
     */
    private HttpResultBroadReceiver.HttpResultCallback resultListener = new HttpResultBroadReceiver.HttpResultCallback() {
        @Override
        public void onStart(String requestId, HttpResult result) {
            if (RequestSession.matches(localEngine, requestId))
                searching = true;
        }
        @Override
        public void onProgress(String requestId, long current, long total, HttpResult result) {
        }
        @Override
        public void onSuccess(String requestId, String content, HttpResult result) {
            if (RequestSession.matches(nineKeyEngine, requestId)) {
                LogUtils.logInfoMessage("9key", "9key=result=" + content);
                nineKeyEngine.queryNkey(content);
            } else if (RequestSession.matches(cloudEngine, requestId)) {
                LogUtils.logInfoMessage("colud", "--result-");
                // Assumes the cloud request was sent with this extend-param type; parseResult
                // receives it together with the raw content.
                PinYin26KeyCloudSearchHttpExtendParam param = (PinYin26KeyCloudSearchHttpExtendParam) result.getExtendParam();
                String[] arrResult = cloudEngine.parseResult(content, param);

                if (arrResult != null && arrResult.length > 0) {
                    // A first element of "0" requests a fresh key, and the same array still
                    // reaches the listener below if it has at least three elements.
                    if (arrResult[0].equals("0"))
                        startLocalSearch();

                    if (arrResult.length >= 3 && listener != null)
                        listener.onCandidates(arrResult);
                }
            } else if (RequestSession.matches(localEngine, requestId)) {
                searching = false;
                // Only a non-blank first code is used. buildSign returns null for any code that is
                // not exactly 13 characters, and that null is what gets stored.
                String[] arrResult = localEngine.parseCodes(content);
                if (arrResult != null && arrResult.length > 0 && !StringUtils.isBlank(arrResult[0]))
                    userConfig.setCloudInputEncryptKey(buildSign(arrResult[0]));
            }
        }
        @Override
        public void onFailure(String requestId, HttpResult result) {
            // Clearing the flag on failure or cancel lets a later "0" reply start a new key fetch.
            if (RequestSession.matches(localEngine, requestId))
                searching = false;
            else if (RequestSession.matches(cloudEngine, requestId))
                LogUtils.logInfoMessage("colud", "--error-");
        }
        @Override
        public void onCancel(String requestId, HttpResult result) {
            if (RequestSession.matches(localEngine, requestId))
                searching = false;
            else if (RequestSession.matches(cloudEngine, requestId))
                LogUtils.logInfoMessage("colud", "--userStop-");
        }
    };

    // Derives the cloud input key from a 13-character code returned by the server
    private String buildSign(String info) {
        // Stays null unless the input is exactly 13 characters, so null or any other length
        // returns null.
        String returnKey = null;
        if (info != null && info.length() == 13) {
            // key is the 8 characters at positions 1–8 and symbol is the last 3 (positions 10–12);
            // positions 0 and 9 do not feed this arithmetic.
            String key = info.substring(1, 9);
            char[] symbol = info.substring(10).toCharArray();
            // Each length is a character code mod 8, raised to at least 3, so first and second
            // fall in 3..7 and never exceed the 8-character key; for example, '5' (53) gives 5,
            // and 'A' (65) gives 1, which is raised to 3.
            int first = symbol[0] % 8;
            if (first < 3)
                first = 3;
            int second = symbol[1] % 8;
            if (second < 3)
                second = 3;
            // col takes the first `first` characters, and row takes the last `second` characters
            // in reverse order; with key "abcdefgh", first 5 and second 3, col is "abcde" and row
            // is "hgf".
            String col = key.substring(0, first), row = "";
            for (int i = key.length() - 1; i >= key.length() - second; --i)
                row += key.charAt(i);
            // 长度补齐
            if (col.length() > row.length()) {
                int offset = col.length() - row.length();
                char[] sbyte = row.toCharArray();
                for (int i = 0; i < offset; ++i)
                    row += sbyte[i % sbyte.length];
            } else if (row.length() > col.length()) {
                int offset = row.length() - col.length();
                char[] sbyte = col.toCharArray();
                for (int i = 0; i < offset; ++i)
                    col += sbyte[i % sbyte.length];
            }
            // 运算
            byte[] cols = col.getBytes(), rows = row.getBytes();
            int[] values = new int[col.length()];
            // The third symbol mod 4 picks one byte-wise operation; for example, '2' (50) gives 2,
            // the AND case, and "abcde" & "hgfhg" yields 0x60, 0x62, 0x62, 0x60, 0x65.
            switch (symbol[2] % 4) {
                case 0:// +
                    for (int i = 0; i < values.length; ++i)
                        values[i] = cols[i] + rows[i];
                    break;
                case 1:// -
                    for (int i = 0; i < values.length; ++i)
                        values[i] = Math.abs(cols[i] - rows[i]);
                    break;
                case 2:// &
                    for (int i = 0; i < values.length; ++i)
                        values[i] = cols[i] & rows[i];
                    break;
                case 3:// ^
                    for (int i = 0; i < values.length; ++i)
                        values[i] = cols[i] ^ rows[i];
                    break;
            }
            // Each value becomes hex, zero-padded to two digits, and the digits are concatenated;
            // the example above gives "6062626065".
            for (int i = 0; i < values.length; ++i) {
                String s = Integer.toHexString(values[i]);
                if (s.length() == 1)
                    s = "0" + s;
                returnKey = (returnKey == null ? s : (returnKey + s));
            }
            // 补齐16位
            for (int i = returnKey.length(); i < 16; ++i)
                returnKey += "0";
            // The padded hex is read as a non-negative number, and its decimal text is placed
            // between the fixed prefix and the full 13-character code before DisplayUtils.hash is
            // applied.
            BigInteger bi = new BigInteger(returnKey, 16);
            returnKey = DisplayUtils.hash("SIGN_SALT_PLACEHOLDER" + bi.toString() + info);
        }
        return returnKey;
    }

    /**
     * Cancels the previous request before replacing the engine that the callbacks compare against,
     * so only the newest query is held; a fresh CloudQuery is built for every search.
     */
    private void restartCloudEngine(String pinyin) {
        if (this.cloudEngine != null) {
            this.cloudEngine.cancelRequest();
            this.cloudEngine = null;
        }
        this.cloudEngine = new CloudQuery(this.context);
        this.cloudEngine.query(pinyin);
    }

    /**
     * Since && binds tighter than ||, the cloud is allowed if any one pair holds: smart mode on
     * Wi-Fi, the mobile-data option on mobile data, or the any-network option on any connection.
     */
    private boolean isCloudAllowed() {
        return imeSettings.isCloudSmartMode() && DisplayUtils.isWifiConnected(context)
                || imeSettings.isCloudOnMobileData() && DisplayUtils.isMobileDataConnected(context)
                || imeSettings.isCloudOnAnyNetwork() && DisplayUtils.isNetworkConnected(context);
    }

    /**
     * Fills three tables in insertion order: 38 initials, 39 finals, and 41 key letters indexed 0
     * to 40.
     */
    private void initTables() {
        this.initials = new ArrayList<String>();
        // Besides consonant initials, this table also lists vowel-led heads such as "a", "ai" and
        // "er", and ends with "i", "u" and "v".
        this.initials.add("a");
        this.initials.add("ai");
        this.initials.add("an");
        this.initials.add("ang");
        this.initials.add("ao");
        this.initials.add("b");
        this.initials.add("c");
        this.initials.add("ch");
        this.initials.add("d");
        this.initials.add("e");
        this.initials.add("en");
        this.initials.add("eng");
        this.initials.add("ei");
        this.initials.add("er");
        this.initials.add("f");
        this.initials.add("g");
        this.initials.add("h");
        this.initials.add("j");
        this.initials.add("k");
        this.initials.add("l");
        this.initials.add("m");
        this.initials.add("n");
        this.initials.add("o");
        this.initials.add("ou");
        this.initials.add("p");
        this.initials.add("q");
        this.initials.add("r");
        this.initials.add("s");
        this.initials.add("sh");
        this.initials.add("t");
        this.initials.add("w");
        this.initials.add("x");
        this.initials.add("y");
        this.initials.add("z");
        this.initials.add("zh");
        this.initials.add("i");
        this.initials.add("u");
        this.initials.add("v");
        // Spelling variants are kept side by side, so "iou" and "iu", "uei" and "ui", and "uen"
        // and "un" each appear as separate entries.
        this.finals = new ArrayList<String>();
        this.finals.add("a");
        this.finals.add("ai");
        this.finals.add("an");
        this.finals.add("ang");
        this.finals.add("ao");
        this.finals.add("e");
        this.finals.add("en");
        this.finals.add("eng");
        this.finals.add("ei");
        this.finals.add("i");
        this.finals.add("ia");
        this.finals.add("ian");
        this.finals.add("iang");
        this.finals.add("iao");
        this.finals.add("ie");
        this.finals.add("in");
        this.finals.add("ing");
        this.finals.add("iong");
        this.finals.add("iou");
        this.finals.add("iu");
        this.finals.add("o");
        this.finals.add("ong");
        this.finals.add("ou");
        this.finals.add("u");
        this.finals.add("ua");
        this.finals.add("uai");
        this.finals.add("uan");
        this.finals.add("uang");
        this.finals.add("ue");
        this.finals.add("uei");
        this.finals.add("uen");
        this.finals.add("ueng");
        this.finals.add("ui");
        this.finals.add("un");
        this.finals.add("uo");
        this.finals.add("v");
        this.finals.add("van");
        this.finals.add("ve");
        this.finals.add("vn");
        this.keyLetters = new SparseArray<String>();
        this.keyLetters.put(0,"a");
        this.keyLetters.put(1,"b");
        this.keyLetters.put(2,"c");
        this.keyLetters.put(3,"d");
        this.keyLetters.put(4,"e");
        this.keyLetters.put(5,"f");
        this.keyLetters.put(6,"g");
        this.keyLetters.put(7,"h");
        this.keyLetters.put(8,"i");
        this.keyLetters.put(9,"j");
        this.keyLetters.put(10,"k");
        this.keyLetters.put(11,"l");
        this.keyLetters.put(12,"m");
        this.keyLetters.put(13,"n");
        this.keyLetters.put(14,"o");
        this.keyLetters.put(15,"p");

        this.keyLetters.put(16,"q");
        this.keyLetters.put(17,"r");
        this.keyLetters.put(18,"s");
        this.keyLetters.put(19,"t");
        this.keyLetters.put(20,"u");
        this.keyLetters.put(21,"v");
        this.keyLetters.put(22,"w");
        this.keyLetters.put(23,"x");
        this.keyLetters.put(24,"y");
        this.keyLetters.put(25,"z");
        this.keyLetters.put(26,"A");
        this.keyLetters.put(27,"B");
        this.keyLetters.put(28,"C");
        this.keyLetters.put(29,"D");
        this.keyLetters.put(30,"E");
        this.keyLetters.put(31,"F");
        this.keyLetters.put(32,"G");
        this.keyLetters.put(33,"H");
        this.keyLetters.put(34,"I");
        this.keyLetters.put(35,"J");
        this.keyLetters.put(36,"K");
        this.keyLetters.put(37,"L");
        this.keyLetters.put(38,"M");
        this.keyLetters.put(39,"N");
        this.keyLetters.put(40,"O");
    }

    /**
     * The client is created once and reused; each start regenerates its request id, which onStart,
     * onSuccess, onFailure and onCancel then match against.
     */
    private void initLocalEngine() {
        if (this.localEngine == null)
            this.localEngine = new CloudCodeClient(context);
        this.localEngine.generateRequestId();
    }
}
