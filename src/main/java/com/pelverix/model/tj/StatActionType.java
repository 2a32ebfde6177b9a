/*
 * The action names a stats record can carry; view is the only one.
 */
package com.pelverix.model.tj;

public enum StatActionType {
    view
}
