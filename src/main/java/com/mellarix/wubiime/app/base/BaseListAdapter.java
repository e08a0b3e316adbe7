package com.mellarix.wubiime.app.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

/**
 * List adapter base that keeps the context, its resources and an inflater for the subclass's
 * getView.
 */
public abstract class BaseListAdapter extends com.mellarix.framework.base.BaseListAdapter {
    protected Context context;
    protected Resources resources;
    protected LayoutInflater inflater;

    public BaseListAdapter(Context context) {
        super();
        this.context = context;
        this.resources = context.getResources();
        this.inflater = LayoutInflater.from(context);
    }
}
