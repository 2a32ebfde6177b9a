/*
 * The server's card list answer; getTags is null when the JSON has no tags.
 */
package com.pelverix.model;

import java.util.List;

public class NewWelfareCardResult {
    private List<JXBookTagInfo> tags;

    public List<JXBookTagInfo> getTags() {
        return tags;
    }
}
