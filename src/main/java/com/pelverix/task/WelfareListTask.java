/*
 * Fetches the welfares for the current user's id; a guest sends an empty id.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.model.NewWelfareResult;

/** The current user's welfares. */
public class WelfareListTask extends WelfareServerTask<NewWelfareResult> {
    public WelfareListTask(Context context) {
        super(context);
    }

    @Override
    public NewWelfareResult call() throws Exception {
        return ask("GET", "/welfare/list?user=" + userId(), NewWelfareResult.class);
    }
}
