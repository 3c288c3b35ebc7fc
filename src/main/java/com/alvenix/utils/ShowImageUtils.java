package com.alvenix.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ShowImageUtils {
    /**
     * The defaults are a 120dp square, a 5dp corner radius and a centre crop. They are computed
     * once, when the class loads.
     */
    private static ImageOptions imageOptions = new ImageOptions.Builder()
            .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
            .setRadius(DensityUtil.dip2px(5)).setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();

    /**
     * xutils显示网络图片
     * @param url
     */
    public static void showImage(ImageView iv,String url){
        // This always applies the shared options, including any set by setImageOptions.
        x.image().bind(iv, url,imageOptions);
    }


    /**
     * 显示网络图片
     * @param iv
     * @param url
     * @param isSetOption
     * 是否使用ImageOptions设置的属性
     */
    public static void showImage(ImageView iv,String url,boolean isSetOption){
        if (isSetOption){
            //图片设置
            x.image().bind(iv, url,imageOptions);
        }else{
            // Without the options, the library defaults apply to size, radius and scale type.
            x.image().bind(iv, url);
        }
    }
    /**
     * 设置图片属性
     * @param imageWidth 图片宽
     * @param imageHeight 图片高
     * @param radius  圆角
     * @param scaleType 图片scaleType
     * @param loadingRes 图片loading资源
     * @param failureRes 图片failure资源
     */
    public static void setImageOptions(int imageWidth,int imageHeight,int radius,ImageView.ScaleType scaleType,int loadingRes,int failureRes){
        // This replaces the shared options for every later call that uses them. Sizes and radius
        // are taken as raw pixels, unlike the dp defaults above.
        imageOptions = new ImageOptions.Builder()
                .setSize(imageWidth, imageHeight)
                .setRadius(radius).setImageScaleType(scaleType).setLoadingDrawableId(loadingRes)
                .setFailureDrawableId(failureRes).build();
    }

    /**
     * 显示图片 不加进度条
     * @param iv
     * @param url
     * @param isSetOption 是否使用ImageOptions设置的属性
     * @param commonCallback
     */
    public static void showImage(ImageView iv, String url, boolean isSetOption, Callback.CommonCallback<Drawable> commonCallback){
        if (isSetOption){
            //图片设置
            x.image().bind(iv, url,imageOptions,commonCallback);
        }else{
            x.image().bind(iv, url,commonCallback);
        }
    }

    /**
     * 显示图片 进度条
     * @param iv
     * @param url
     * @param isSetOption 是否使用ImageOptions设置的属性
     * @param callback
     */
    public static void showImage(ImageView iv, String url, boolean isSetOption, Callback.ProgressCallback<Drawable> callback){
        if (isSetOption){
            //图片设置
            x.image().bind(iv, url,imageOptions,callback);
        }else{
            x.image().bind(iv, url,callback);
        }
    }

}
