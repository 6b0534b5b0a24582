/*
 * Binds a list of log entries to list rows. Each row shows the entry's time and up to four icons,
 * for blood glucose, meal, insulin and note, according to which values the entry holds. Rows are
 * recycled: the child views are found once, kept in a ViewHolder attached to the row as its tag,
 * and reused on later calls to getView.
 */
package com.meldalio.android.junior;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalio.android.domain.Image;
import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.TherapySettings;
import com.meldalio.android.junior.util.PointsUtil;
import com.meldalio.android.text.UtcDateFormat;

import java.text.DateFormat;
import java.util.List;

public class EntriesAdapter extends BaseAdapter {

    private Context context;

    private List<LogEntry> logEntries;

    private LayoutInflater inflater;

    private TherapySettings settings;
    private DateFormat dateFormat;

    public EntriesAdapter(Context context, List<LogEntry> logEntries) {
        super();
        // The application context is kept for the image checks in getView, so the adapter holds no
        // reference to the activity.
        this.context = context.getApplicationContext();
        this.inflater = LayoutInflater.from(context);
        this.logEntries = logEntries;
        // Passed to the entry getters that read the measured glucose and carbohydrate values.
        this.settings = TherapySettings.getInstance(context);
        // Entry times are formatted with the pattern from the date_format_time string through
        // UtcDateFormat.
        this.dateFormat = UtcDateFormat.getInstance(context.getString(R.string.date_format_time));
    }

    @Override
    public Object getItem(int position) {
        // Uses List.get, so a position outside the list throws IndexOutOfBoundsException.
        return logEntries.get(position);
    }

    @Override
    public int getCount() {
        return logEntries.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        ViewHolder holder;

        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // in its tag gives the child views without another lookup.
        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.list_entry, null);
            holder.textTime = (TextView) v.findViewById(R.id.text_time);
            holder.imageBloodGlucose = (ImageView) v.findViewById(R.id.image_blood_glucose);
            holder.imageMeal = (ImageView) v.findViewById(R.id.image_meal);
            holder.imageInsuline = (ImageView) v.findViewById(R.id.image_insuline);
            holder.imageNote = (ImageView) v.findViewById(R.id.image_note);
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder) v.getTag();
        }

        LogEntry entry = (LogEntry) getItem(position);
        holder.textTime.setText(dateFormat.format(entry.getDate()));

        //Check if Blood Glucose is entered
        Float value = entry.getBloodGlucoseMeasurement(settings);
        // A glucose value that is null, 0.0 or NaN counts as not entered and hides the icon. Both
        // outcomes set the visibility, because a recycled row may still show the previous entry's
        // icons.
        if (value == null || value == 0.0f || value.isNaN()) {
            holder.imageBloodGlucose.setVisibility(View.INVISIBLE);
        }
        else {
            holder.imageBloodGlucose.setVisibility(View.VISIBLE);
        }

        //Check if first meal image is set
        List<Image> images = entry.getMealImages();
        if (images != null && images.size() > 0
                && PointsUtil.isImageValid(context, images.get(0))) {
            holder.imageBloodGlucose.setVisibility(View.VISIBLE);
        }
        //check if Carbs are set for meal
        value = entry.getMealCarbohydrates(settings);
        // Carbohydrates follow the same rule: null, 0.0 or NaN hides the meal icon.
        if (value == null || value == 0.0f || value.isNaN()) {
            holder.imageMeal.setVisibility(View.INVISIBLE);
        }
        else {
            holder.imageMeal.setVisibility(View.VISIBLE);
        }
        //check if second meal image is set
        if (images != null && images.size() > 1
                && PointsUtil.isImageValid(context, images.get(1))) {
            holder.imageMeal.setVisibility(View.VISIBLE);
        }
        //check if insuline is present
        if (entry.containsInsulineValue()) {
            holder.imageInsuline.setVisibility(View.VISIBLE);
        }
        else {
            holder.imageInsuline.setVisibility(View.INVISIBLE);
        }
        //check if note is present
        String note = entry.getNote();
        // Only a null or zero-length note hides the note icon. A note made only of spaces still
        // has a length greater than 0, so its icon is shown.
        if (note == null || note.length() <= 0) {
            holder.imageNote.setVisibility(View.INVISIBLE);
        }
        else {
            holder.imageNote.setVisibility(View.VISIBLE);
        }

        return v;

    }

    /**
     * Holds the views of a list row.
     * 
     */
    class ViewHolder {
        /**
         * One field for each child view that getView updates.
         */
        public TextView textTime;
        public ImageView imageBloodGlucose;
        public ImageView imageMeal;
        public ImageView imageInsuline;
        public ImageView imageNote;
    }
}
