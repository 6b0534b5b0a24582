/*
 * Base for edit-screen fragments that read the application's current log entry, show or hide the
 * finish, next, save and stars header controls, and share one reusable Toast. setUpControls
 * refreshes currentEntry from the application, then sets the finish button from the entry and the
 * sticky hideFinishAlways flag, then fills the stars. The finish button switches the host activity
 * to the summary tab.
 */
package com.meldalio.android.junior;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.junior.views.StarsView;
import com.meldalio.android.listeners.AnimatedOnClickListener;

public abstract class BaseEditFragment extends BaseFragment {

    protected LogEntry currentEntry;

    private Toast mToast;

    /**
     * Sticky: set by hideFinish(true) and cleared only by showFinish; while set, setUpControls
     * never shows the finish button.
     */
    private boolean hideFinishAlways = false;

    protected boolean isAdded = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Attach finish listener
        ImageButton ib = (ImageButton) findViewById(R.id.ib_finish);
        if (ib != null) {
            ib.setOnClickListener(new AnimatedOnClickListener(getActivity()){

                @Override
                public void onClickAnimated(View v) {
                    // Switch to the summary tab
                    EditEntryActivity activity = (EditEntryActivity) getActivity();
                    activity.setCurrentTabByTag(SummaryFragment.TAG);
                }
            });
        }
    }

    @Override
    public void setUpControls() {
        JuniorApplication app = (JuniorApplication) getActivity().getApplication();
        currentEntry = app.getCurrentLogEntry();

        // Show or hide finish button if logEntry is empty
        if (currentEntry == null || currentEntry.isEmpty()) {
            hideFinish(hideFinishAlways);
        }
        else {
            if (!hideFinishAlways) {
                _showFinish();
            }
        }

        // Fill stars if available
        fillHeaderStars();
    }


    /**
     * With no entry the stars are left as they are; a null point count fills zero stars.
     */
    protected void fillHeaderStars() {
        if (currentEntry != null) {
            StarsView starsView = (StarsView) findViewById(R.id.stars_view);
            Integer points = currentEntry.getPoints();
            if (starsView != null) {
                if (points != null) {
                    starsView.fillStars(points, 0, null);
                }
                else {
                    starsView.fillStars(0, 0, null);
                }
            }
        }
    }

    abstract public boolean isValid();

    abstract public void showError();

    abstract public void clearValues();

    /**
     * Shows the button without touching the flag, unlike showFinish, which also clears it.
     */
    private void _showFinish() {
        ImageButton ib = (ImageButton) findViewById(R.id.ib_finish);
        if (ib != null) {
            ib.setVisibility(View.VISIBLE);
        }
    }

    protected void showFinish() {
        this.hideFinishAlways = false;
        _showFinish();
    }

    /**
     * INVISIBLE keeps the button's layout space so the header does not shift; the other hide
     * methods do the same.
     */
    protected void hideFinish(boolean hideAlways) {
        this.hideFinishAlways = hideAlways;
        ImageButton ib = (ImageButton) findViewById(R.id.ib_finish);
        if (ib != null) {
            ib.setVisibility(View.INVISIBLE);
        }
    }

    protected void showNext() {
        ImageButton ib = (ImageButton) findViewById(R.id.ib_next);
        if (ib != null) {
            ib.setVisibility(View.VISIBLE);
        }
    }

    protected void hideNext() {
        ImageButton ib = (ImageButton) findViewById(R.id.ib_next);
        if (ib != null) {
            ib.setVisibility(View.INVISIBLE);
        }
    }

    protected void hideStars() {
        StarsView stars = (StarsView) findViewById(R.id.stars_view);
        if (stars != null) {
            stars.setVisibility(View.INVISIBLE);
        }
    }

    protected void showSave() {
        ImageButton ib = (ImageButton) findViewById(R.id.ib_save);
        if (ib != null) {
            ib.setVisibility(View.VISIBLE);
        }
    }

    protected void hideSave() {
        ImageButton ib = (ImageButton) findViewById(R.id.ib_save);
        if (ib != null) {
            ib.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One Toast is reused: a later call replaces its text and resets the long duration instead of
     * creating a second toast.
     */
    protected void showToast(int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG);
        }
        else {
            mToast.setText(resId);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
    }

    protected void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

}
