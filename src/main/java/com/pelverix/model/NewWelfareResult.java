/*
 * The welfare list answer. The user's creation time and the server time come once at the top, and
 * NewWelfareItem has setters to take them.
 */
package com.pelverix.model;

import java.util.List;

/** The user's welfares, the user's creation time and the server's time. */
public class NewWelfareResult {
    private List<NewWelfareItem> welfares;
    private String userCreateDate;
    private String nowTime;

    public List<NewWelfareItem> getWelfares() {
        return welfares;
    }

    public String getUserCreateDate() {
        return userCreateDate;
    }

    public String getNowTime() {
        return nowTime;
    }
}
