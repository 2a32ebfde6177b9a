/*
 * A server book entry filled by Gson; toBook copies its id and title into a Book.
 */
package com.pelverix.model;

/** A book in a card from the server. */
public class JXBookItem {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public Book toBook() {
        return new Book(id, title);
    }
}
