/*
 * The page names a stats record can carry, two constants in all.
 */
package com.pelverix.model.tj;

public enum StatPageType {
    page_self, xin_shou_ren_wu
}
