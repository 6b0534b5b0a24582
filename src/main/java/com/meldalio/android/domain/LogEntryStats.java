/*
 * Jackson model holding one entry count under the logEntryStats root name; the count is left out
 * of the output when it is null.
 */
package com.meldalio.android.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonRootName("logEntryStats")
public class LogEntryStats {

    private Long entryCount;

    public Long getEntryCount() {
        return entryCount;
    }

    public void setEntryCount(Long entryCount) {
        this.entryCount = entryCount;
    }

}
