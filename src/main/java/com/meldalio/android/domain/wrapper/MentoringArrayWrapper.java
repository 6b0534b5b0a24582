/*
 * Holds a list of Mentoring objects filled from the JSON property "mentoring", readable by
 * position, growable one item at a time and iterable; the list stays null until the setter or add
 * supplies it.
 */
package com.meldalio.android.domain.wrapper;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.meldalio.android.domain.Mentoring;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MentoringArrayWrapper implements Iterable<Mentoring> {

    private List<Mentoring> mentorings;

    public List<Mentoring> getMentorings() {
        return mentorings;
    }

    @JsonProperty("mentoring")
    public void setMentorings(List<Mentoring> mentorings) {
        this.mentorings = mentorings;
    }

    public Mentoring get(int pos) {
        // A null list gives null for any position; otherwise an out-of-range position throws from
        // the list.
        return mentorings == null ? null : mentorings.get(pos);
    }

    public void add(Mentoring mentoring) {
        if (mentorings == null) {
            mentorings = new ArrayList<>();
        }
        mentorings.add(mentoring);
    }

    @Override
    public Iterator<Mentoring> iterator() {
        // Needs the list set first, by setMentorings or add.
        return mentorings.iterator();
    }
}
