/*
 * Maps between tag ids, list positions and display data for a fixed set of tags held in parallel
 * structures, where position i in ids, names and both icon arrays describes the same tag.
 * Subclasses must fill these fields before any method is called. Tag objects carry the id in their
 * name, so conversions look ids up by position in the ids list and build Tags from positions. Any
 * lookup that finds no match is dropped.
 */
package com.meldalio.android.util;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.meldalio.android.domain.Tag;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagsUtilBase {
	protected TypedArray iconsInactive;
	protected TypedArray iconsActive;
	protected TypedArray names;
	protected List<String> ids;
	
	public String getId(int index) {
		return ids.get(index);
	}
	
	public String getName(int index) {
		return names.getString(index);
	}
	
	public Drawable getIconInactive(int index) {
		return iconsInactive.getDrawable(index);
	}
	
	public Drawable getIconActive(int index) {
		return iconsActive.getDrawable(index);
	}
	
	public int size() {
		return ids.size();
	}
	
	public int indexOf(String tagId) {
		return ids.indexOf(tagId);
	}
	
	/**
	 * Unknown ids are dropped and duplicates collapse in the HashSet, so the result can be shorter
	 * than the input and follows set iteration order, not input order. For example, with ids [a,
	 * b], the input [b, x, b] gives [1].
	 */
	public int[] indexesOf(String[] tagIds) {
		if ((tagIds == null) || (tagIds.length == 0)){
			return new int[0];
		} else {
			HashSet<Integer> tagIndexes = new HashSet<Integer>();
			
			for (String id : tagIds) {
				int index = ids.indexOf(id);
				
				if (index > -1) {
					tagIndexes.add(index);
				}
			}
			
			int[]intIndexes = new int[tagIndexes.size()];
			int i = 0;
			
			for (int index : tagIndexes) {
				intIndexes[i] = index;
				i++;
			}
			
			return intIndexes;
		}
	}
	
	public int[] indexesOf(List<String> tagIdsList) {
		if ((tagIdsList == null) || (tagIdsList.size() == 0)){
			return new int[0];
		} else {
			// This delegates to the array form, so the same dropping and de-duplication apply.
			return indexesOf(tagIdsList.toArray(new String[tagIdsList.size()]));
		}
	}
	
	public int[] indexesOf(Set<Tag> tags) {
		if ((tags == null) || (tags.size() == 0)){
			return new int[0];
		} else {
			Set<Integer> tagIndexes = indexesOfAsSet(tags);
			int[] intIndexes = new int[tagIndexes.size()];
			int i = 0;
			for (int index : tagIndexes) {
				intIndexes[i] = index;
				i++;
			}
			
			return intIndexes;
		}
	}
	
	public Set<Integer> indexesOfAsSet(Set<Tag> tags) {
		HashSet<Integer> tagIndexes = new HashSet<Integer>();
		
		if (tags != null) {
			for (Tag tag  : tags) {
				// Each tag's name is matched against the ids, not against the display names.
				int index = ids.indexOf(tag.getName());
				
				if (index > -1) {
					tagIndexes.add(index);
				}
				
			}
		}
		
		return tagIndexes;
	}
	
	public Set<Tag> getTagsFromIndexes(int[] tagIndexes) {
		HashSet<Tag> tags = new HashSet<Tag>();
		
		// Each index must lie between 0 and size()-1, because getId reads the list by position.
		for (int i = 0; i < tagIndexes.length; i++) {
			Tag tag = new Tag();
			tag.setName(getId(tagIndexes[i]));
			
			tags.add(tag);
		}
		
		return tags;
	}
	
	public Set<Tag> getTagsFromIndexes(Set<Integer> selectedIndexes) {
		HashSet<Tag> tags = new HashSet<Tag>();
		
		for (int idx : selectedIndexes) {
			Tag tag = new  Tag();
			tag.setName(getId(idx));
			
			tags.add(tag);
		}
		
		return tags;
	}
	
	public String[] getIdsFromIndexes(int[] tagIndexes) {
		if ((tagIndexes == null) || (tagIndexes.length == 0)) {
			return new String[0];
		} else {
			// Unlike indexesOf, this keeps the input's order and any duplicates.
			String[] tagIds = new String[tagIndexes.length];
			for (int i = 0; i < tagIds.length; i++) {
				tagIds[i] = getId(tagIndexes[i]);
			}
			return tagIds;
		}
	}
	
	public List<String> getIdsListFromIndexes(int[] tagIndexes) {
		if ((tagIndexes == null) || (tagIndexes.length == 0)) {
			return new ArrayList<String>();
		} else {
			ArrayList<String> tagIds = new ArrayList<String>(tagIndexes.length);
			for (int index : tagIndexes) {
				tagIds.add(getId(index));
			}
			return tagIds;
		}
	}
	
	public String getNamesString(Set<Tag> tags) {
		if (tags == null) {
			return null;
		} else {
			StringBuilder sb = new StringBuilder();
			
			// Names follow the index order from indexesOf, not the set's order, and unknown tags
			// are left out. An empty set, or one whose tags are all unknown, gives an empty
			// string, while null gives null.
			int[] indexes = indexesOf(tags);
			
			for (int i = 0; i < indexes.length; i++) {
				sb.append(getName(indexes[i]));
				
				if (i < (indexes.length - 1)) {
					sb.append(", ");
				}
			}
			
			return sb.toString();
		}
	}
	
	/**
	 * Each tag's name is compared with id using equals; tags must be non-null, and an empty set
	 * gives false.
	 */
	public boolean containsId(Set<Tag> tags, String id) {
		
		for (Tag tag : tags){
			if (tag.getName().equals(id)) {
				return true;
			}
		}
		return false;
	}
}
