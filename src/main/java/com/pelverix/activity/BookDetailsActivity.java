/*
 * Builds the intent for the book details screen. The Book travels as a Serializable extra, and the
 * opening page's name goes under SupperActivity.EXTRA_FROM.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;

/** A book's details, a screen of the wider app that this one only opens. */
public class BookDetailsActivity extends Activity {
    public static final String EXTRA_BOOK = "book";

    public static Intent createIntent(Context context, Book book, String from) {
        // from uses the key that SupperActivity.getParentPageName reads back.
        return new Intent(context, BookDetailsActivity.class).putExtra(EXTRA_BOOK, book)
                .putExtra(SupperActivity.EXTRA_FROM, from);
    }
}
