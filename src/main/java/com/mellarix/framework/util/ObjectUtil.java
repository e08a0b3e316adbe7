package com.mellarix.framework.util;

import com.mellarix.framework.request.RequestSession;

/**
 * 对象工具
 */
public class ObjectUtil {

    /**
     * Null-safe equality. A {@link RequestSession} compared with a String equals it when the
     * String is its request id, so HTTP callbacks can match their request.
     */
    public static boolean isEqual(Object a, Object b) {
        if (a instanceof RequestSession && b instanceof String) {
            return RequestSession.isSameRequest((RequestSession) a, (String) b);
        }
        return a == null ? b == null : a.equals(b);
    }
}
