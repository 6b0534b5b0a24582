/*
 * Edits the blood glucose value and its measurement photo for the entry edited in
 * EditEntryActivity. The therapy settings supply the display unit, the decimal format and the
 * valid minimum and maximum, and the typed value is stored through them. The photo is kept as the
 * first element of the entry's meal image list. A new photo replaces the old first image and
 * deletes its file. A deleted photo either clears the list or gives its slot a fresh id. Points
 * are recalculated after every update, and the navigation buttons switch to the meal tab or back
 * to tag selection.
 */
package com.meldalio.android.junior;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldalio.android.domain.Image;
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

public class BloodGlucoseFragment extends BaseImageValueEditFragment {

	public static final String TAG = "BloodGlucoseFragment";
	private TherapySettings mSettings;
	/**
	 * Null until showError creates it. clearValues detaches it and sets it back to null.
	 */
	private TextWatcher errorTextWatcher = null;
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setUpControls, showError and setValueToCurrentEntry all read mSettings, so it must be
		// set here first.
		mSettings = TherapySettings.getInstance(getActivity());
		// next button
		final ImageButton nextButton = (ImageButton) findViewById(R.id.ib_next);
		nextButton.setImageResource(R.drawable.icons_next_food);
		nextButton.setOnClickListener(new AnimatedOnClickListener(getActivity()) {

			@Override
			public void onClickAnimated(final View v) {
				// The value is stored before the tab switch, so the meal tab sees the latest
				// entry.
				setValueToCurrentEntry();
				((EditEntryActivity) getActivity())
						.setCurrentTabByTag(MealFragment.TAG);
			}
		});
		// back button
		final ImageButton backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.setOnClickListener(new AnimatedOnClickListener(getActivity()) {

			@Override
			public void onClickAnimated(final View v) {
				((EditEntryActivity) getActivity())
						.setCurrentTabByTag(SelectTagFragment.TAG);
			}
		});

