/*
 * Posts to the login path and stores the returned User as current, so later tasks send that user's
 * id.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.model.User;
import com.pelverix.util.AccountUtil;

/** Signs in and makes the signed-in user the current one. */
public class LoginTask extends WelfareServerTask<Void> {
    public LoginTask(Context context) {
        super(context);
    }

    @Override
    public Void call() throws Exception {
        // A failed request throws before this store, so the current user stays as it was.
        AccountUtil.setCurrentUser(ask("POST", "/login", User.class));
        return null;
    }
}
