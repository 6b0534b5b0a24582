/*
 * Holds one LogEntryNotificationParams behind no-argument and one-argument constructors and a bean
 * getter and setter, so the params can be built directly or filled by a mapper and passed on as
 * the single property logEntryNotificationParams.
 */
package com.meldalio.android.domain.wrapper;

import com.meldalio.android.domain.LogEntryNotificationParams;

public class LogEntryNotificationParamsWrapper {

    private LogEntryNotificationParams logEntryNotificationParams;

    public LogEntryNotificationParamsWrapper() {
    }

    public LogEntryNotificationParamsWrapper(LogEntryNotificationParams notificationParams) {
        this.logEntryNotificationParams = notificationParams;
    }

    public LogEntryNotificationParams getLogEntryNotificationParams() {
        return logEntryNotificationParams;
    }

    public void setLogEntryNotificationParams(LogEntryNotificationParams notificationParams) {
        this.logEntryNotificationParams = notificationParams;
    }

}
