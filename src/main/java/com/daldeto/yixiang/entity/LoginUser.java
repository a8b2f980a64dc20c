/*
 * Mutable holder for the signed-in user's id, name and the cookie string captured at login, filled
 * in through setters.
 */
package com.daldeto.yixiang.entity;

/**
 * 当前登录的用户，连同登录时的Cookie
 */
public class LoginUser
{
    private int uid;
    private String username;
    /**
     * Stored as a single string exactly as set; nothing here parses or checks it.
     */
    private String cookieString_for_BaseDomain;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCookieString_for_BaseDomain() {
        return cookieString_for_BaseDomain;
    }

    public void setCookieString_for_BaseDomain(String cookieString_for_BaseDomain) {
        this.cookieString_for_BaseDomain = cookieString_for_BaseDomain;
    }
}
