/*
 * Loads images from URL strings into ImageViews through Glide, using one shared instance created
 * lazily by a holder class. Every load path ends in Glide bound to the given context, with the
 * same error image shown both while loading and on failure. The rounded variants each build fresh
 * options that center-crop and then round the corners, and can add a fixed decode size and a
 * black-and-white step. The plain three-argument loadBitmap reuses one shared options object
 * instead.
 */
package com.mitanex.readingBook.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.view.BlackWhiteTransformation;

/**
 * GlideUtils加载图片
 */
public class GlideUtils {

    /**
     * The nested holder class is initialized by the JVM on first access, so the single instance is
     * created lazily, exactly once, without explicit locking.
     */
    public static GlideUtils getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        private static final GlideUtils instance = new GlideUtils();
    }


    /**
     * Built once with the single instance and reused by every plain load, so changing it changes
     * all of them.
     */
    RequestOptions options = new RequestOptions()
            .error(R.mipmap.ic_error)
            .placeholder(R.mipmap.ic_error)
            .centerCrop()//强行将图片变成适应ImageView的大小在进行展示
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);//缓存策略,DiskCacheStrategy.AUTOMATIC,表示根据图片来源自动选择策略


    /**
     * Every rounded variant funnels into this method; the options passed in fully decide cropping,
     * sizing and caching.
     */
    public void loadBitmap(Context context, ImageView imageView, String url, RequestOptions requestOptions) {
        Glide.with(context).load(url).apply(requestOptions).into(imageView);
    }

    /**
     * @param context
     * @param imageView
     * @param url       加载圆角
     */
    public void loadCircleBitmap(Context context, ImageView imageView, String url) {
        // Glide's RoundedCorners takes a radius in pixels, so the fixed 9 is passed through
        // ScreenUtil.dip2px first.
        RoundedCorners roundedCorners = new RoundedCorners(ScreenUtil.dip2px(context, 9.0F));
        // MultiTransformation applies its steps in order: cropping first means the corners are
        // rounded on the final cropped bitmap, while rounding first would let the crop cut the
        // rounded corners away.
        MultiTransformation multi = new MultiTransformation(new CenterCrop(), roundedCorners);
        RequestOptions requestOptions = new RequestOptions()
                .error(R.mipmap.ic_error)
                .placeholder(R.mipmap.ic_error)
                .transform(multi)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);//缓存策略,DiskCacheStrategy.AUTOMATIC,表示根据图片来源自动选择策略
        loadBitmap(context, imageView, url, requestOptions);
    }

    public void loadCircleBitmap(Context context, ImageView imageView, String url, int width, int height) {
        RoundedCorners roundedCorners = new RoundedCorners(ScreenUtil.dip2px(context, 9.0F));
        MultiTransformation multi = new MultiTransformation(new CenterCrop(), roundedCorners);
        // override makes Glide decode at width by height instead of the ImageView's measured size.
        RequestOptions requestOptions = new RequestOptions()
                .error(R.mipmap.ic_error)
                .placeholder(R.mipmap.ic_error)
                .transform(multi)
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);//缓存策略,DiskCacheStrategy.AUTOMATIC,表示根据图片来源自动选择策略
        loadBitmap(context, imageView, url, requestOptions);
    }

    public void loadCircleBitmap(Context context, ImageView imageView, String url, float radius) {
        // Same as the first rounded variant, except the caller's radius replaces the fixed 9
        // before conversion.
        RoundedCorners roundedCorners = new RoundedCorners(ScreenUtil.dip2px(context, radius));
        MultiTransformation multi = new MultiTransformation(new CenterCrop(), roundedCorners);
        RequestOptions requestOptions = new RequestOptions()
                .error(R.mipmap.ic_error)
                .placeholder(R.mipmap.ic_error)
                .transform(multi)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);//缓存策略,DiskCacheStrategy.AUTOMATIC,表示根据图片来源自动选择策略
        loadBitmap(context, imageView, url, requestOptions);
    }


    public void loadCircleBitmap(Context context, ImageView imageView, String url, int width, int height, boolean isFinish) {
        RoundedCorners roundedCorners = new RoundedCorners(ScreenUtil.dip2px(context, 9.0F));
        MultiTransformation multi;
        // When isFinish is true, the black-and-white step runs between cropping and rounding, so
        // the gray image still gets rounded corners.
        if (isFinish) {
            BlackWhiteTransformation blackWhiteTransformation = new BlackWhiteTransformation();
            multi = new MultiTransformation(new CenterCrop(), blackWhiteTransformation, roundedCorners);
        } else {
            multi = new MultiTransformation(new CenterCrop(), roundedCorners);
        }
        RequestOptions requestOptions = new RequestOptions()
                .error(R.mipmap.ic_error)
                .placeholder(R.mipmap.ic_error)
                .transform(multi)
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);//缓存策略,DiskCacheStrategy.AUTOMATIC,表示根据图片来源自动选择策略
        loadBitmap(context, imageView, url, requestOptions);
    }

    public void loadBitmap(Context context, ImageView imageView, String url) {
        // Uses the shared options, so the image is center-cropped with no rounding.
        Glide.with(context).load(url).apply(options).into(imageView);
    }
}
