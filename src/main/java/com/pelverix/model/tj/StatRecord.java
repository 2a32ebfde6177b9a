/*
 * A stats row made with getNewInstance and filled by setters, then written by SFHelper.addToDB,
 * whose columns match these fields one for one.
 */
package com.pelverix.model.tj;

/** One stats record: on which page, opened from which, what was done to what, and when. */
public class StatRecord {
    private String page;
    private String parentPage;
    private String action;
    private String target;
    /**
     * Set when the record is built, not when it is saved, so a record saved later still carries
     * its creation time in epoch milliseconds.
     */
    private final long time = System.currentTimeMillis();

    public static StatRecord getNewInstance() {
        return new StatRecord();
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getParentPage() {
        return parentPage;
    }

    public void setParentPage(String parentPage) {
        this.parentPage = parentPage;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public long getTime() {
        return time;
    }
}
