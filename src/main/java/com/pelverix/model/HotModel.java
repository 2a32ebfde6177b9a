/*
 * Pairs a fixed view type with a row's data, plus a HotStat and a ClickCallBack that
 * HotModelAdapter hands to the callback when a book in a grouped row is tapped. The adapter casts
 * getData by the type, so each type must be paired with the data it expects.
 */
package com.pelverix.model;

/** One row of a HotModelAdapter: its view type and data. */
public class HotModel<T> {
    /**
     * Final, because list recycling relies on a row keeping its view type.
     */
    private final int type;
    private T data;
    private HotStat stat;
    private ClickCallBack ccb;

    public HotModel(int type) {
        this.type = type;
    }

    public HotModel(int type, T data) {
        this.type = type;
        this.data = data;
    }

    public int getItemViewType() {
        return type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public HotStat getStat() {
        return stat;
    }

    public void setStat(HotStat stat) {
        this.stat = stat;
    }

    public ClickCallBack getCcb() {
        return ccb;
    }

    public void setCcb(ClickCallBack ccb) {
        this.ccb = ccb;
    }

    /** A tap on a book inside a grouped row. */
    public interface ClickCallBack {
        /**
         * position is the row in the adapter and groupPosition the book's index inside that row.
         */
        void callback(Book book, int position, int groupPosition, HotStat stat);
    }
}
