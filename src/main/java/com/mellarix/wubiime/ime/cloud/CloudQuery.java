/*
 * Builds encoded cloud lookup requests and parses their JSON replies into status, pinyin and
 * Chinese strings. query() may first switch mode, version and endpoint from a suffix on its
 * argument. It then sends a payload built from the stored encryption key and device details.
 * parseResult() starts a local search through CloudSearchManager when the reply status is "0".
 * query() does the same when no key is stored.
 */
package com.mellarix.wubiime.ime.cloud;

import android.content.Context;

import com.mellarix.framework.utils.DisplayUtils;
import com.mellarix.framework.utils.HexXorEncoder;
import com.mellarix.framework.utils.JsonUtils;
import com.mellarix.framework.utils.LogUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.framework.request.RequestSession;
import com.mellarix.wubiime.ime.account.SundriesSettings;
import com.mellarix.wubiime.ime.entity.PinYin26KeyCloudSearchHttpExtendParam;
import com.mellarix.wubiime.ime.search.CloudSearchManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudQuery extends RequestSession {
    private static String baseUrl = "http://cloud.imecloud.example/";
    /**
     * query() can overwrite this field, version and mode. A change persists for later calls on the
     * same instance.
     */
    private String queryUrl = baseUrl + "query/allkey001?param=";//Interface name query, ie: query/allkey001? Param =
    private String version = "1.1.301";
    private String mode = "0";
    
    public CloudQuery(Context context) {
        super(context);
    }

    /**
     * Creates the CloudSearchManager lazily on first use, then starts a local search on it.
     */
    private void generateRequestId() {
        if(dictionary == null) {
            dictionary = CloudSearchManager.getInstance(context);
        }
        dictionary.startLocalSearch();
    }

    public String[] parseResult(String jsonString, PinYin26KeyCloudSearchHttpExtendParam param) {
		    if(StringUtils.isBlank(jsonString)) {
		        return null;
		    }
		    try {
		    	JSONObject jsonObject = new JSONObject(jsonString);
		    	String status = JsonUtils.getString(jsonObject , "status");
				if(!StringUtils.isBlank(status) && status.equals("0")) {
					generateRequestId();
				} 
				// A reply with no comma anywhere is rejected before the pinyin and chinese fields
				// are read.
				if(!jsonString.contains(",") ) {
					return null;
				}
				String getpinyin = JsonUtils.getString(jsonObject , "pinyin");
				String pinyin[] = getpinyin.split(",");
				String getchinese = JsonUtils.getString(jsonObject , "chinese");
				String chinese[] = getchinese.split(",");
				
				if(pinyin == null || pinyin[0].equals("[]") || chinese == null || chinese[0].equals("[]")) {
					return null;
				}
				// Strips the leading two characters and the last one from the first element. For
				// `["ni|hao","x"]` the first piece is `["ni|hao"`, which gives `ni|hao`. For a
				// one-element array `["ni|hao"]`, the result is `ni|hao"`, and the quote is
				// removed below.
				String pinyinlocation = pinyin[0].substring(2, pinyin[0].length() - 1);
				String chineselocation = chinese[0].substring(2, chinese[0].length() - 1);
				if (chineselocation.endsWith("\"")) {
					chineselocation = chineselocation.replace("\"","");
				}
				if (pinyinlocation.endsWith("\"")) {
					pinyinlocation = pinyinlocation.replace("\"","");
				}
				// 拼音分隔符 | 换成 '
				pinyinlocation = pinyinlocation.replace("|", "'");
				// Positions are fixed: 0 holds the status, 1 the pinyin with ' separators, 2 the
				// Chinese text.
				String pinyins[] = {status,pinyinlocation,chineselocation};
		    	return pinyins;
			} catch (JSONException error) {
				logError(error);
				return null;
			}
    }
    /**
     * 发起云端查询。
     * @param args　需要查询的字符串，可带 ";模式;地址类型" 后缀
     * @return　请求结果
     */
    public boolean query(String args) {
    		if(args.contains(";")) {
    			// Appending ";;" guarantees parms[1] and parms[2] exist, and the -1 limit keeps
    			// empty fields. For example, "nihao;1;2" splits into "nihao", "1", "2", "", "".
    			// That sets mode to "1" and selects allkey001 with version 1.1.301.
    			String parms[] = (args + ";;").split(";", -1);
    			args = parms[0];
    			// Only "0" or "1" changes the mode. Any other value leaves the previous mode in
    			// place.
    			if(!StringUtils.isBlank(parms[1]) && parms[1].equals("0")) {
    				mode = parms[1];
    			} else if (!StringUtils.isBlank(parms[1]) && parms[1].equals("1")) {
    				mode = parms[1];
    			}
    			
    			if(!StringUtils.isBlank(parms[2]) && parms[2].equals("1")) {
    				version = "1.1.302";
    				queryUrl = baseUrl + "query/easy001?param=";
    			} else if (!StringUtils.isBlank(parms[2]) && parms[2].equals("2")) {
    				version = "1.1.301";
    				queryUrl = baseUrl + "query/allkey001?param=";
    			}
    			
    		}
    	SundriesSettings account = SundriesSettings.getInstance(context);
        String encryptKey = account.getCloudInputEncryptKey();
        // With no stored key, the local search is started and the key is read again. The key may
        // still be blank after that.
        if(StringUtils.isBlank(encryptKey)) {
            generateRequestId();
            encryptKey = account.getCloudInputEncryptKey();
        }
        // The payload has the form key:args&mode&version&screen&loginId&encodedMac&206. It is
        // encoded as a whole before being appended to queryUrl.
        StringBuffer cloudUrl = new StringBuffer().append(encryptKey).append(":").append(args);
        String screen = DisplayUtils.getScreenResolution(context);
        String loginId = account.getLoginId();
        String macAddr = HexXorEncoder.encode(DisplayUtils.getMacAddress(context));
        StringBuffer cloudUrls = cloudUrl.append("&").append(mode).append("&").append(version)
        		.append("&").append(screen).append("&").append(loginId).append("&").append(macAddr)
        		.append("&").append("206");
        String cloudurl = cloudUrls.toString();
        String encode = HexXorEncoder.encode(cloudurl);

        LogUtils.logInfoMessage("cloud", "cloud==" + queryUrl);
        return sendUrl(queryUrl + encode, false, null);
    }
    
    /**
     * Stays null until generateRequestId() first needs it.
     */
    private CloudSearchManager dictionary;
}
