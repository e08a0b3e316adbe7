/*
 * Holds the current downloaded skin and a backup skin; a null current skin means no skin has been
 * applied.
 */
package com.mellarix.wubiime.app.entity;

import com.mellarix.framework.base.DefaultLoggable;

/**
 * 皮肤状态
 */
public class SkinState extends DefaultLoggable {

    private DownloadSkin skin;
    private DownloadSkin backupSkin;

    public void setSkin(DownloadSkin skin) {
        this.skin = skin;
    }

    public void setBackupSkin(DownloadSkin backupSkin) {
        this.backupSkin = backupSkin;
    }

    public DownloadSkin getSkin() {
        return skin;
    }

    public DownloadSkin getBackupSkin() {
        return backupSkin;
    }

    /**
     * 是否没有换皮
     */
    public boolean hasNoSkin(){
        // Checks only skin, so a backup alone still reports no skin.
        return skin == null;
    }
}
