/*
 * A card's optional extra, holding only a title filled by Gson.
 */
package com.pelverix.model;

public class TempCard {
    private String title;

    public String getTitle() {
        return title;
    }
}
