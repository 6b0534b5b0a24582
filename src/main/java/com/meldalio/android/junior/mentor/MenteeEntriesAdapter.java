/*
 * Binds a list of log entries to list rows, one row per entry. Each inflated row keeps a holder of
 * its child views in its tag, so recycled rows skip the view lookups. The constructor prepares the
 * formatters, the glucose unit label, an image loader and a tags helper once, and getView reads
 * them for every row. Each row shows date, time and a tag line, then glucose, meal, insulin and
 * note sections. A section and its separator are hidden when the section has nothing to show.
 * Tapping a shown image opens a dialog for that image's id through one shared click listener.
 */
package com.meldalio.android.junior.mentor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalio.android.domain.Image;
import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.Tag;
import com.meldalio.android.domain.TherapySettings;
import com.meldalio.android.junior.R;
import com.meldalio.android.junior.dialogs.Dialogs;
import com.meldalio.android.junior.util.PointsUtil;
import com.meldalio.android.junior.util.TagsUtil;
import com.meldalio.android.text.UtcDateFormat;
import com.meldalio.android.util.ImageLoaderHelper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Set;

/**
 * Adapter over a caller-supplied list; position maps straight to a list index in getItem and
 * getCount.
 */
public class MenteeEntriesAdapter extends BaseAdapter {
	
	/**
	 * Kept for resource lookups, image validity checks and the image dialog, all of which need an
	 * Activity rather than a plain view.
	 */
	private Activity activity;

	private LayoutInflater inflater;
	/**
	 * Held by reference, so getCount and getItem always read the caller's current list contents.
	 */
	private List<LogEntry> logEntries;
	private TherapySettings settings;
	private DateFormat dateFormatTime;
	private DateFormat dateFormatDate;
	private DecimalFormat decimalFormat;
	/**
	 * Chosen once in the constructor from settings.isUnitMgDl and reused for every row.
	 */
	private String bloodGlucoseUnit;
	private ImageLoaderHelper imageLoaderHelper;
	private TagsUtil tagsUtil;
	
	public MenteeEntriesAdapter(Activity context, List<LogEntry> logEntries, TherapySettings settings) {
		this.activity = context;
		this.inflater = LayoutInflater.from(context);
		this.logEntries = logEntries;
		this.settings = settings;
		// Both patterns come from string resources, so the displayed date and time layout is set
		// there rather than in code.
		this.dateFormatTime = UtcDateFormat.getInstance(context.getString(R.string.date_format_time));
		this.dateFormatDate = UtcDateFormat.getInstance(context.getString(R.string.date_format_date));
		// One number format from the settings is shared by the glucose, carbohydrate and bolus
		// values.
		this.decimalFormat = settings.getDecimalFormat();
		
		imageLoaderHelper = new ImageLoaderHelper(context, R.string.default_backend_url);
		
		tagsUtil = TagsUtil.getInstance(context);
		
		// The unit is read only here, so a settings change after construction keeps the old label
		// until a new adapter is built.
		if(settings.isUnitMgDl()) {
			this.bloodGlucoseUnit = context.getString(R.string.mg_dl);
		} else {
			this.bloodGlucoseUnit = context.getString(R.string.mmol_l);
		}
	}
	
	public Object getItem(int position) {
		return logEntries.get(position);
	}

	public int getCount() {
		return logEntries.size();
	}

	public long getItemId(int position) {
		return 0;
	}


