/*
 * Holds a row's statistics source and tag name; HotModelAdapter passes it unchanged to the row's
 * ClickCallBack.
 */
package com.pelverix.model;

/** Where the books of a row come from, for statistics. */
public class HotStat {
    private String from;
    private String tagName;

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
