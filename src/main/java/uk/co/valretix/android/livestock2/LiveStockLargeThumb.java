/*
 * Shows one thumbnail full screen. It reads the "imageId" extra from the starting intent, builds a
 * URL for it with ThumbnailUrls using the size argument "2", and displays the image through the
 * shared ImageLoader.
 */
package uk.co.valretix.android.livestock2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-screen view of the thumbnail whose ID is passed to it.
 */
public class LiveStockLargeThumb extends Activity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Both window changes come before setContentView, because Android requires window features
        // to be requested before content is added.
        setContentView(R.layout.large_thumb);

        ImageView thumbnailImg = (ImageView) findViewById(R.id.large_thumb_img);

        Intent intent = getIntent();
        String imageId = intent.getStringExtra("imageId");

        String url = ThumbnailUrls.buildThumbnailUrl(imageId, "2");
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader singleton is set up with this activity's configuration before it displays
        // anything.
        imageLoader.init(ImageLoaderFactory.createImageLoader(this));
        imageLoader.displayImage(url, thumbnailImg);
    }
}
