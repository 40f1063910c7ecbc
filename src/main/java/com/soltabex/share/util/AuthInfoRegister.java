/*
 * Keeps one process-wide map from AuthType to IAuthInfo, created eagerly. register adds entries,
 * and readers use the public map directly.
 */
package com.soltabex.share.util;

import com.soltabex.share.AuthType;
import com.soltabex.share.IAuthInfo;

import java.util.HashMap;

public class AuthInfoRegister {
    private final static AuthInfoRegister INSTANCE = new AuthInfoRegister();
    public HashMap<AuthType, IAuthInfo> authInfoHashMap = new HashMap<>();

    private AuthInfoRegister() {
    }

    public void register(AuthType authType, IAuthInfo authInfo){
        // A second register for the same type replaces the earlier entry.
        authInfoHashMap.put(authType, authInfo);
    }

    public static AuthInfoRegister getInstance() {
        return INSTANCE;
    }
}
