/*
 * Edits the meal part of the current log entry: the carbohydrate amount typed into the value field
 * and an optional meal photo. onActivityCreated styles the screen and wires the back button (blood
 * glucose tab), the next button (insulin tab) and the help bubble. setUpControls copies the
 * entry's amount and photo into the views, and setValueToCurrentEntry writes them back and
 * recomputes the entry's points. The entry's image list is used as two slots: index 0 for the
 * blood glucose photo and index 1 for the meal photo.
 */
package com.meldalio.android.junior;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalio.android.domain.Image;
import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.TherapySettings;
import com.meldalio.android.domain.validators.LogEntryValidator;
import com.meldalio.android.junior.dialogs.Dialogs;
import com.meldalio.android.junior.util.MixpanelHelper;
import com.meldalio.android.junior.util.PointsUtil;
import com.meldalio.android.listeners.AnimatedOnClickListener;
import com.meldalio.android.preferences.PreferencesHelperCore;
import com.meldalio.android.text.ValidateFloatTextWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MealFragment extends BaseImageValueEditFragment {

	public static final String TAG = "MealFragment"; 
	private TherapySettings mSettings;
	/**
	 * Created by the first showError call and reused after that, so clearValues can remove the
	 * same instance.
	 */
	private TextWatcher errorTextWatcher = null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mSettings = TherapySettings.getInstance(getActivity());

		((ViewGroup)findViewById(R.id.layout_main)).setBackgroundResource(R.drawable.bg4);
		
		((ViewGroup)findViewById(R.id.layout_edit_image)).setBackgroundResource(R.drawable.bitmap_dots_food);

		TextView tv = (TextView)findViewById(R.id.text_unit);
		// A grams-per-unit of exactly 1 means amounts are in grams; any other setting, for example
		// 12, shows the bread-unit label instead.
		if (mSettings.getCarbohydratesGramPerUnit() == 1){
			tv.setText(R.string.gram);
		} else {
			tv.setText(R.string.bread_unit_short);
		}
		
		mImageView.setBackgroundResource(R.drawable.elements_bgpic_food);
		
		ImageButton ib = (ImageButton)findViewById(R.id.ib_next);
		ib.setImageResource(R.drawable.icons_next_insulin);
		ib.setOnClickListener(new AnimatedOnClickListener(getActivity()) {
			
			@Override
			public void onClickAnimated(View v) {
				((EditEntryActivity)getActivity()).setCurrentTabByTag(InsulineFragment.TAG);
			}
		});
		
		ImageButton ib1 = (ImageButton)findViewById(R.id.ib_back);
		ib1.setOnClickListener(new AnimatedOnClickListener(getActivity()) {
			
			@Override
			public void onClickAnimated(View v) {
				((EditEntryActivity)getActivity()).setCurrentTabByTag(BloodGlucoseFragment.TAG);
			}
		});
		
		findViewById(R.id.layout_edit_value_background).setBackgroundResource(R.drawable.elements_bgtxt_food);
		
		// setup help
		ImageView iv = (ImageView)findViewById(R.id.image_junior);
		iv.setImageResource(R.drawable.junior_food);
		
		tv = (TextView)findViewById(R.id.text_bubble);
		// The same grams test picks both the short bubble text and the longer text that the help
		// dialog shows when the figure or the bubble is tapped.
		final int bubbleTextDefaultId = (mSettings.getCarbohydratesGramPerUnit() == 1) 
					? R.string.guess_carbohydrates : R.string.guess_bread_unit;
		final int bubbleTextDescriptionId = (mSettings.getCarbohydratesGramPerUnit() == 1) 
				? R.string.guess_carbohydrates_description : R.string.guess_bread_unit_description;
		tv.setText(bubbleTextDefaultId);
		tv.setBackgroundResource(R.drawable.elements_bubble_yellow);
		View.OnClickListener onClickOpenHelpDialog = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Dialogs.showBubbleDialog(
						getActivity(),
						bubbleTextDescriptionId, 
						R.drawable.elements_bubble_yellow,
						0);	
			}
		};
		
		iv.setOnClickListener(onClickOpenHelpDialog);
		tv.setOnClickListener(onClickOpenHelpDialog);
		
	}
	
	@Override
	public void setUpControls() {
		super.setUpControls();
		
		// Passing the settings returns the stored amount in the unit currently selected; null or
		// NaN leaves the field as it is.
		Float mealCarbos = currentEntry.getMealCarbohydrates(mSettings);
		if (mealCarbos != null && !mealCarbos.isNaN()){
			
			//convert value to the currently selected unit (bread units or grams)
			
			mEditValue.setText(mSettings.getDecimalFormat().format(mealCarbos));
			mEditValue.setBackgroundDrawable(null);
		}
		
		List<Image> images = currentEntry.getMealImages();

		// Index 1 is the meal slot, so a list that holds only the blood glucose image (size 1)
		// shows no meal photo.
		if (images != null && images.size() > 1) {
			mCurrentPictureUUID = images.get(1).getId();
			mImageLoaderHelper.displayImage(mCurrentPictureUUID, mImageView, null, null);
			mImageView.setOnClickListener(onClickShowDialogListener);
		}

	}
	
	@Override
	protected void setValueToCurrentEntry(){
		JuniorApplication app = (JuniorApplication) getActivity().getApplication();
		LogEntry currentEntry = app.getCurrentLogEntry();
		
		Editable editable = mEditValue.getText();
		String sValue;
		if (editable != null && (sValue = editable.toString()).length() > 0){
			//value must be set in carbohydrates or bread units according to the selected unit
			sValue = sValue.replaceAll(",", ".");
			Float fValue = null;
			try {
				fValue = Float.valueOf(sValue);
			} catch (NumberFormatException e){
				// unparsable input leaves the value unset
			}
			// Stored in the selected unit; if parsing failed, fValue is still null here and the
			// amount is cleared.
			currentEntry.setMealCarbohydrates(mSettings, fValue);
			
			// The meal-added event is tracked only on the first non-empty save made by this
			// fragment.
			if (!isAdded){
				MixpanelHelper.track(getActivity(), MixpanelHelper.LOGGING_MEAL_ADDED, getDataBaseHelper());
				isAdded = true;
			}	
		}else {
			currentEntry.setMealCarbohydrates(null);
		}
		
		List<Image> images = currentEntry.getMealImages();

		if (mCurrentPictureUUID != null) {

			if (images == null){
				images = new ArrayList<Image>();
			}
			
			// If the current photo id is already in the list, the list, the files and the
			// timestamps stay unchanged.
			boolean isNew = true;
			for (Image image : images){
				if (image.getId().equals(mCurrentPictureUUID)){
					isNew = false;
					break;
				}	
			}
			
			if (isNew){
				Image image = new Image();
				image.setLogEntryId(currentEntry.getId());
				image.setId(mCurrentPictureUUID);
				
				// Seconds, not milliseconds; for example, a takenAt of 1000 gives a placeholder
				// 999.
				long takenAt = System.currentTimeMillis() / 1000;
				image.setTakenAt( takenAt );
				
				// make sure we always have 2 images, the blood glucose and the meal one - fill with fake if necessary 
				if (images.size() == 0) {
					// create fake blood glucose image
					Image placeholderImage = new Image();
					// An empty list gets a placeholder in slot 0, so the meal photo can go to
					// index 1: [] becomes [placeholder, meal].
					placeholderImage.setLogEntryId(currentEntry.getId());
					placeholderImage.setId(UUID.randomUUID().toString());
					placeholderImage.setTakenAt( takenAt - 1); // make sure the fake image has an older takenAt timestamp than the actual meal image
					images.add(placeholderImage);
				}
				
				// delete the old meal image file.. 
				if( images.size() > 1 ) {

					// Only reached with two or more images, so index 1 is the previous meal photo;
					// its file is removed from storage before the entry drops it.
					Image oldImage = images.get(1);					
					File oldImageFile = PreferencesHelperCore.getImageFileFromId(getActivity(), oldImage.getId());					
					oldImageFile.delete();
					
					// remove via index
					images.remove(1);
				}
				
				// For example, [bg] becomes [bg, meal], and [bg, oldMeal] becomes [bg, meal] with
				// the old file deleted.
				images.add(1, image);

				// FIXME - actually we don't know exactly if the blood glucose is the first but in most cases it will be the case
				if (images.size() > 1) {
					// If needed, the slot-0 timestamp is moved to one second before the meal
					// photo, so slot 0 is always the older one.
					Image bloodImage = images.get(0);
					if (bloodImage.getTakenAt() >= takenAt){
						// make sure blood glucose is older
						bloodImage.setTakenAt(takenAt - 1);
					}					
				}

				currentEntry.setMealImages(images);

				MixpanelHelper.track(getActivity(), MixpanelHelper.LOGGING_MEAL_IMAGE_ADDED,
				getDataBaseHelper() );
			}
		}

		// Deleting the meal photo drops slot 1; the remaining slot-0 image is kept only if
		// PointsUtil accepts it, and otherwise the entry's image list becomes null.
		if (isPictureDeleted && (images != null) && images.size() > 1) {
			images.remove(1);
			// drop all images if the remaining blood glucose image is not a valid one
			if (PointsUtil.isImageValid(getActivity(), images.get(0))) {
				currentEntry.setMealImages(images);
			} else {
				currentEntry.setMealImages(null);
			}
		}

		// calculate points after everything has been set
		int points = PointsUtil.getPoints(getActivity(), currentEntry);
		// Done last so that the score counts the amount and the images written above.
		currentEntry.setPoints(points);
	}
	
	@Override
	public void clearValues() {
		cancelToast();
		mEditValue.setText(null);
		currentEntry.setMealCarbohydrates(null);
		mEditValue.removeTextChangedListener(errorTextWatcher);
	}
	
	@Override
	public void showError(){
		float min = mSettings.getMealCarbohydratesMin();
		float max = mSettings.getMealCarbohydratesMax();
		if (errorTextWatcher == null) {
		errorTextWatcher = new ValidateFloatTextWatcher(getActivity(), 
				mEditValue, 
				min, 
				max,
				R.string.so_few,
				R.string.so_many);
		}
		// Removing before adding stops repeated showError calls from registering the watcher
		// twice.
		mEditValue.removeTextChangedListener(errorTextWatcher);
		mEditValue.addTextChangedListener(errorTextWatcher);
		// A missing amount counts as 0, so only an amount above the maximum shows this toast; with
		// a max of 20, 25 shows it and an empty field does not.
		Float fValue = currentEntry.getMealCarbohydrates(mSettings);
		if (fValue == null){
			fValue = 0f;
		}
		if (fValue > max){
			showToast(R.string.so_many_carbohydrates_desc);
		}
	}

	@Override
	public boolean isValid() {
		// Checks the entry as stored, so typed text counts only after setValueToCurrentEntry has
		// run.
		return LogEntryValidator.isMealCarbohydratesValid(currentEntry);
	}
	
}
