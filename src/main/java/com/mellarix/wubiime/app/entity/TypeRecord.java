/*
 * Carries one typing record: the keys typed, the text committed, the input method type, the last
 * input time, a frequency count and an update time. It also offers a check that its string fields
 * are filled in.
 */
package com.mellarix.wubiime.app.entity;

import com.mellarix.framework.base.DefaultLoggable;
import com.mellarix.framework.utils.StringUtils;

public class TypeRecord extends DefaultLoggable {

    public static String DEFAULT_IME_TYPE = "4"; //默认输入法类型

    long time; //最后输入时间
    String key; //键盘输入的字符串
    String text; //最终输入内容
    String imeType; //输入法类型
    long frequency; //字符串出现次数
    long updateTime;

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setImeType(String imeType) {
        this.imeType = imeType;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getFrequency() {
        return frequency;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImeType() {
        return imeType;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    /**
     * True when StringUtils.isBlank reports any of key, text or imeType. The numeric fields are
     * not checked, so a zero time or frequency still passes.
     */
    public boolean hasBlankField(){
        if(StringUtils.isBlank(key) || StringUtils.isBlank(text) || StringUtils.isBlank(imeType)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // updateTime is left out of this text.
        return "TypeRecord [time=" + time + ", key=" + key + ", text=" + text + ", imeType=" + imeType + ", frequency=" + frequency + "]";
    }

}
