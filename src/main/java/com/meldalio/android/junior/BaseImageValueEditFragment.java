/*
 * Provides a shared editing screen with a text field and a picture slot, for subclasses that store
 * both in the current log entry. Every text edit, camera result and picture deletion ends in the
 * abstract setValueToCurrentEntry. After a text edit, the finish control is shown or hidden
 * depending on whether the entry is empty or invalid. The picture slot starts as a camera button
 * that launches CameraActivity, and the returned id is kept in mCurrentPictureUUID. Once an id is
 * known, onResume loads the thumbnail and switches the slot to a dialog that can view, retake or
 * delete the picture.
 */
package com.meldalio.android.junior;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.meldalio.android.junior.listener.ImageHintOnFocusChangeListener;
import com.meldalio.android.junior.preferences.PreferencesHelper;
import com.meldalio.android.junior.util.SoundUtil;
import com.meldalio.android.junior.views.StarsView;
import com.meldalio.android.listeners.AnimatedOnClickListener;
import com.meldalio.android.text.SimpleTextWatcher;
import com.meldalio.android.util.ImageLoaderHelper;

import java.io.File;

public abstract class BaseImageValueEditFragment extends BaseEditFragment {
	// Variable which stores the current picture id
	protected String mCurrentPictureUUID = null;
	/**
	 * Set when the picture is deleted from the dialog and cleared when a new picture arrives.
	 * Subclasses read it in setValueToCurrentEntry to drop the stored image.
	 */
	protected boolean isPictureDeleted = false;
	protected EditText mEditValue;
	protected ImageLoaderHelper mImageLoaderHelper;
	protected ImageView mImageView;

