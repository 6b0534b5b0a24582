/*
 * Lets the user mark context tags on the current log entry by tapping seven images, each standing
 * for one tag index from 0 to 6. setUpControls reads the entry's tags through TagsUtil into a set
 * of selected indexes. Each tap changes that set, redraws the highlight backgrounds and writes the
 * tags back to the entry with recomputed points. The indexes form exclusive groups (0 and 1; 2 and
 * 3; 4, 5 and 6), and a tap leaves at most one index of its group selected. The next button goes
 * to blood glucose; the back button cancels through exitActivityChecked.
 */
package com.meldalio.android.junior;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.meldalio.android.domain.Tag;
import com.meldalio.android.junior.util.MixpanelHelper;
import com.meldalio.android.junior.util.PointsUtil;
import com.meldalio.android.junior.util.TagsUtil;
import com.meldalio.android.listeners.AnimatedOnClickListener;

import java.util.Set;

public class SelectTagFragment extends BaseEditFragment {

	public static final String TAG = "SelectTagFragment"; 
	private TagsUtil mTagsUtil;
	/**
	 * Positions in mTagImages that are currently selected; null until setUpControls fills it from
	 * the entry.
	 */
	private Set<Integer> mSelectedIndexes;
	private ImageView[] mTagImages;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_select_tag, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mTagsUtil = TagsUtil.getInstance(getActivity());
		
		// The array order fixes which index each image stands for; the click groups and the
		// TagsUtil conversions use those same indexes.
		mTagImages = new ImageView[7];
		mTagImages[0] = ((ImageView)findViewById(R.id.image_pre_meal));
		mTagImages[1] = ((ImageView)findViewById(R.id.image_post_meal));
		mTagImages[2] = ((ImageView)findViewById(R.id.image_pre_sports));
		mTagImages[3] = ((ImageView)findViewById(R.id.image_post_sports));
		mTagImages[4] = ((ImageView)findViewById(R.id.image_happy));
		mTagImages[5] = ((ImageView)findViewById(R.id.image_well));
		mTagImages[6] = ((ImageView)findViewById(R.id.image_sad));
		
		for (ImageView iv : mTagImages){
			iv.setOnClickListener(onTagClickListener);
		}
		
		ImageButton ib = (ImageButton)findViewById(R.id.ib_next);
		ib.setImageResource(R.drawable.icons_next_sugr);
		ib.setOnClickListener(new AnimatedOnClickListener(getActivity()) {
			
			@Override
			public void onClickAnimated(View v) {
				((EditEntryActivity)getActivity()).setCurrentTabByTag(BloodGlucoseFragment.TAG);
			}
		});
		
		ImageButton ib1 = (ImageButton)findViewById(R.id.ib_back);
		ib1.setBackgroundResource(R.drawable.elements_btn_cancel);
		ib1.setImageResource(R.drawable.icons_cancel);
		ib1.setOnClickListener(new AnimatedOnClickListener(getActivity()) {
			
			@Override
			public void onClickAnimated(View v) {
				((EditEntryActivity)getActivity()).exitActivityChecked();
			}
		});
	
	}
	
	@Override
	public void setUpControls() {
		super.setUpControls();
	
		Set<Tag> tags = mTagsUtil.getTags(currentEntry);
		mSelectedIndexes = mTagsUtil.indexesOfAsSet(tags);
		setSelection();
	}
	
	@Override
	public void onDestroy() {	
		mSelectedIndexes = null;
		mTagImages = null;
		mTagsUtil = null;
		super.onDestroy();
	}

	protected void setValueToCurrentEntry(){
		
		// Converts the current index set back to tags and replaces the entry's tags with them.
		Set<Tag> tags = mTagsUtil.getTagsFromIndexes(mSelectedIndexes);
		mTagsUtil.setTags(currentEntry, tags);
		
		// The context-added event is tracked only the first time tags are saved by this fragment.
		if (!isAdded){
			MixpanelHelper.track(getActivity(), MixpanelHelper.LOGGING_CONTEXT_ADDED, getDataBaseHelper());
			isAdded = true;
		}	
		
		// calculate points after everything has been set
		int points = PointsUtil.getPoints(getActivity(), currentEntry);
		currentEntry.setPoints(points);
	}
	
	@Override
	public void clearValues() {
		// nothing to do here
	}
	
	@Override
	public void showError(){
		// nothing to do here
	}

	@Override
	public boolean isValid() {
		// Any combination is accepted, including no tags at all.
		return true;
	}
	
	private View.OnClickListener onTagClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each branch toggles the tapped index and clears the others in its group. For
			// example, with {0, 4} selected, tapping 5 gives {0, 5}, and then tapping 0 gives {5}.
			if (v.equals(mTagImages[0])){
				toggleSelectedIndexes(0,1);
			} else if (v.equals(mTagImages[1])){
				toggleSelectedIndexes(1,0);
			} else if (v.equals(mTagImages[2])){
				toggleSelectedIndexes(2,3);
			} else if (v.equals(mTagImages[3])){
				toggleSelectedIndexes(3,2);
			} else if (v.equals(mTagImages[4])){
				toggleSelectedIndexes(4,5,6);
			} else if (v.equals(mTagImages[5])){
				toggleSelectedIndexes(5,4,6);
			} else if (v.equals(mTagImages[6])){
				toggleSelectedIndexes(6,4,5);
			}
			// Redraws and then saves, so each tap is stored at once without a separate save step.
			setSelection();
			setValueToCurrentEntry();
		}
	};
	
	/**
	 * toggle selection of selectedIdx
	 * deselect otherIndexes
	 * @param selectedIdx
	 * @param otherIndexes
	 */
	private void toggleSelectedIndexes(int selectedIdx, int...otherIndexes){
		// Set.remove takes an Object, so the int is boxed and removed as a value, not as a
		// position.
		if (mSelectedIndexes.contains(selectedIdx)){
			mSelectedIndexes.remove(selectedIdx);
		} else {
			mSelectedIndexes.add(selectedIdx);
		}
		for (int otherIndex : otherIndexes){
			mSelectedIndexes.remove(otherIndex);
		}
	}
	
	private void setSelection(){
		// Every image is reset on each call, so the backgrounds always match the set.
		for (int i = 0; i < mTagImages.length; i++){
			ImageView iv = mTagImages[i];
			if (mSelectedIndexes.contains(i)){
				iv.setBackgroundResource(R.drawable.elements_btn_mood_act);
			} else {
				iv.setBackgroundResource(R.drawable.elements_btn_mood);
			}
		}
	}
	
}
