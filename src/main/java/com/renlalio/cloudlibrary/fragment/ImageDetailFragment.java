/*
 * newInstance stores the path in the arguments, onCreate reads it back and builds cached display
 * options, and onCreateView inflates the root. onActivityCreated runs after that and starts the
 * Universal Image Loader request. The image view is tagged with the path, and the callbacks check
 * that tag to keep a progress overlay and a placeholder in step with loading.
 */
package com.renlalio.cloudlibrary.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renlalio.res.R;

/**
 * Shows a single image loaded from the given path.
 */
public class ImageDetailFragment extends BaseFragment {
    private String imagePath;
    private DisplayImageOptions displayOptions;
    private static final String ARG_IMAGE_PATH = "imagePath";

    private FrameLayout rootLayout;

    public static ImageDetailFragment newInstance(String imagePath) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString(ARG_IMAGE_PATH, imagePath);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ImageView newImageView = (ImageView) rootLayout
                .findViewById(R.id.image_browser);
        // The tag lets callbacks ignore events for a view that has since been given another path;
        // only a matching tag updates the view.
        newImageView.setTag(imagePath);

        ImageLoader.getInstance().displayImage(imagePath, newImageView,
                displayOptions, new ImageLoadingListener() {

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // Cancellation hides the progress overlay without checking the tag.
                        rootLayout.findViewById(R.id.fl_progress).setVisibility(
                                View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        if (null != view && null != view.getTag()
                                && view.getTag().toString().equals(imageUri)) {
                            // A successful load that brings no bitmap shows the empty-picture
                            // image instead.
                            if (null != loadedImage) {
                                ((ImageView) view).setImageBitmap(loadedImage);
                            } else {
                                ((ImageView) view)
                                        .setImageResource(R.drawable.picture_empty);
                            }
                            rootLayout.findViewById(R.id.fl_progress)
                                    .setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        if (null != view && null != view.getTag()
                                && view.getTag().toString().equals(imageUri)) {
                            rootLayout.findViewById(R.id.fl_progress).setVisibility(
                                    View.GONE);
                            // Failure hides the overlay and leaves the placeholder as the
                            // background.
                            view.setBackgroundResource(R.drawable.picture_empty);
                        }
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        if (null != view && null != view.getTag()
                                && view.getTag().toString().equals(imageUri)) {
                            rootLayout.findViewById(R.id.fl_progress).setVisibility(
                                    View.VISIBLE);
                            // The start of loading shows the overlay and sets the placeholder
                            // background until the bitmap arrives.
                            view.setBackgroundResource(R.drawable.picture_empty);
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the path becomes an empty string rather than null.
        imagePath = getArguments() != null ? getArguments().getString(
                ARG_IMAGE_PATH) : "";

        // Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel
        // instead of four. This halves bitmap memory but drops transparency.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootLayout must be set here before onActivityCreated looks up the image view and the
        // overlay in it.
        rootLayout = (FrameLayout) inflater.inflate(
                R.layout.fragment_image_detail, null);

        return rootLayout;
    }

}
