/*
 * A book card as Gson reads it from the server, exposed only through getters: its id, name, data
 * source, layout number, books, a total count and an optional TempCard.
 */
package com.pelverix.model;

import java.util.List;

/** A book card from the server: its tag, layout and books. */
public class JXBookTagInfo {
    private int id;
    private String name;
    private String tagDataSource;
    private int layout;
    /**
     * Null when the JSON has no books array, since Gson leaves missing fields unset.
     */
    private List<JXBookItem> books;
    private int tempTotalCount;
    private TempCard tempCard;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTagDataSource() {
        return tagDataSource;
    }

    public int getLayout() {
        return layout;
    }

    public List<JXBookItem> getBooks() {
        return books;
    }

    public int getTempTotalCount() {
        return tempTotalCount;
    }

    public TempCard getTempCard() {
        return tempCard;
    }
}
