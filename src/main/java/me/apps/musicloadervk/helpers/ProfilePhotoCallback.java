/*
 * Shows the profile photo found by loadProfilePhoto in an ImageView. The response is wrapped as a
 * list of com.vk.sdk.a.c.i. When the list has items, Glide loads the value in the first item's
 * field i into a RoundedPhotoTarget; otherwise it loads R.drawable.camera_200 into a
 * RoundedPlaceholderTarget. Both targets read context and imageView back from this object.
 */
package me.apps.musicloadervk.helpers;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.vk.sdk.a.c.i;
import com.vk.sdk.a.c.s;
import com.vk.sdk.a.f;
import com.vk.sdk.a.g;

import me.apps.musicloadervk.R;

class ProfilePhotoCallback extends f.a_2 {
    final AudioController controller;
    final Context context;
    final ImageView imageView;

    ProfilePhotoCallback(AudioController controller, Context context, ImageView imageView) {
        this.controller = controller;
        this.context = context;
        this.imageView = imageView;
    }

    @Override
    public void a(g response) {
        super.a(response);
        s<i> listPhotos = new s<>(response.b, i.class);
        // An empty list falls back to the bundled camera_200 drawable instead of leaving the view
        // untouched.
        if (!listPhotos.isEmpty()) {
            Glide.with(context)
                    .load(listPhotos.a(0).i)
                    .asBitmap()
                    .centerCrop()
                    .into(new RoundedPhotoTarget(this, imageView));
        } else {
            Glide.with(context)
                    .load(R.drawable.camera_200)
                    .asBitmap()
                    .centerCrop()
                    .into(new RoundedPlaceholderTarget(this, imageView));
        }

    }
}
