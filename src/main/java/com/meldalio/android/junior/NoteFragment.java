/*
 * Edits the free-text note of the current log entry. Every change in the note field is written to
 * the entry right away, which also recomputes the entry's points and shows or hides the next
 * button based on the entry's state. The done button saves once more and switches to the summary
 * tab; the back button returns to the insulin tab. showError attaches a watcher that marks the
 * field when the note is longer than LogEntry.MAX_NOTE_LENGTH.
 */
package com.meldalio.android.junior;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.validators.LogEntryValidator;
import com.meldalio.android.junior.dialogs.Dialogs;
import com.meldalio.android.junior.util.MixpanelHelper;
import com.meldalio.android.junior.util.PointsUtil;
import com.meldalio.android.listeners.AnimatedOnClickListener;
import com.meldalio.android.text.SimpleTextWatcher;

public class NoteFragment extends BaseEditFragment {

	public static final String TAG = "NoteFragment"; 
	private EditText mEditNote;
	
	private TextWatcher errorTextWatcher = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_note, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		hideFinish(true);
		ImageButton ib = (ImageButton)findViewById(R.id.ib_next);
		ib.setBackgroundResource(R.drawable.elements_btn_done2);
		ib.setImageResource(R.drawable.icons_done1);
		ib.setOnClickListener(new AnimatedOnClickListener(getActivity()) {
			
			@Override
			public void onClickAnimated(View v) {
				// Saves before switching so the summary gets the latest text, even though the
				// watcher below has usually saved it already.
				setValueToCurrentEntry();
				((EditEntryActivity)getActivity()).setCurrentTabByTag(SummaryFragment.TAG);
			}
		});
		
		ImageButton ib1 = (ImageButton)findViewById(R.id.ib_back);
		ib1.setOnClickListener(new AnimatedOnClickListener(getActivity()) {
			
			@Override
			public void onClickAnimated(View v) {
				((EditEntryActivity)getActivity()).setCurrentTabByTag(InsulineFragment.TAG);
			}
		});
		
		mEditNote = (EditText)findViewById(R.id.edit_note);
		mEditNote.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Skips text changes that happen before an entry is available.
				if (currentEntry != null) {
					setValueToCurrentEntry();
					// The next button follows the entry after each edit; for example, deleting the
					// last character of the note on an otherwise empty entry hides it.
					if (currentEntry.isEmptyOrInValid()) {
						hideNext();
						
					} else {
						showNext();
					}
				}
			}
		});
		
		mEditNote.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, final MotionEvent motionEvent) {
	        switch (view.getId()) {
	        case R.id.edit_note: 
	        	    // While a finger is on the note field, its parent is told not to intercept the
	        	    // gesture, so the field keeps it; ACTION_UP hands control back.
	        	    view.getParent().requestDisallowInterceptTouchEvent(true);
	                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
	                case MotionEvent.ACTION_UP:
	                	view.getParent().requestDisallowInterceptTouchEvent(false);
	                    break;
	            }
	            break;
	    }
	    // Returning false lets the EditText still handle the event itself.
	    return false;
	}
	});
		// setup help
		TextView tv = (TextView)findViewById(R.id.text_bubble);
		tv.setText(R.string.write_note);
		
		View.OnClickListener onClickOpenHelpDialog = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Dialogs.showBubbleDialog(getActivity(), 
						R.string.write_note_description, 
						R.drawable.elements_bubble_pink,
						0);
			}
		};
		
		View view = findViewById(R.id.image_junior);
		
		view.setOnClickListener(onClickOpenHelpDialog);
		tv.setOnClickListener(onClickOpenHelpDialog);
	
	}
	
	@Override
	public void setUpControls() {
		super.setUpControls();
	
		String note = currentEntry.getNote();
		mEditNote.setText(note);
		
		// When the tab loads, only emptiness decides the next button; the stricter
		// empty-or-invalid check applies once the user edits.
		if (currentEntry != null && !currentEntry.isEmpty()) {
			showNext();
			
		} else {
			hideNext();
		}
		
		// Attaches the length watcher and checks the loaded note straight away.
		showError();
	}
	
	@Override
	public void onDestroy() {	
		mEditNote = null;
		super.onDestroy();
	}

	protected void setValueToCurrentEntry(){
		
		Editable editable = mEditNote.getText();
		String sValue;
		// Empty text is stored as null, not as an empty string.
		if (editable != null && (sValue = editable.toString()).length() > 0){
			currentEntry.setNote(sValue);
			
			// The note-added event is tracked only on the first non-empty save made by this
			// fragment.
			if (!isAdded){
				MixpanelHelper.track(getActivity(), MixpanelHelper.LOGGING_NOTE_ADDED, getDataBaseHelper());
				isAdded = true;
			}	
		}else {
			currentEntry.setNote(null);
		}
		
		// calculate points after everything has been set
		int points = PointsUtil.getPoints(getActivity(), currentEntry);
		currentEntry.setPoints(points);
	}
	
		
	@Override
	public void clearValues() {
		mEditNote.setText(null);
		currentEntry.setNote(null);
		// Detaches the length watcher that showError added.
		mEditNote.removeTextChangedListener(errorTextWatcher);
	}
	
	@Override
	public void showError() {
		
		if (errorTextWatcher == null) {
		errorTextWatcher = new SimpleTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Only marks the field with an error; the text is neither cut nor blocked. For
				// example, MAX_NOTE_LENGTH + 1 characters show the error, and deleting one
				// character clears it.
				if( (s != null) && (s.length() > LogEntry.MAX_NOTE_LENGTH) ) {
					mEditNote.setError(getActivity().getString(R.string.note_is_to_long));
				} else {
					mEditNote.setError(null);
				}
			}			
		};
		
		}
		// Removing and then adding keeps a single registration across repeated calls.
		mEditNote.removeTextChangedListener(errorTextWatcher);
		mEditNote.addTextChangedListener(errorTextWatcher);
		
		// Runs the check by hand for the text already in the field, because the watcher only
		// reacts to later edits.
		errorTextWatcher.afterTextChanged(mEditNote.getText());
	}

	@Override
	public boolean isValid() {
		return LogEntryValidator.isNoteValid(currentEntry);
	}
}
