/*
 * Shows a camera preview and saves a photo to a file named by a fresh random UUID. It then returns
 * that UUID under RESULT_TAKE_PICTURE with RESULT_OK, the result that BaseImageValueEditFragment
 * reads. If the application has no current log entry, the activity finishes and starts
 * MainActivity with the top of the stack cleared. The camera is released in onDestroy.
 */
package com.meldalio.android.junior;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.meldalio.android.camera.CameraView;
import com.meldalio.android.junior.dialogs.Dialogs;
import com.meldalio.android.junior.views.StarsView;
import com.meldalio.android.preferences.PreferencesHelperCore;

import java.io.File;
import java.util.UUID;

public class CameraActivity extends BaseActivity {

	private CameraView mCamView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.activity_camera);
		super.onCreate(savedInstanceState);
		// check if the current log entry is still here
		if (((JuniorApplication) getApplication()).getCurrentLogEntry() == null) {
			// There is no return after finish(), so the rest of the setup below still runs.
			finish();
			final Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("EXTRA_IS_RESUMED", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		// Stars view
		final StarsView stars = (StarsView) findViewById(R.id.stars_view);
		stars.setVisibility(View.INVISIBLE);

		// Next button
		final ImageButton nextButton = (ImageButton) findViewById(R.id.ib_next);
		nextButton.setVisibility(View.INVISIBLE);

		// Finish button
		final ImageButton finishButton = (ImageButton) findViewById(R.id.ib_finish);
		finishButton.setVisibility(View.INVISIBLE);

		mCamView = (CameraView) findViewById(R.id.camera_view);

		// Take picture button
		final ImageButton takePictureButton = (ImageButton) findViewById(R.id.ib_take_picture);
		takePictureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The button is disabled so that a second capture cannot start while the first is
				// being saved. The activity finishes once the picture is written.
				takePictureButton.setEnabled(false);
				// The same UUID names the file and is handed back as the result, so the caller can
				// find the file again.
				final String uuid = UUID.randomUUID().toString();
				final File imageFile = PreferencesHelperCore
						.getImageFileFromId(CameraActivity.this, uuid);
				mCamView.takeAPicture(imageFile,
						new CameraView.OnPictureTakenListener() {

							@Override
							public void onPictureTaken() {
								final Intent intent = new Intent();
								intent.putExtra(RESULT_TAKE_PICTURE, uuid);
								CameraActivity.this.setResult(
										Activity.RESULT_OK, intent);
								CameraActivity.this.finish();
							}
						});
			}
		});

		final CameraView.OnCameraOpenErrorListener camError = new CameraView.OnCameraOpenErrorListener() {

			@Override
			public void onCameraOpenError(final Exception e) {
				Dialogs.showErrorDialog(CameraActivity.this,
						R.string.error_while_opening_camera);
				// On a camera error the activity stays open with capture disabled and returns no
				// result.
				takePictureButton.setEnabled(false);
			}
		};

		mCamView.setOnCameraOpenErrorListener(camError);

	}

	@Override
	protected void onDestroy() {
		// free camera on destroy
		if (mCamView != null && mCamView.mCamera != null) {
			// Only done when a camera object exists. The view reference is then dropped.
			mCamView.surfaceDestroyed(null);
			mCamView = null;
		}
		super.onDestroy();
	}
}
