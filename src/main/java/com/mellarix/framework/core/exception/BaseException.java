/*
 * Checked exception carrying only a message, for the framework's own errors.
 */
package com.mellarix.framework.core.exception;

/**
 * 框架异常的基础类
 */
public class BaseException extends Exception {

    public BaseException(String message) {
        super(message);
    }
}
