/*
 * Posts a claim for one welfare under the current user's id and returns the reward the server
 * sends back. getWelfareId tells the caller which row the result belongs to.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.model.TakeWelfareResult;

/** Claims a welfare's reward for the current user. */
public class TakeWelfareTask extends WelfareServerTask<TakeWelfareResult> {
    private final int welfareId;

    public TakeWelfareTask(Context context, int welfareId) {
        super(context);
        this.welfareId = welfareId;
    }

    public int getWelfareId() {
        return welfareId;
    }

    @Override
    public TakeWelfareResult call() throws Exception {
        // A guest sends an empty user value.
        return ask("POST", "/welfare/take?user=" + userId() + "&welfare=" + welfareId, TakeWelfareResult.class);
    }
}
