package com.meldalio.android.domain.formatters.matcher;

import android.content.Context;

import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.formatters.AllTextFormatter;
import com.meldalio.android.domain.formatters.BaseActivityFormatter;
import com.meldalio.android.domain.formatters.BaseBasalFormatter;
import com.meldalio.android.domain.formatters.BaseBloodGlucoseFormatter;
import com.meldalio.android.domain.formatters.BaseBolusFormatter;
import com.meldalio.android.domain.formatters.BaseCarbsFormatter;
import com.meldalio.android.domain.formatters.BaseLocationFormatter;
import com.meldalio.android.domain.formatters.LogEntryFormatter;
import com.meldalio.android.util.TagsUtilBase;

/**
 * Matches a LogEntry against search terms by asking each formatter in turn.
 */
public class LogEntryMatcher {

    private final LogEntryFormatter[] mFormatters = new LogEntryFormatter[7];

    public LogEntryMatcher(Context context, TagsUtilBase tagUtil){
        mFormatters[0] = new BaseBloodGlucoseFormatter(context);
        mFormatters[1] = new BaseBolusFormatter(context);
        mFormatters[2] = new BaseBasalFormatter(context);
        mFormatters[3] = new BaseCarbsFormatter(context);
        mFormatters[4] = new BaseActivityFormatter(context);
        mFormatters[5] = new BaseLocationFormatter(context);
        mFormatters[6] = new AllTextFormatter(context, tagUtil);
    }

    /**
     * Checks, if the supplied LogEntry matches the search terms
     * @param entry The LogEntry to compare with the search terms
     * @param searchTerms The search terms that are passed to each formatter
     * @return True if any formatter matches the search terms, false otherwise
     */
    public boolean isEntryMatching(LogEntry entry, CharSequence... searchTerms){
        boolean isMatching = true;

        // Returns true as soon as the first formatter matches.
        for(LogEntryFormatter formatter: mFormatters){
            // Formatters are reused across calls, so each one must be pointed at the current entry
            // before it is asked.
            formatter.setLogEntry(entry);
            if(formatter.isMatchingSearchTerms(searchTerms)){
                return isMatching;
            }
        }
        if(!isStringMatching(entry.getLocationText())){
            isMatching = false;
        }


        return isMatching;
    }

    /**
     * Test if the string contains any of the search terms
     * @param string The string to be tested
     * @param searchTerms The search terms. If any of the search terms are contained in string
     *                    true is returned
     * @return True on success false otherwise
     */
    public static boolean isStringMatching(String string, CharSequence... searchTerms){
        boolean isMatching = true;
        if(searchTerms != null){
            if(string != null){
                // Returns on the first term found, so the order of the terms does not change the
                // result.
                for(CharSequence term : searchTerms){
                    if(string.toLowerCase().contains(term.toString().toLowerCase())){
                        return isMatching;
                    }
                }
                isMatching = false;
            } else{
                isMatching = false;
            }
        }

        return isMatching;
    }
}
