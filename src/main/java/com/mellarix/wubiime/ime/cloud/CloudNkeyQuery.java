/*
 * Holds a cloud base address and a protected constructor that passes a null context to
 * RequestSession.
 */
package com.mellarix.wubiime.ime.cloud;

import com.mellarix.framework.request.RequestSession;

public class CloudNkeyQuery extends RequestSession{

    private static String baseUrl = "http://cloud.imecloud.example/";

    static {
        String queryUrl = baseUrl + "query/nkey001?param=";
    }

    protected CloudNkeyQuery() {
        super(null);
    }
    
    public String[] queryNkey(String query) {
		throw null;
  	}


}
