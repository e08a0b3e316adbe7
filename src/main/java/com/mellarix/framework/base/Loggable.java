/*
 * Abstract base that gives subclasses logging methods tagged with the concrete class name; logInfo
 * is routed to LogUtils' error-message call and logDebug to its info-message call.
 */
package com.mellarix.framework.base;

import com.mellarix.framework.utils.LogUtils;

/**
 * 基本信息
 * 
 */
public abstract class Loggable {

	private String tag = getClass().getName();

	public void logInfo(String text) {
		LogUtils.logErrorMessage(tag, text);
	}

	public void logDebug(String text) {
		LogUtils.logInfoMessage(tag, text);
	}

	public void logError(Throwable throwable) {
		LogUtils.logThrowable(tag, throwable);

	}

	public void logError(String text, Throwable throwable) {
		LogUtils.logError(tag, text, throwable);
	}

}
