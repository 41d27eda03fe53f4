/*
 * Builds a Universal Image Loader configuration and returns it for the caller to initialise the
 * loader with; nothing here starts loading. Images show the launcher icon as a stub until loaded,
 * and are cached both in memory and on disc.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class ImageLoaderFactory {
    public static ImageLoaderConfiguration createImageLoader(Context context) {
        DisplayImageOptions options=new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.livestock_icon_launcher)
            .cacheInMemory()
            .cacheOnDisc()
            .build();
        ImageLoaderConfiguration config = 
            new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(380, 380).threadPoolSize(5).threadPriority(4).memoryCacheSize(2097152).defaultDisplayImageOptions(options).imageDownloader(new BaseImageDownloader(context, 10000, 30000))
                .build();
        return config;
    }
}
