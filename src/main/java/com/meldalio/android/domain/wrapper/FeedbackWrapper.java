/*
 * Plain holder for one Feedback, with a no-argument constructor and a setter, so it can be created
 * empty and filled later or built around an existing feedback.
 */
package com.meldalio.android.domain.wrapper;

import com.meldalio.android.domain.Feedback;

/**
 * Holds one Feedback, null until set.
 */
public class FeedbackWrapper {

    private Feedback feedback;

    public FeedbackWrapper() {
    }

    public FeedbackWrapper(Feedback feedback) {
        this.feedback = feedback;
    }

    public Feedback getFeedback() {
        return feedback;
    }

    public void setFeedback(Feedback feedback) {
        this.feedback = feedback;
    }

}
