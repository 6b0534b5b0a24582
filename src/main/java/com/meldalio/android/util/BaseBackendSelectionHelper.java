package com.meldalio.android.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.meldalio.android.preferences.PreferencesHelperCore;

import java.util.Arrays;
import java.util.List;

/**
 * Backend names and URLs come from two resource arrays matched by index. The chosen URL is stored
 * in the no-delete preferences.
 */
public abstract class BaseBackendSelectionHelper {

    private final int mBackendNamesArrayId, mBackendUrlsArrayId;
    private final Context mContext;
    private final int mSpinnerItemLayoutId;
    private final int mDefaultBackendId;

    /**
     * Creates the helper with all resource ids set to 0.
     */
    public BaseBackendSelectionHelper(Context context) {
        this(context, 0, 0, 0, 0);
    }

    protected BaseBackendSelectionHelper(Context context, int backendNamesArrayId, int backendUrlsArrayId,
                                         int defaultBackendId, int spinnerItemLayoutId) {
        mContext = context;
        mBackendNamesArrayId = backendNamesArrayId;
        mBackendUrlsArrayId = backendUrlsArrayId;
        mDefaultBackendId = defaultBackendId;
        mSpinnerItemLayoutId = spinnerItemLayoutId;
    }

    /**
     * Inits a spinner with all backend names defined in the backend names array and
     * maps them to the URLs defined in the backend URLs array. Make sure that names and URLs
     * have the same index-ordering.
     */
    public void initBackendSpinner(final Spinner spinner,
                                   final AdapterView.OnItemSelectedListener additionalListener) {

        // prepare backend names
        TypedArray typedArray = mContext.getResources()
                .obtainTypedArray(mBackendNamesArrayId);
        // The names array must have the same length and order as the URLs array. A selected
        // position past the end of the URLs throws in the listener.
        int n = typedArray.length();
        String[] backendNames = new String[n];
        for (int i = 0; i < n; i++) {
            backendNames[i] = typedArray.getString(i);
        }
        // A TypedArray must be recycled after reading.
        typedArray.recycle();

        // prepare backend URLs
        final List<String> backendUrls = Arrays.asList(
                mContext.getResources().getStringArray(mBackendUrlsArrayId));

        // init spinner with backend names
        SpinnerAdapter backendNamesAdapter = new ArrayAdapter<String>(mContext,
                mSpinnerItemLayoutId, backendNames);
        spinner.setAdapter(backendNamesAdapter);

        // set selection
        int index = backendUrls.indexOf(PreferencesHelperCore.getBackendBaseUrl(mContext,
                mDefaultBackendId));
        // A stored URL that is not in the list, including an unlisted resource default, falls back
        // to the first entry. That URL is persisted so the spinner and the preferences agree.
        if (index == -1) {
            index = 0;
            // set url to default backend
            PreferencesHelperCore.setBackendBaseUrl(mContext, backendUrls.get(0));
        }
        spinner.setSelection(index);

        // add listener to safe selected backend to preferences
        final AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                // Stored before forwarding, so additionalListener already reads the new URL from
                // the preferences.
                PreferencesHelperCore.setBackendBaseUrl(mContext, backendUrls.get(pos));
                if (additionalListener != null) {
                    additionalListener.onItemSelected(parent, view, pos, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (additionalListener != null) {
                    additionalListener.onNothingSelected(parent);
                }
            }
        };
        // Setting the listener through a posted Runnable keeps it off while the setSelection above
        // is still pending. Once attached, every selection stores its URL.
        spinner.post(new Runnable() {
            @Override
            public void run() {
                spinner.setOnItemSelectedListener(listener);
            }
        });
    }

    /**
     * This method stores default backend if none is set in preferences
     */
    public void saveDefaultBackendUrlToPreferencesIfNotSet(Context context) {
        String url = PreferencesHelperCore.getBackendBaseUrlWithoutDefault(context);
        // Only a missing value counts as unset; a stored empty string is kept.
        if (url == null) {
            PreferencesHelperCore.setBackendBaseUrl(context, context.getString(mDefaultBackendId));
        }
    }
    
    /**
     * Gets the human readable names of selected backend
     */
    public String getSelectedBackendName(Context context) {
        // get all urls as array and convert it to list
        final List<String> backendUrls = Arrays.asList(
                context.getResources().getStringArray(mBackendUrlsArrayId));

        // get index of selected backend url, default index 0
        int index = backendUrls.indexOf(PreferencesHelperCore.getBackendBaseUrl(context,
                                                                                mDefaultBackendId));
        // Unknown URLs display the first name here, but unlike initBackendSpinner nothing is
        // persisted.
        if (index == -1) {
            index = 0;
        }

        // get backend backend name as string
        TypedArray typedArray = context.getResources().obtainTypedArray(mBackendNamesArrayId);
        // An index from the URLs array is used on the names array, which relies on both having the
        // same order.
        String name = typedArray.getString(index);
        typedArray.recycle();

        return name;
    }
}
