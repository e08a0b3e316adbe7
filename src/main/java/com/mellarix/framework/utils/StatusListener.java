/*
 * Callbacks for an operation's start, finish and failure, none of which carries data.
 */
package com.mellarix.framework.utils;

public interface StatusListener {

    public void onStart();
    
    public void onFinish();

    public void onError();

}
