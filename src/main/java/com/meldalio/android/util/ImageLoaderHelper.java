package com.meldalio.android.util;

import android.content.Context;
import android.widget.ImageView;

import com.meldalio.android.preferences.PreferencesHelperCore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;

/**
 * Displays images from the local picture directory or, if not available there, from the backend.
 */

public class ImageLoaderHelper {
	private ImageLoader imageLoader;
	
	private String baseUrl;
	private Context context;
	
	/**
	 * Creates a helper which loads images from external storage or from the backend URL stored in the preferences.
	 * @param context
	 * @param resDefaultUrl resource id of the backend URL used when none is stored
	 */
	public ImageLoaderHelper(Context context, int resDefaultUrl){
		this.context = context;
		// The base URL is read once here, so a later backend switch is not seen by this instance.
		baseUrl = PreferencesHelperCore.getBackendBaseUrl(context, resDefaultUrl);	
		
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Loads an image from the local picture directory or from the backend and displays it.
	 * <p>The image is loaded asynchronously.
	 * 
	 * @param imageId the unique String ID for an image
	 * @param imageView the ImageView which should be filled withs the loaded Bitmap
	 * @param dpOptions custom {@link DisplayImageOptions} for this task
	 * @param imageLoadListener gives callbacks for starting and after the image has been loaded
	 */
	public void displayImage(String imageId, ImageView imageView,
			DisplayImageOptions dpOptions, ImageLoadingListener imageLoadListener){
		
		// Resolves the storage directory on the calling thread and may create directories.
		File image = PreferencesHelperCore.getImageFileFromId(context, imageId); 

		String imageUrl;
		
		// A local file wins. Otherwise the remote URL is built without ".jpg": base ".../" with id
		// "abc" gives ".../images/abc". That only works if the base URL ends with "/".
		if (image.exists()) {
			imageUrl = "file://" + image.getAbsolutePath();
		} else {
			imageUrl = baseUrl + "images/" + imageId;
		}
		
		imageLoader.displayImage(imageUrl, imageView, dpOptions, imageLoadListener);
	}
	
	public void cancelImageLoadingForView(ImageView imageView){
		imageLoader.cancelDisplayTask(imageView);
	}
}
