/*
 * Holds a book's id and title, neither of which can change; it is Serializable so it can travel as
 * an intent extra, as BookDetailsActivity.createIntent sends it.
 */
package com.pelverix.model;

import java.io.Serializable;

public class Book implements Serializable {
    private final String bookID;
    private final String bookTitle;

    public Book(String bookID, String bookTitle) {
        this.bookID = bookID;
        this.bookTitle = bookTitle;
    }

    public String getBookID() {
        return bookID;
    }

    public String getBookTitle() {
        return bookTitle;
    }
}
