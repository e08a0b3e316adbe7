package com.mellarix.framework.base;

/**
 * 默认可打印log
 * 
 */
public abstract class DefaultLoggable extends Loggable {

}