	/**
	 * Subclasses copy the text and picture state into currentEntry here. It is called after each
	 * text change, after each successful camera result and after each deletion.
	 */
	protected abstract void setValueToCurrentEntry();

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout parameters are not resolved against the
		// container.
		return inflater.inflate(R.layout.fragment_image_value, null);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in the constructor because findViewById goes
		// through getView, which only exists after onCreateView.
		mImageLoaderHelper = new ImageLoaderHelper(getActivity(),
				R.string.default_backend_url);
		mImageView = (ImageView) findViewById(R.id.image_picture);
		// The slot starts in camera mode. It changes to onClickShowDialogListener only once a
		// picture id exists, in onResume or in a subclass.
		mImageView.setOnClickListener(onClickTakePictureListener);
		mEditValue = (EditText) findViewById(R.id.edit_value);
		mEditValue.addTextChangedListener(new SimpleTextWatcher() {
	
			@Override
			public void afterTextChanged(final Editable s) {
				// Edits made before an entry is attached are ignored, since setValueToCurrentEntry
				// writes into currentEntry.
				if (currentEntry != null) {
					setValueToCurrentEntry();
					if (currentEntry.isEmptyOrInValid()) {
						hideFinish(false);
					} else {
						showFinish();
					}
				}
			}
	
		});
		mEditValue
				.setOnFocusChangeListener(new ImageHintOnFocusChangeListener(
						R.drawable.bitmap_icons_numbers1));
	}

	// Listener which shows an image dialog onClick
	protected View.OnClickListener onClickShowDialogListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			showImageDialog();
		}
	};

	// Listener which shows a camera intent onClick
	protected View.OnClickListener onClickTakePictureListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			final Intent intent = new Intent(getActivity(),
					CameraActivity.class);
			// The request code must match the case handled in onActivityResult().
			startActivityForResult(intent, BaseActivity.REQUEST_TAKE_PICTURE);
		}

	};

	// Shows an image Dialog
	protected void showImageDialog() {
		final View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_image_with_controls, null);
		final ViewGroup vg = (ViewGroup) findViewById(R.id.layout_main);
		// A new drawable is built from the main layout's constant state, so the dialog matches the
		// screen behind it without sharing that drawable instance.
		view.setBackgroundDrawable(vg.getBackground().getConstantState()
				.newDrawable());
		final Dialog dialog = new Dialog(getActivity());
		// The transparent window and the missing title leave only the inflated view visible.
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		final ImageView dialogImageView = (ImageView) view
				.findViewById(R.id.image);
		// Tapping anywhere closes the dialog. Every close path clears the image and background
		// drawables before dismissing.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				dialogImageView.setImageDrawable(null);
				view.setBackgroundDrawable(null);
				dialog.dismiss();
			}
		});

		// Stars view
		final StarsView stars = (StarsView) view.findViewById(R.id.stars_view);
		// The reused layout's stars and finish controls have no role in this dialog, so they are
		// hidden.
		stars.setVisibility(View.INVISIBLE);

		// Finish button
		final ImageButton finishButton = (ImageButton) view
				.findViewById(R.id.ib_finish);
		finishButton.setVisibility(View.INVISIBLE);

		// back button
		final ImageButton backButton = (ImageButton) view
				.findViewById(R.id.ib_back);
		backButton.setOnClickListener(new AnimatedOnClickListener(
				getActivity()) {

			@Override
			public void onClickAnimated(final View v) {
				dialogImageView.setImageDrawable(null);
				view.setBackgroundDrawable(null);
				dialog.dismiss();
			}
		});

		// delete button
		final ImageButton deleteButton = (ImageButton) view
				.findViewById(R.id.ib_next);
		// The layout's next button is turned into the delete button.
		deleteButton.setBackgroundResource(R.drawable.elements_btn_cancel);
		deleteButton
				.setImageResource(android.R.drawable.ic_menu_delete);
		deleteButton.setOnClickListener(new AnimatedOnClickListener(
				getActivity()) {

			@Override
			public void onClickAnimated(final View v) {
				dialogImageView.setImageDrawable(null);
				view.setBackgroundDrawable(null);
				dialog.dismiss();

				SoundUtil.playSound(getActivity(), SoundUtil.SOUND_DELETED);
				// The id is cleared and isPictureDeleted is set before setValueToCurrentEntry, so
				// the subclass sees the deleted state. The slot then returns to camera mode.
				final File imageFile = PreferencesHelper.getImageFileFromId(
						getActivity(), mCurrentPictureUUID);
				imageFile.delete();
				mCurrentPictureUUID = null;
				isPictureDeleted = true;
				setValueToCurrentEntry();
				mImageView
						.setOnClickListener(onClickTakePictureListener);
				mImageView.setScaleType(ScaleType.CENTER);
				mImageView.setImageResource(R.drawable.elements_btn_camera);
			}
		});

		// take picture button
		final ImageButton takePictureButton = (ImageButton) view
				.findViewById(R.id.ib_take_picture);
		takePictureButton.setOnClickListener(new AnimatedOnClickListener(
				getActivity()) {

			@Override
			public void onClickAnimated(final View v) {
				dialogImageView.setImageDrawable(null);
				view.setBackgroundDrawable(null);
				dialog.dismiss();

				final Intent intent = new Intent(getActivity(),
						CameraActivity.class);
				// The same request code is used as for the slot, so onActivityResult handles a
				// retake exactly like a first picture.
				startActivityForResult(intent, BaseActivity.REQUEST_TAKE_PICTURE);
			}
		});

		dialog.show();
		// The image is loaded into the dialog only after it is shown.
		mImageLoaderHelper.displayImage(mCurrentPictureUUID, dialogImageView,
				null, null);
	}

	// handle result form camera intent
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		switch (requestCode) {
		case BaseActivity.REQUEST_TAKE_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				// Clearing the deletion flag first keeps the subclass from dropping the new image.
				// Finish is shown here without checking the entry's validity.
				isPictureDeleted = false;
				mCurrentPictureUUID = data
						.getStringExtra(BaseActivity.RESULT_TAKE_PICTURE);
				setValueToCurrentEntry();
				showFinish();
			}
			break;
		default:
			// Other request codes go to the superclass unchanged.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// load thumbnail
		if (mCurrentPictureUUID != null) {
			// This runs on every resume, including the return from CameraActivity, so a new
			// picture's thumbnail and dialog listener appear here.
			mImageLoaderHelper.displayImage(mCurrentPictureUUID, mImageView,
					null, null);
			mImageView.setOnClickListener(onClickShowDialogListener);
		}
	}

	@Override
	public void onDestroy() {
		// Drops the view and helper references when the fragment is destroyed.
		mCurrentPictureUUID = null;
		mEditValue = null;
		mImageLoaderHelper = null;
		mImageView = null;
		super.onDestroy();
	}
}
