/*
 * Fetches the book cards with a GET that sends no user, so guests and signed-in users ask the same
 * thing.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.model.NewWelfareCardResult;

/** The book cards under the welfares. */
public class WelfareCardTask extends WelfareServerTask<NewWelfareCardResult> {
    public WelfareCardTask(Context context) {
        super(context);
    }

    @Override
    public NewWelfareCardResult call() throws Exception {
        return ask("GET", "/welfare/cards", NewWelfareCardResult.class);
    }
}
