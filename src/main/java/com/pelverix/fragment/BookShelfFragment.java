/*
 * Keeps the shelf grid's span count of 3 in one place for other screens to read.
 */
package com.pelverix.fragment;

/** The book shelf; other screens share its grid's span count. */
public class BookShelfFragment {
    private static final int SPAN_COUNT = 3;

    public static int getSpanCount() {
        return SPAN_COUNT;
    }
}
