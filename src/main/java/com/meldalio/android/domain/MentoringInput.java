package com.meldalio.android.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

/**
 * Null fields are omitted when serialized. The root name applies only when Jackson root wrapping
 * is enabled.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonRootName("mentoringInput")
public class MentoringInput {

    private String type;
    /**
     * The Booleans are boxed so that "not chosen" (null, omitted) differs from an explicit false.
     */
    private Boolean wantsNotificationEmail;
    private Boolean wantsNotificationPush;

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the wantsNotificationEmail
     */
    public Boolean getWantsNotificationEmail() {
        return wantsNotificationEmail;
    }

    /**
     * @param wantsNotificationEmail
     *            the wantsNotificationEmail to set
     */
    public void setWantsNotificationEmail(Boolean wantsNotificationEmail) {
        this.wantsNotificationEmail = wantsNotificationEmail;
    }

    /**
     * @return the wantsNotificationPush
     */
    public Boolean getWantsNotificationPush() {
        return wantsNotificationPush;
    }

    /**
     * @param wantsNotificationPush
     *            the wantsNotificationPush to set
     */
    public void setWantsNotificationPush(Boolean wantsNotificationPush) {
        this.wantsNotificationPush = wantsNotificationPush;
    }

}