	// opens the tapped image; the view's tag holds the image id
	private View.OnClickListener onImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String id = (String)v.getTag();
			Dialogs.showImageDialog(activity, id, imageLoaderHelper);
		}
	};

	/**
	 * Every view the holder touches is set on both the shown and the hidden branch. A recycled
	 * convertView still carries the previous entry's text, tags and visibility, and skipping a
	 * branch would leak them into this row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;

		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.view_log_entry, null);

			holder.textDate = (TextView) v.findViewById(R.id.text_date);
			holder.textTime = (TextView) v.findViewById(R.id.text_time);
			holder.seperatorTags = v.findViewById(R.id.seperator_tags);
			holder.textTags = (TextView) v.findViewById(R.id.text_tags);
			
			holder.layoutBloodGlucose = v.findViewById(R.id.layout_blood_glucose);
			holder.seperatorBloodGlucose = v.findViewById(R.id.seperator_blood_glucose);
			holder.textBloodGlucose = (TextView) v.findViewById(R.id.text_blood_glucose);
			holder.textBloodGlucoseUnit = (TextView) v.findViewById(R.id.text_blood_glucose_unit);
			holder.imageBloodGlucose = (ImageView) v.findViewById(R.id.image_blood_glucose);
			
			holder.layoutMeal = v.findViewById(R.id.layout_meal);
			holder.seperatorMeal = v.findViewById(R.id.seperator_meal);
			holder.textMeal = (TextView) v.findViewById(R.id.text_meal);
			holder.textMealUnit = (TextView) v.findViewById(R.id.text_meal_unit);
			holder.imageMeal = (ImageView) v.findViewById(R.id.image_meal);
			
			holder.layoutInsuline = v.findViewById(R.id.layout_insuline);
			holder.seperatorInsuline = v.findViewById(R.id.seperator_insuline);
			holder.textBolus = (TextView) v.findViewById(R.id.text_bolus);
			holder.textBasal = (TextView) v.findViewById(R.id.text_basal);
			
			holder.layoutNote = v.findViewById(R.id.layout_note);
			holder.textNote = (TextView) v.findViewById(R.id.text_note);
			
			// Storing the holder in the row's tag lets the else branch below recover it without
			// calling findViewById again.
			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		LogEntry entry = (LogEntry) getItem(position);
		
		holder.textTime.setText(dateFormatTime.format(entry.getDate()));
		holder.textDate.setText(dateFormatDate.format(entry.getDate()));

		// The tag line and its separator appear only for a non-null, non-empty names string; null
		// and empty both hide them.
		Set<Tag> tags = tagsUtil.getTags(entry);
		String tagsString = tagsUtil.getNamesString(tags);
		if (tagsString != null && tagsString.length() > 0) {
			holder.textTags.setText(tagsString);
			holder.textTags.setVisibility(View.VISIBLE);
			holder.seperatorTags.setVisibility(View.VISIBLE);
		} else {
			holder.seperatorTags.setVisibility(View.GONE);
			holder.textTags.setVisibility(View.GONE);
		}

		// Records whether any part of the current section has content; it is reset before the meal
		// and insulin sections.
		boolean hasValue = false;

		// show blood glucose if present
		Float fValue = entry.getBloodGlucoseMeasurement(settings);
		// A number counts only if it is non-null, non-zero and not NaN. For example, a glucose
		// value of 0.0 is hidden exactly like a missing one.
		if (fValue != null && fValue != 0 && !fValue.isNaN()) {
			holder.textBloodGlucose.setText(decimalFormat.format(fValue));
			holder.textBloodGlucoseUnit.setText(bloodGlucoseUnit);
			hasValue = true;
		} else {
			// Clearing the text stops a reused row from showing the previous entry's number.
			holder.textBloodGlucose.setText(null);
		}

		// The first meal image is shown in the glucose section and the second in the meal section;
		// any further images are not shown.
		List<Image> images = entry.getMealImages();
		if (images != null && images.size() > 0) {
			Image image = images.get(0);
			if(PointsUtil.isImageValid(activity, image)) {
				hasValue = true;
				holder.imageBloodGlucose.setVisibility(View.VISIBLE);
				// The image id goes in the view's tag, where onImageClickListener reads it when
				// tapped.
				holder.imageBloodGlucose.setTag(image.getId());
				holder.imageBloodGlucose.setOnClickListener(onImageClickListener);
				imageLoaderHelper.displayImage(image.getId(), holder.imageBloodGlucose, null, null);
			} else {
				holder.imageBloodGlucose.setVisibility(View.GONE);
			}
		} else {
			holder.imageBloodGlucose.setVisibility(View.GONE);
		}

		// The section shows if either the number or a valid image exists. For example, glucose 0
		// with a valid first image still shows the section, with the image and empty text.
		if (hasValue) {
			holder.layoutBloodGlucose.setVisibility(View.VISIBLE);
			holder.seperatorBloodGlucose.setVisibility(View.VISIBLE);
		} else {
			holder.layoutBloodGlucose.setVisibility(View.GONE);
			holder.seperatorBloodGlucose.setVisibility(View.GONE);
		}

		if (!settings.isUnitMgDl()) {
			holder.textBloodGlucoseUnit.setText(activity.getText(R.string.mmol_l));
		}

		hasValue = false;

		// show meal if present
		fValue = entry.getMealCarbohydrates(settings);
		// Same non-null, non-zero, not-NaN rule as the glucose value.
		if (fValue != null && fValue != 0 && !fValue.isNaN()) {
			holder.textMeal.setText(decimalFormat.format(fValue));
			hasValue = true;
		} else {
			holder.textMeal.setText(null);
		}

		// Requires at least two images, since index 1 is read.
		if (images != null && images.size() > 1) {
			Image image = images.get(1);
			if(PointsUtil.isImageValid(activity, image)) {
				hasValue = true;
				holder.imageMeal.setVisibility(View.VISIBLE);
				holder.imageMeal.setTag(image.getId());
				holder.imageMeal.setOnClickListener(onImageClickListener);
				imageLoaderHelper.displayImage(image.getId(), holder.imageMeal, null, null);
			} else {
				holder.imageMeal.setVisibility(View.GONE);
			}
		} else {
			holder.imageMeal.setVisibility(View.GONE);
		}

		if (hasValue) {
			holder.layoutMeal.setVisibility(View.VISIBLE);
			holder.seperatorMeal.setVisibility(View.VISIBLE);
		} else {
			holder.layoutMeal.setVisibility(View.GONE);
			holder.seperatorMeal.setVisibility(View.GONE);
		}

		// Exactly 1 gram per unit labels the value in grams; any other value, such as 12, uses the
		// short bread-unit label.
		if (settings.getCarbohydratesGramPerUnit() == 1) {
			holder.textMealUnit.setText(activity.getText(R.string.gram));
		} else {
			holder.textMealUnit.setText(activity.getText(R.string.bread_unit_short));
		}

		hasValue = false;

		// show bolus and basal if present
		fValue = entry.getInsulineBolusUnits(settings);
		if (fValue != null && fValue != 0 && !fValue.isNaN()) {
			holder.textBolus.setText(decimalFormat.format(fValue));
			hasValue = true;
		} else {
			holder.textBolus.setText(null);
		}

		// Any non-null basal string marks the section as filled, even an empty one.
		String sValue = entry.getBasalString(settings);
		if (sValue != null) {
			holder.textBasal.setText(sValue);
			hasValue = true;
		} else {
			holder.textBasal.setText(null);
		}

		if (hasValue) {
			holder.layoutInsuline.setVisibility(View.VISIBLE);
			holder.seperatorInsuline.setVisibility(View.VISIBLE);
		} else {
			holder.layoutInsuline.setVisibility(View.GONE);
			holder.seperatorInsuline.setVisibility(View.GONE);
		}

		// add note
		sValue = entry.getNote();
		// A non-null note shows the note layout even when the note is empty.
		if (sValue != null) {
			holder.textNote.setText(sValue);
			holder.layoutNote.setVisibility(View.VISIBLE);
		} else {
			holder.textNote.setText(null);
			holder.layoutNote.setVisibility(View.GONE);
		}

		return v;
	}
	
	/**
	 * Caches the child views of one inflated row so getView can refill them without looking them
	 * up again.
	 */
	class ViewHolder {
		public TextView textDate;
		public TextView textTime;
		public View seperatorTags;
		public TextView textTags;
		public View layoutBloodGlucose;
		public View seperatorBloodGlucose;
		public TextView textBloodGlucose;
		public TextView textBloodGlucoseUnit;
		public ImageView imageBloodGlucose;
		public View layoutMeal;
		public View seperatorMeal;
		public TextView textMeal;
		public TextView textMealUnit;
		public ImageView imageMeal;
		public View layoutInsuline;
		public View seperatorInsuline;
		public TextView textBolus;
		public TextView textBasal;
		public View layoutNote;
		public TextView textNote;
	}
}
