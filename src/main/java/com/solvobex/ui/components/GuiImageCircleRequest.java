/*
 * Loads images into ImageViews through Glide, applying a GlideCircleTransform to each result. A
 * constructor binds one Glide RequestManager and one Context. The load methods differ in whether
 * both caches are bypassed, whether the size is fixed, and which placeholder or error drawable is
 * used. When placeholderRId is above zero, it replaces the default placeholder or error image.
 * loadResetHeaderImg chooses the current account's header image from local storage and falls back
 * to its remote path.
 */
package com.solvobex.ui.components;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.ui.components.glide.GlideCircleTransform;
import com.solvobex.utils.SDCardUtil;
import com.solvobex.yyStorage.BS2Client;

import java.io.File;

public class GuiImageCircleRequest {

    /**
     * Passed to GlideCircleTransform in every load method.
     */
    private Context context = null;
    private RequestManager glideRequest = null;
    public int placeholderRId = 0;

    public GuiImageCircleRequest(Activity activity) {
        this.context = activity.getBaseContext();
        // Glide.with(activity) ties these requests to the activity's lifecycle, while the base
        // context is kept only for the transform.
        glideRequest = Glide.with(activity);
    }

    public GuiImageCircleRequest(Fragment fragment) {
        this.context = fragment.getActivity();
        glideRequest = Glide.with(fragment);
    }

    /**
     * The passed context is not used: both the request manager and the context come from
     * AppGlobal.appCurActivity.
     */
    public GuiImageCircleRequest(Context context) {
        if (glideRequest == null) {
            glideRequest = Glide.with(AppGlobal.appCurActivity);
            this.context = AppGlobal.appCurActivity;
        }
    }

    public GuiImageCircleRequest(android.support.v4.app.Fragment fragment) {
        this.context = fragment.getActivity();
        glideRequest = Glide.with(fragment);
    }

    public GuiImageCircleRequest(FragmentActivity activity) {
        this.context = activity.getBaseContext();
        glideRequest = Glide.with(activity);
    }


    /**
     * Skips both the memory and disk caches, so each call fetches url again.
     */
    public void loadUrlWithoutCache(ImageView imageView, String url) {
        DrawableRequestBuilder drb = this.glideRequest.load(url)
                .transform(new GlideCircleTransform(context))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        if (placeholderRId > 0) {
            drb = drb.placeholder(placeholderRId);
        }
        drb.into(imageView);
    }

    public void loadUrlWithoutCacheWH(ImageView imageView, String url, int width, int heigth) {
        DrawableRequestBuilder drb = this.glideRequest.load(url).transform(new GlideCircleTransform(context)).skipMemoryCache(true)
                .override(width, heigth)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        if (placeholderRId > 0) {
            drb = drb.placeholder(placeholderRId);
        }
        drb.into(imageView);
    }

    public void loadUrlCacheWH(ImageView imageView, String url, int width, int heigth) {
        // Starts with player_default_small as the placeholder. A positive placeholderRId set later
        // in the chain replaces it.
        DrawableRequestBuilder drb = this.glideRequest.load(url)
                .placeholder(R.drawable.player_default_small)
                .transform(new GlideCircleTransform(context))
                .override(width, heigth);
        if (placeholderRId > 0) {
            drb = drb.placeholder(placeholderRId);
        }
        drb.into(imageView);
    }

    public void loadUrlCache(ImageView imageView, String url) {
        DrawableRequestBuilder drb = this.glideRequest.load(url)
                .placeholder(R.drawable.player_default_small)
                .error(R.drawable.player_default_small)
                .transform(new GlideCircleTransform(context));
        if (placeholderRId > 0) {
            // Replaces both the default placeholder and the default error image with
            // placeholderRId.
            drb = drb.placeholder(placeholderRId).error(placeholderRId);
        }
        drb.into(imageView);
    }

    public void loadResetHeaderImg(ImageView imageView) {
        // Local path: the header directory, a separator, the file name BS2Client gives for the
        // account uid, then ".png".
        String url = SDCardUtil.getInstance().getTypeHeaderImg() + File.separator + BS2Client.getInstance().getHeadFileName(AppGlobal.account.uid) + ".png";
        File file = new File(url);
        // If that file does not exist, loads the remote full path for the same uid instead.
        if (!file.exists())
            url = BS2Client.getInstance().getHeadFileRemoteFullPath(AppGlobal.account.uid);

        // Caches are bypassed, so each call reloads from the file or the remote path rather than a
        // cached copy.
        DrawableRequestBuilder drb = this.glideRequest.load(url)
                .error(R.drawable.player_default_small)
                .transform(new GlideCircleTransform(context))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        if (placeholderRId > 0) {
            // Only the error image is replaced here; this method sets no placeholder.
            drb = drb.error(placeholderRId);
        }
        drb.into(imageView);
    }
}
