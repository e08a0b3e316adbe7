package com.mellarix.framework.imageloader.cache;

/**
 * 图片显示选项
 */
public class DisplayOptions {
}
