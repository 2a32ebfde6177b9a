/*
 * One welfare as Gson reads it. HotModelAdapter reads status 0, 1 and 2 as to finish, to claim and
 * received, and parses userCreateDate and nowTime to judge the seven-day window. The setters let a
 * caller copy those times in from the surrounding result or mark a claim done.
 */
package com.pelverix.model;

/** One welfare of the user: its id, name and status, with the times that judge its window. */
public class NewWelfareItem {
    private int welfare;
    private String name;
    private int status;
    private String userCreateDate;
    private String nowTime;

    public int getWelfare() {
        return welfare;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUserCreateDate() {
        return userCreateDate;
    }

    public void setUserCreateDate(String userCreateDate) {
        this.userCreateDate = userCreateDate;
    }

    public String getNowTime() {
        return nowTime;
    }

    public void setNowTime(String nowTime) {
        this.nowTime = nowTime;
    }
}
