package com.meldalio.android.junior.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.meldalio.android.junior.BaseActivity;
import com.meldalio.android.junior.R;
import com.meldalio.android.junior.preferences.PreferencesHelper;

import java.util.Arrays;
import java.util.List;

/**
 * This class is designed to display selection of backend to be used. We don't know which kind of
 * service we want to display, so we have to rely on arrays. 'backend_names' contains human
 * readable backend names and 'backend_urls' contains links. Values on same position in both arrays
 * represent the same service.
 */
public class BackendSelectionHelper {

    /**
     * This method is responsible for initializing and displaying Backend Selection Spinner
     * @param baseActivity Base activity which owns spinner we want to initialize
     * @param spinner Backend Selection Spinner
     * @param listener Optional listener which will be informed about backend change
     */
    public static void initBackendSpinner(final BaseActivity baseActivity, final Spinner spinner, final AdapterView.OnItemSelectedListener listener) {
        // backend_names and backend_urls must have the same length and order. The spinner shows
        // one entry per name, and the selected position is used as an index into the URLs.
        final TypedArray backendNamesArray = baseActivity.getResources().obtainTypedArray(R.array.backend_names);
        int length = backendNamesArray.length();

        final String[] backendNames = new String[length];
        for (int i = 0; i < length; ++i) {
            backendNames[i] = backendNamesArray.getString(i);
        }
        // The TypedArray is needed only to copy the names out, so it is recycled right away.
        backendNamesArray.recycle();

        final List<String> backendUrls = Arrays.asList(baseActivity.getResources().getStringArray(R.array.backend_urls));

        final SpinnerAdapter backendNamesAdapter = new ArrayAdapter<String>(
                baseActivity, R.layout.spinner_text_item, backendNames);

        spinner.setAdapter(backendNamesAdapter);

        // indexOf returns -1 when the stored URL is not in backend_urls.
        int selectedBackend = backendUrls.indexOf(PreferencesHelper.getBackendBaseUrl(baseActivity, R.string.default_backend_url));

        //In case that backend is uknown, we select first
        if(selectedBackend == -1){
            // The fallback is written back so that the preference matches the entry shown.
            // backend_urls must not be empty here.
            selectedBackend = 0;
            PreferencesHelper.setBackendBaseUrl(baseActivity, backendUrls.get(selectedBackend));
        }
        spinner.setSelection(selectedBackend);

        // Lets not call given listener for initial setting of selection.
        final AdapterView.OnItemSelectedListener temporaryListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Each selection by the user stores the matching URL first, and the given
                // listener, if any, is told afterwards.
                PreferencesHelper.setBackendBaseUrl(baseActivity, backendUrls.get(pos));

                if (listener != null) {
                    listener.onItemSelected(parent, view, pos, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (listener != null) {
                    listener.onNothingSelected(parent);
                }
            }
        };

        spinner.post(new Runnable() {
            @Override
            public void run() {
                spinner.setOnItemSelectedListener(temporaryListener);
            }
        });
    }

    /**
     * Writes the default only when no URL is stored. A stored URL is kept even if it is not in
     * backend_urls.
     */
    public static void saveDefaultBackendUrlToPreferencesIfNotSet(final Context context) {
        String selectedBackend = PreferencesHelper.getBackendBaseUrlWithoutDefault(context);
        if(selectedBackend == null){
            PreferencesHelper.setBackendBaseUrl(context, context.getString(R.string.default_backend_url));
        }

    }

    public static String getSelectedBackendName(Context context) {
        final List<String> backendUrls = Arrays.asList(context.getResources().getStringArray(R.array.backend_urls));
        // An unknown stored URL maps to the first name, as in initBackendSpinner, but here it is
        // not written back.
        int selectedBackend = backendUrls.indexOf(PreferencesHelper.getBackendBaseUrl(context, R.string.default_backend_url));
        //In case that backend is uknown, we select first
        if(selectedBackend ==-1) selectedBackend=0;
        final TypedArray backendNamesArray = context.getResources().obtainTypedArray(R.array.backend_names);
        String name = backendNamesArray.getString(selectedBackend);
        backendNamesArray.recycle();
        return name;
    }
}
