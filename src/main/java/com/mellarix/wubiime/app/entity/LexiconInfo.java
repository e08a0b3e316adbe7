/*
 * Describes one downloadable lexicon: its name, URL, icon, version, description and an int status.
 * The city lexicon screen moves that status through the STATUS_ values. The class also maps a
 * lexicon URL to its local archive path on the SD card.
 */
package com.mellarix.wubiime.app.entity;

import com.mellarix.framework.base.DefaultLoggable;
import com.mellarix.framework.utils.FileUtils;

import java.io.File;

/**
 * 词库信息
 */
public class LexiconInfo extends DefaultLoggable {

    /**
     * Defaults to 0, the value the city lexicon screen treats as not downloaded, so a failed row
     * can be tapped again.
     */
    public static int STATUS_FAILED; // 失败
    public static int STATUS_DOWNLOADING = 1; //下载中
    public static int STATUS_INSTALLED = 2; //已安装
    public static int STATUS_UPDATE = 3;

    private String name;
    private String url;
    private String iconPath;
    private int status;
    private String version; //版本号
    private String description;

    /**
     * Builds the path as the base directory plus the URL's last segment, creating the directory if
     * it is missing. Returns null for a null url or when the directory still cannot be found.
     * Example: a URL ending in /files/hebei.zip gives <sdcard>/WuBi/lexicon/hebei.zip.
     */
    public static String getLocalLexiconPath(String url) {
        if(url == null){
            return null;
        }
        String baseDirectory = FileUtils.getSdCardPath() + "/WuBi/lexicon/";
        File file = new File(baseDirectory);
        if(!file.exists() || !file.isDirectory()){
            file.mkdirs();
        }

        if(file.exists() && file.isDirectory()){
            String fileName = url.split("/")[url.split("/").length - 1];
            return baseDirectory + fileName;
        }else{
            return null;
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setLabel(String label) {

    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTag(String tag){

    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取词库状态
     */
    public int getStatus() {
        return status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }
}
