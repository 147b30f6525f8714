/*
 * Social account types; getName gives the lowercase string sent as stype in auth requests.
 */
package com.zenratra.auth.m;

public enum STYPE {
    FACEBOOK("facebook"),
    GOOGLE("google"),
    TWITER("twiter"),
    EMAIL("email"),
    PHONE("phone"),
    ADJUST("adjust"),
    IDFA("idfa"),
    OTHERS("others");
    
    private final String name;

    STYPE(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
