/*
 * Lets JavaScript place Fresco image views on screen under the name RCAndroidImageVIew, and sets
 * up each view from string props. The "source", "holderImage" and "failureImage" props share one
 * rule: a string with a known scheme is loaded as a URI, and any other string is looked up as a
 * drawable resource name through the saved context. Placeholder and failure images from a URI are
 * downloaded on a new thread, then applied on the view's own thread. Border radius and resize mode
 * only change the view's drawee hierarchy.
 */
package com.belvidor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;

import java.io.InputStream;
import java.net.URL;

/**
 * 自定义图片控件
 */
public class AndroidImageVIew extends SimpleViewManager<SimpleDraweeView> {

    /**
     * Must match the component name the JavaScript side asks for, or the view cannot be found.
     */
    private static final String REACT_NAME = "RCAndroidImageVIew";
    /**
     * Set by createViewInstance and shared by every view of this manager, so resource lookups use
     * the context of the most recent view.
     */
    private Context context = null;


    @Override
    public String getName() {
        return REACT_NAME;
    }

    @Override
    public SimpleDraweeView createViewInstance(ThemedReactContext reactContext) {
        // The setters run after the view exists, so resource-name lookups below always have a
        // context.
        context = reactContext;
        return new SimpleDraweeView(reactContext);
    }

    /**
     * 设置图片地址
     *
     * @param simpleDraweeView
     * @param url
     */
    @ReactProp(name = "source")
    public void setUrl(SimpleDraweeView simpleDraweeView, String url) {
        // Null and empty strings leave the view unchanged.
        if (url != null && !TextUtils.isEmpty(url)) {
            if (isUri(url)) {
                try {
                    Uri uri = Uri.parse(url);
                    if (uri != null) {
                        // Any URL that contains ".gif" gets a controller that starts the animation
                        // once loaded; other URLs use the plain setImageURI path.
                        if (url.contains(".gif")) {
                            DraweeController controller = Fresco
                                    .newDraweeControllerBuilder()
                                    .setUri(uri)
                                    .setAutoPlayAnimations(true) //设置加载图片完成后是否直接进行播放
                                    .build();
                            simpleDraweeView.setController(controller);
                        } else {
                            simpleDraweeView.setImageURI(uri);
                        }
                    }
                } catch (Exception e) {

                }
            } else {
                // A non-URI string such as "logo" is treated as the name of a drawable in the
                // app's resources.
                int id = ResourceDrawableIdHelper.getInstance().getResourceDrawableId(context, url);
                simpleDraweeView.setImageResource(id);
            }

        }
    }

    @ReactProp(name = "borderRadius", defaultFloat = 0)
    public void setBorderRadius(SimpleDraweeView simpleDraweeView, float borderRadius) {
        // Negative radii are clamped to 0, which gives square corners.
        if (borderRadius < 0) {
            borderRadius = 0;
        }
        // The value from JavaScript is in dp: 8 dp at density 2.0 becomes 16 px.
        if (borderRadius > 0) {
            borderRadius = PixelUtil.toPixelFromDIP(borderRadius);
        }

        GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
        // The same radius is used for all four corners.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(borderRadius);
        hierarchy.setRoundingParams(roundingParams);
    }


    /**
     * 加载中图片
     *
     * @param simpleDraweeView
     * @param url
     */
    @ReactProp(name = "holderImage")
    public void setPlaceholderImages(final SimpleDraweeView simpleDraweeView, String url) {
        if (url != null && !TextUtils.isEmpty(url)) {
            if (isUri(url)) {
                try {
                    Uri uri = Uri.parse(url);
                    if (uri != null) {
                        // The download blocks, so it runs off the calling thread, and the view's
                        // hierarchy is then updated inside post().
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final Drawable drawable = getDrawableFromNetwork(url);
                                // If the download failed, drawable is null and is still passed to
                                // setPlaceholderImage.
                                if (simpleDraweeView == null) return;
                                simpleDraweeView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (simpleDraweeView != null) {
                                            GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
                                            hierarchy.setPlaceholderImage(drawable);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                } catch (Exception e) {

                }
            } else {
                // Resource drawables are loaded synchronously, with no thread.
                Drawable drawable = ResourceDrawableIdHelper.getInstance().getResourceDrawable(context, url);
                GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
                hierarchy.setPlaceholderImage(drawable);
            }
        }
    }

    /**
     * 失败图片
     *
     * @param simpleDraweeView
     * @param url
     */
    @ReactProp(name = "failureImage")
    public void setFailureImage(final SimpleDraweeView simpleDraweeView, final String url) {
        if (url != null && !TextUtils.isEmpty(url)) {
            if (isUri(url)) {
                try {
                    Uri uri = Uri.parse(url);
                    // Same download-then-post sequence as setPlaceholderImages, but the result
                    // becomes the image shown when loading fails.
                    if (uri != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final Drawable drawable = getDrawableFromNetwork(url);
                                if (simpleDraweeView == null) return;
                                simpleDraweeView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (simpleDraweeView != null) {
                                            GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
                                            hierarchy.setFailureImage(drawable);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                } catch (Exception e) {

                }
            } else {
                Drawable drawable = ResourceDrawableIdHelper.getInstance().getResourceDrawable(context, url);
                GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
                hierarchy.setFailureImage(drawable);
            }
        }
    }

    @ReactProp(name = "resizeMode")
    public void setResizeMode(SimpleDraweeView simpleDraweeView, String resizeMode) {
        GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
        // Null, "stretch" and any unknown value all give FIT_XY. "cover" crops to fill, "contain"
        // fits inside, and "center" does not scale.
        if (resizeMode == null) {
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        } else if (resizeMode.equals("stretch")) {
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        } else if (resizeMode.equals("cover")) {
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        } else if (resizeMode.equals("contain")) {
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        } else if (resizeMode.equals("center")) {
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER);
        } else {
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        }
    }

    /**
     * 判断当前字符串是否为uri
     *
     * @param url
     * @return true是，false不是
     */
    private boolean isUri(String url) {
        if (url != null) {
            if (url.contains("http://") || url.contains("https://") || url.contains("file://") || url.contains("asset://")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据url下载图片并且转换为drawable
     *
     * @param url
     * @return 成功返回Drawable，失败返回null
     */
    private Drawable getDrawableFromNetwork(String url) {
        Drawable drawable = null;
        // try-with-resources closes the stream whether or not decoding succeeds.
        try (InputStream stream = new URL(url).openStream()) {
            // The result is null when the bytes cannot be decoded as an image.
            drawable = Drawable.createFromStream(
                    stream, "image.jpg");
        } catch (Exception e) {
            // Any network or decoding error yields null rather than an exception.
            return null;
        }
        return drawable;
    }
}
