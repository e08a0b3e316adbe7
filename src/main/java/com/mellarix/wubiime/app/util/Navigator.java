/*
 * Starts app screens from a given context. Each method builds an explicit intent for one target
 * activity and attaches its argument as an extra. Each method does nothing when its argument is
 * null, and the receiving screen must read the extra under exactly the same key.
 */
package com.mellarix.wubiime.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mellarix.wubiime.app.entity.ClassifyLexicon;
import com.mellarix.wubiime.app.entity.CustomSkin;
import com.mellarix.wubiime.app.entity.DownloadSkin;
import com.mellarix.wubiime.app.lexicon.LexiconSecondaryActivity;
import com.mellarix.wubiime.app.lexicon.MoreLexiconActivity;
import com.mellarix.wubiime.app.skin.CropImageActivity;
import com.mellarix.wubiime.app.skin.MoreSkinActivity;
import com.mellarix.wubiime.app.skin.SkinCustomAcitivity;

/**
 * 导航跳转类
 * App页面跳转统一入口
 */
public class Navigator {

    /**
     * 直接跳转
     */
    public static void openActivity(Context context, Class<? extends Activity> activityClass) {
        if (activityClass == null) {
            return;
        }
        Intent intent = new Intent(context, activityClass);
        context.startActivity(intent);
    }

    /**
     * 跳转到更多词库页
     */
    public static void openMoreLexicon(Context context, ClassifyLexicon classify) {
        if (classify == null) {
            return;
        }
        Intent intent = new Intent(context, MoreLexiconActivity.class);
        // The key starts with a space, which MoreLexiconActivity must include when reading the
        // extra.
        intent.putExtra(" secondary_classification_data", classify);
        context.startActivity(intent);
    }

    /**
     * 点击具体皮肤，跳转到更多皮肤页
     */
    public static void openMoreSkin(Context context, DownloadSkin classifySkin){
        if(classifySkin == null){
            return;
        }
        Intent intent = new Intent(context, MoreSkinActivity.class);
        // The whole DownloadSkin goes into the intent, so it must be a type putExtra accepts, such
        // as Parcelable or Serializable.
        intent.putExtra("download_skin", classifySkin);
        context.startActivity(intent);
    }

    /**
     * 跳转到二级词库页
     */
    public static void openSecondaryLexicon(Context context, ClassifyLexicon classify) {
        if (classify == null) {
            return;
        }
        Intent intent = new Intent(context, LexiconSecondaryActivity.class);
        // This key also starts with a space, like the key used for the more-lexicon screen.
        intent.putExtra(" classification_data", classify);
        context.startActivity(intent);
    }

    /**
     * 跳转到裁剪图片页
     */
    public static void openCropImage(Context context, String path){
        if(path == null){
            return;
        }
        Intent intent = new Intent(context, CropImageActivity.class);
        // Both image screens receive the path under image_path; only the target activity differs.
        intent.putExtra("image_path", path);
        context.startActivity(intent);
    }

    /**
     * 跳转到自定义皮肤页
     */
    public static void openSkinCustomWithImage(Context context, String path){
        if(path == null){
            return;
        }
        Intent intent = new Intent(context, SkinCustomAcitivity.class);
        intent.putExtra("image_path", path);
        context.startActivity(intent);
    }

    /**
     * 跳转自定义皮肤
     */
    public static void openSkinCustom(Context context, CustomSkin customSkin){
        if(customSkin == null){
            return;
        }
        Intent intent = new Intent(context, SkinCustomAcitivity.class);
        // SkinCustomAcitivity receives the skin under skin_info here and a path under image_path
        // from openSkinCustomWithImage, so it can be opened either way.
        intent.putExtra("skin_info", customSkin);
        context.startActivity(intent);
    }
}
