/*
 * Wraps one LogEntryStats whose property name, logEntryStats, comes from the getter and setter;
 * NON_NULL inclusion leaves the property out of JSON while no stats are set.
 */
package com.meldalio.android.domain.wrapper;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.meldalio.android.domain.LogEntryStats;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class LogEntryStatsWrapper {

    private LogEntryStats logStats;

    public LogEntryStats getLogEntryStats() {
        return logStats;
    }

    public void setLogEntryStats(LogEntryStats logStats) {
        this.logStats = logStats;
    }
}
