/*
 * Routes image display through the Universal Image Loader singleton, with overloads that honour a
 * no-image mode decided per type and subid by GlobalControlManager.
 */
package com.qihoo360.newssdk.support.imageconfig;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qihoo360.newssdk.control.GlobalControlManager;

public class ImageLoaderWrapper {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static  ImageLoaderWrapper mInstance = new ImageLoaderWrapper(); 

    private ImageLoaderWrapper(){
        
    }
    
    public static ImageLoaderWrapper getInstance(){
        return mInstance;
    }
    
    /**
     * Always loads the URL; this overload makes no no-image check.
     */
    public void displayImage(String imageUrl,ImageView imageView,DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
    }
    
    public void displayImage(String imageUrl,ImageView imageView,DisplayImageOptions options, int type, int subid) {
        if (!GlobalControlManager.getEnableNoImageModeStatus(type, subid)) {
            ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
        } else {
            // A null URL makes the loader treat the request as an empty URI, so the options'
            // empty-URI image is shown and nothing is fetched.
            ImageLoader.getInstance().displayImage(null, imageView, options);
        }
    }

    public void displayImage(String imageUrl, ImageView imageView, DisplayImageOptions options,
                               ImageLoadingListener listener, int type, int subid) {
        if (!GlobalControlManager.getEnableNoImageModeStatus(type, subid)) {
            ImageLoader.getInstance().displayImage(imageUrl, imageView, options,listener);
        } else {
            ImageLoader.getInstance().displayImage(null, imageView, options,listener);
        }
    }
}
