package com.mellarix.wubiime.app.entity;

import com.mellarix.framework.base.DefaultLoggable;

/**
 * 皮肤基类. The skin home grid holds custom and downloaded skins in one list, so both extend it.
 */
public abstract class Skin extends DefaultLoggable {

    /** Local row id in the skin database; 0 for entries that were never saved. */
    protected int id;
    /** 1 default, 2 custom, 3 download. */
    protected int type;
    protected String name;
    protected String version;
    /** Directory of a custom skin (ending in a separator) or archive file of a downloaded skin. */
    protected String path;
    protected String previewPath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPath() {
        return path;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }
}
