/*
 * Holds the current user in one volatile static field, so a user stored by a background task is
 * seen by the UI thread.
 */
package com.pelverix.util;

import com.pelverix.model.User;

/** The signed-in user; null for a guest. */
public class AccountUtil {
    private static volatile User currentUser;

    public static User getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(User user) {
        currentUser = user;
    }
}
