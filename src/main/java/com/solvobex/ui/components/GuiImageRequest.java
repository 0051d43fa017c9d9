/*
 * Loads images into ImageViews through Glide without any transform. Each instance holds one
 * RequestManager bound to the Activity, Fragment or Context given to its constructor. The load
 * methods differ in cache use and fixed size, and a positive placeholderRId adds a placeholder, or
 * for loadUrlCache an error image as well. loadUrlAsBitMap decodes a URL to a Bitmap and passes it
 * by reflection to a named method on a given object. The static displayImageViewResource loads a
 * circular 50dp header from a stored file name through GuiImageCircleRequest.
 */
package com.solvobex.ui.components;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.solvobex.consts.AppGlobal;
import com.solvobex.utils.PixelUtil;
import com.solvobex.utils.ReflectHelper;
import com.solvobex.yyStorage.BS2Client;

import java.lang.reflect.Method;

public class GuiImageRequest {

    private Context context;
    private RequestManager glideRequest;
    public int placeholderRId = 0;


    public GuiImageRequest(Activity activity) {
        this.context = activity.getBaseContext();
        glideRequest = Glide.with(activity);


    }

    public GuiImageRequest(Fragment fragment) {
        this.context = fragment.getActivity();
        glideRequest = Glide.with(fragment);
    }

    public GuiImageRequest(Context context) {
        this.context = context;
        // Unlike GuiImageCircleRequest, this constructor uses the given context for Glide.
        glideRequest = Glide.with(context);
    }

    public GuiImageRequest(android.support.v4.app.Fragment fragment) {
        this.context = fragment.getActivity();
        glideRequest = Glide.with(fragment);
    }

    public GuiImageRequest(FragmentActivity activity) {
        this.context = activity.getBaseContext();
        glideRequest = Glide.with(activity);
    }


    public void loadUrlWithoutCache(ImageView imageView, String url, boolean circle) {

        // No memory or disk cache is used, so the image is fetched again on every call.
        DrawableRequestBuilder drb = this.glideRequest.load(url)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        if (placeholderRId > 0) {
            drb = drb.placeholder(placeholderRId);
        }
        drb.into(imageView);


    }

    public void loadUrlWithoutCacheWH(ImageView imageView, String url, int width, int heigth) {
        DrawableRequestBuilder drb = this.glideRequest.load(url)
                .skipMemoryCache(true)
                .override(width, heigth)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        if (placeholderRId > 0) {
            drb = drb.placeholder(placeholderRId);
        }
        drb.into(imageView);

    }

    public void loadUrlCacheWH(ImageView imageView, String url, int width, int heigth) {

        // Uses Glide's default caching and resizes to width by heigth.
        DrawableRequestBuilder drb = this.glideRequest.load(url)
                .override(width, heigth);
        if (placeholderRId > 0) {
            drb = drb.placeholder(placeholderRId);
        }
        drb.into(imageView);

    }

    public void loadUrlCache(ImageView imageView, String url) {

        DrawableRequestBuilder drb = this.glideRequest.load(url);
        // With placeholderRId at 0, no placeholder or error image is set.
        if (placeholderRId > 0) {
            drb = drb.placeholder(placeholderRId).error(placeholderRId);
        }
        drb.into(imageView);


    }

    // 以Bitmap加载图片，完成后通过反射调用 thisObj 的 callBackFunStr 方法
    public void loadUrlAsBitMap(String abspicurl, Object thisObj, String callBackFunStr) {
        // A null object or an empty method name only logs and returns without loading. A null
        // callBackFunStr throws NullPointerException from equals.
        if (thisObj == null || callBackFunStr.equals("")) {
            Log.e("solvobex", "loadUrlAsBitMap error");
            return;
        }

        final Method funcR = null;

        SimpleTarget target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                try {

                    // The callback is looked up with a single Bitmap parameter type, and the
                    // decoded bitmap is passed as its argument.
                    Class<?>[] parameterTypes = new Class<?>[]{Bitmap.class};
                    Object[] arguments = new Object[]{bitmap};
                    ReflectHelper.callMethod(thisObj, callBackFunStr, parameterTypes, arguments);
                } catch (Exception e) {
                    // Prints the cause when the exception has one, otherwise the exception itself.
                    Throwable t = e.getCause() != null ? e.getCause() : e;
                    t.printStackTrace();
                    Log.e("solvobex", "loadUrlAsBitMap() 回调错误");
                }
            }
        };
        // asBitmap makes Glide deliver a decoded Bitmap to the target instead of setting an
        // ImageView.
        this.glideRequest.load(abspicurl).asBitmap().into(target);
    }

    public static void displayImageViewResource(GuiImageCircleRequest headImageRequest, ImageView imageView, String imageViewUrl) {
        if (headImageRequest == null) {
            // Without a request object, a new one is built from the current activity.
            headImageRequest = new GuiImageCircleRequest(AppGlobal.appCurActivity);
        }
        //加载圆形头像
        if (imageView != null) {
            // The stored header file name is turned into a URL by BS2Client and loaded with
            // caching at 50dp by 50dp converted to pixels. An empty name shows
            // player_default_small instead.
            if (!TextUtils.isEmpty(imageViewUrl))
                headImageRequest.loadUrlCacheWH(imageView, BS2Client.getInstance().getHeadFileUrlByFileName(imageViewUrl), PixelUtil.dpToPx(AppGlobal.appCurActivity, 50), PixelUtil.dpToPx(AppGlobal.appCurActivity, 50));
            else imageView.setImageResource(com.solvobex.R.drawable.player_default_small);
        }
    }


}