		// bubbletext
		final TextView tv = (TextView) findViewById(R.id.text_bubble);
		tv.setText(R.string.measure_bloodglucose);
		final View.OnClickListener onClickOpenHelpDialog = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Dialogs.showBubbleDialog(getActivity(),
						R.string.measure_bloodglucose_description,
						R.drawable.elements_bubble_green, 0);
			}
		};
		final View view = findViewById(R.id.image_junior);
		view.setOnClickListener(onClickOpenHelpDialog);
		tv.setOnClickListener(onClickOpenHelpDialog);
	}

	@Override
	public void setUpControls() {
		super.setUpControls();
		// The layout's default unit label stays in place for mg/dL and is replaced only for
		// mmol/L.
		if(!mSettings.isUnitMgDl())
			((TextView) findViewById(R.id.text_unit)).setText(R.string.mmol_l);
		final Float bloodGlucose = currentEntry
				.getBloodGlucoseMeasurement(mSettings);
		// Both null and NaN leave the field empty.
		if (bloodGlucose != null && !bloodGlucose.isNaN()) {
			mEditValue.setText(mSettings.getDecimalFormat().format(bloodGlucose));
			mEditValue.setBackgroundDrawable(null);
		}
		final List<Image> images = currentEntry.getMealImages();
		if (images != null && images.size() > 0) {
			// The first meal image is the glucose photo. The slot opens the dialog only if
			// PointsUtil accepts the image; otherwise it stays in camera mode.
			mCurrentPictureUUID = images.get(0).getId();
			mImageLoaderHelper.displayImage(mCurrentPictureUUID, mImageView,
					null, null);
			if (PointsUtil.isImageValid(getActivity(), images.get(0))) {
				mImageView.setOnClickListener(onClickShowDialogListener);
			}
		}

	}

	@Override
	public void clearValues() {
		cancelToast();
		// Clearing the text fires the watchers, including the error watcher, which is still
		// attached at this point. The watcher is removed afterwards and the error is cleared last.
		mEditValue.setText(null);
		currentEntry.setBloodGlucoseMeasurement(null);
		mEditValue.removeTextChangedListener(errorTextWatcher);
		errorTextWatcher = null;
		mEditValue.setError(null);
	}

	@Override
	public void showError() {
		final float min = mSettings.getBloodGlucoseMin();
		final float max = mSettings.getBloodGlucoseMax();
		// The watcher is created and attached again after clearValues() removed it. The
		// explicit call flags the current text at once instead of waiting for the next edit.
		if (errorTextWatcher == null) {
			errorTextWatcher = new ValidateFloatTextWatcher(
					getActivity(), mEditValue, min, max,
					R.string.so_low, R.string.so_high);
			mEditValue.addTextChangedListener(errorTextWatcher);
		}
		errorTextWatcher.afterTextChanged(mEditValue
				.getText());
		// A missing value counts as 0, so with a positive minimum such as 4, an empty field gives
		// 0 < 4 and shows the too-low toast.
		Float fValue = currentEntry
				.getBloodGlucoseMeasurement(mSettings);
		if (fValue == null){
			fValue = 0f;
		}
		if (fValue < min) {
			showToast(R.string.so_low_bloodgluccose_desc);
		} else if (fValue > max) {
			showToast(R.string.so_high_bloodglucose_desc);
		}
	}

	@Override
	public boolean isValid() {
		return LogEntryValidator.isBloodGlucoseValid(currentEntry);
	}


	@Override
	protected void setValueToCurrentEntry() {
		Editable editable;
		// The editable is fetched once and checked for null and for empty text in the same
		// condition.
		if (((editable = mEditValue.getText()) != null)
				&& editable.toString().length() > 0) {
			// Decimal commas are accepted, so "5,6" becomes "5.6" and then 5.6f. Text that cannot
			// be parsed, such as "5.6.1", leaves fValue null, and null is stored.
			final String sValue = editable.toString().replaceAll(",", ".");

			Float fValue = null;
			try {
				fValue = Float.valueOf(sValue);
			} catch (final NumberFormatException e) {
				// ignore
			}
			currentEntry.setBloodGlucoseMeasurement(mSettings, fValue);
			// Tracking fires only while isAdded is false, and the flag is set right after.
			if (!isAdded) {
				MixpanelHelper.track(getActivity(), MixpanelHelper.LOGGING_BLOOD_GLUCOSE_ADDED, getDataBaseHelper());
				isAdded = true;
			}
		} else {
			currentEntry.setBloodGlucoseMeasurement(mSettings,
					null);
		}

		// set picture
		List<Image> images = currentEntry.getMealImages();
		if (mCurrentPictureUUID != null) {
			if (images == null) {
				images = new ArrayList<Image>();
			}
			boolean isNew = true;
			// Matching by id keeps repeated calls with the same picture from adding it twice.
			for (final Image image : images) {
				if (image.getId().equals(mCurrentPictureUUID)) {
					isNew = false;
					break;
				}
			}
			if (isNew) {
				final Image image = new Image();
				image.setLogEntryId(currentEntry.getId());
				image.setId(mCurrentPictureUUID);

				// takenAt is the current time in seconds.
				final long takenAt = System.currentTimeMillis() / 1000;
				// ensure we use the correct order of images, first one will be valid
				image.setTakenAt(takenAt);

				// The new image takes index 0, for example [old, meal] becomes [new, meal], and
				// the old image's file is deleted.
				if (images.size() > 0) {
					final Image oldImage = images.get(0);
					final File oldImageFile = PreferencesHelperCore
							.getImageFileFromId(getActivity(), oldImage.getId());
					oldImageFile.delete();
					images.remove(0);
					images.add(0, image);
				} else {
					images.add(image);
				}

				/*
				 * After replacing the blood glucose empty image with the newly
				 * taken blood sugar image, we update the meal image's
				 * taken_at which belongs to this entry iff it exists
				 */
				if (images.size() > 1) {
					Image mealImage = images.get(1);
					// If the meal image is not later than the new photo, it is moved one second
					// after it. For example, takenAt 1000 with a meal image at 1000 gives 1001.
					if (mealImage.getTakenAt() <= takenAt) {
						mealImage.setTakenAt(takenAt + 1);
					}
				}

				currentEntry.setMealImages(images);
				MixpanelHelper.track(getActivity(), MixpanelHelper.LOGGING_BLOOD_GLUCOSE_IMAGE_ADDED, getDataBaseHelper());

			}
		}
		// If the photo was the only image, the list is removed. Otherwise the first image keeps
		// its position but gets a new random id and an empty upload time.
		if (isPictureDeleted) {
			if (images != null) {
				if (images.size() == 1) {
					currentEntry.setMealImages(null);
				} 
				else if(images.size() > 1){
					images.get(0).setId(UUID.randomUUID().toString());
					images.get(0).setUploadedAt(null);
				}
			}
		}
		
		// Points are recomputed from the entry after every value or picture change.
		int points = PointsUtil.getPoints(getActivity(), currentEntry);
		currentEntry.setPoints(points);
	}

}
