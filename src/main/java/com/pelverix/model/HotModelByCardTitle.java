/*
 * Holds a card header's data, which cannot change: the title and the ARGB colour HotModelAdapter
 * draws it in, whether the more link shows, and the card type id that goes with it when the card's
 * full list opens.
 */
package com.pelverix.model;

public class HotModelByCardTitle {
    private final String title;
    private final String cardTypeId;
    private final int color;
    private final boolean hasMore;

    public HotModelByCardTitle(String title, String cardTypeId, int color, boolean hasMore) {
        this.title = title;
        this.cardTypeId = cardTypeId;
        this.color = color;
        this.hasMore = hasMore;
    }

    public String getTitle() {
        return title;
    }

    public String getCardTypeId() {
        return cardTypeId;
    }

    public int getColor() {
        return color;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
