/*
 * A claim's answer as Gson reads it; both fields stay 0 when the JSON leaves them out.
 */
package com.pelverix.model;

/** A claimed reward: 1 is vouchers, any other is VIP days; num is how many. */
public class TakeWelfareResult {
    private int reward;
    private int num;

    public int getReward() {
        return reward;
    }

    public int getNum() {
        return num;
    }
}
