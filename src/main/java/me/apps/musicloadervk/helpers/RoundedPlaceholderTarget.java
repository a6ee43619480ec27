/*
 * Does the same as RoundedPhotoTarget, step for step, for the camera_200 drawable that
 * ProfilePhotoCallback loads when no photo is found. The view it fills is the callback's
 * imageView, the same view handed to super.
 */
package me.apps.musicloadervk.helpers;

import android.graphics.Bitmap;
import android.support.v4.d.a.m;
import android.support.v4.d.a.o;
import android.widget.ImageView;

class RoundedPlaceholderTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    final ProfilePhotoCallback callback;

    RoundedPlaceholderTarget(ProfilePhotoCallback callback, ImageView imageView) {
        super(imageView);
        this.callback = callback;
    }

    @Override
    protected void setResource(Bitmap resource) {
        m drawable = o.a(callback.context.getResources(), resource);
        drawable.a(true);
        callback.imageView.setImageDrawable(drawable);
    }
}
