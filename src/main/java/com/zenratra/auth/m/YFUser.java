/*
 * Serializable record of the signed-in user, filled by AuthClient from the request values and the
 * server reply, and stored by UserCache. It keeps the userid, social type and account, idfa and
 * bundleid, plus the time at which the reply was accepted.
 */
package com.zenratra.auth.m;

import java.io.Serializable;

public class YFUser implements Serializable {

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public STYPE getStype() {
        return stype;
    }

    public void setStype(STYPE stype) {
        this.stype = stype;
    }

    public String getSaccount() {
        return saccount;
    }

    public void setSaccount(String saccount) {
        this.saccount = saccount;
    }

    public String getIdfa() {
        return idfa;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public String getBundleid() {
        return bundleid;
    }

    public void setBundleid(String bundleid) {
        this.bundleid = bundleid;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    private String userid;
    private STYPE stype;
    private String saccount;
    private String idfa;
    private String bundleid;
    private String attribute;

    private long lastAliveTime;

    /**
     * AuthClient stamps this each time it turns a server reply into the cached user.
     */
    public void setLastAliveTime() {
        lastAliveTime = System.currentTimeMillis();
    }

    /**
     * Alive time for save response user
     */
    private static final long ALIVE_TIME = 10*24*60*60*1000L;

    /**
     * ALIVE_TIME is 10 × 24 × 60 × 60 × 1000 = 864,000,000 ms, ten days; returns true once more
     * than that has passed since the last stamp, and a user never stamped has lastAliveTime 0, so
     * it always returns true.
     */
    public boolean needUpdateAliveTime() {
        long lastInterval = System.currentTimeMillis() - lastAliveTime;
        return lastInterval > ALIVE_TIME;
    }

    @Override
    public String toString() {
        // Leaves out bundleid, attribute and lastAliveTime.
        return "YFUser{" +
                "userid='" + userid + '\'' +
                ", stype=" + stype +
                ", saccount='" + saccount + '\'' +
                ", idfa='" + idfa + '\'' +
                '}';
    }
}
