/*
 * Answers questions about the system's input methods: which are enabled, whether a given id is the
 * current default, and whether a package has an enabled input method.
 */
package com.mellarix.wubiime.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * 检测输入法是否打开
 *
 */
public class ImeUtils {

    /**
     * 获取启用的输入法
     */
    public static List<InputMethodInfo> getEnabledInputMethods(Context context){
        // Returns null for a null context; otherwise the list comes straight from
        // InputMethodManager.
        if(context == null){
            return null;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return inputMethodManager.getEnabledInputMethodList();
    }

    /**
     * 判断当前输入法是否为默认输入法
     */
    public static boolean isDefaultInputMethod(Context context, String enableIme){
        if(context == null || enableIme == null){
            return false;
        }

        ContentResolver contentResolver = context.getContentResolver();
        // The setting holds the default input method's id, so enableIme must be given in that same
        // id form; a bare package name will not match.
        String defaultIme = Settings.Secure.getString(contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD);
        if(enableIme.equals(defaultIme)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Matches by package name only, so any enabled input method from that package counts. Returns
     * false for a null name or an empty list.
     */
    public static boolean isInputMethodEnabled(Context context, String packageName){
        List<InputMethodInfo> list = getEnabledInputMethods(context);
        boolean enabled = false;
        if(packageName != null && list != null && list.size() > 0){
            int size = list.size();
            for(int i=0; i<size; i++){
                String pkgName = list.get(i).getPackageName();
                if(packageName.equals(pkgName)) {
                    enabled = true;
                    break;
                }
            }
        }

        return enabled;
    }

}
