/*
 * Two distinct event codes that make live welfare screens reload their rows.
 */
package com.pelverix.service;

/** Events of the app's settings, sent to live screens through SupperActivity.sendEvent. */
public class SettingService {
    public static final int EVENT_WELFARE_STATUS_CHANGED = 1001;
    public static final int EVENT_WELFARE_PROGRESS_CHANGED = 1002;
}
