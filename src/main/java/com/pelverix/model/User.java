/*
 * The signed-in account as Gson reads it; isTempUser reports its temp flag.
 */
package com.pelverix.model;

public class User {
    private String id;
    private String name;
    private boolean temp;

    public String getId() {
        return id;
    }

    public boolean isTempUser() {
        return temp;
    }
}
