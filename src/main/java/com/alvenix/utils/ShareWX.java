/*
 * Shares a title, text, image and link to WeChat, WeChat Moments, QQ, Qzone, SMS or Sina Weibo
 * through the Umeng social SDK. Each method registers the platform handlers it needs, asks
 * UMServiceFactory for the service under the descriptor "com.umeng.share", turns off the SDK's
 * toasts, sets a platform-specific content object as the pending media and then sends it. Results
 * come back in a SnsPostListener: a code of 200 is success, and any other code is logged under the
 * tag "TAG". Only the Sina method shows toasts to the user.
 */
package com.alvenix.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareWX {

    /**
     * Instance fields read by the handler constructors: the WeChat pair by both WeChat methods,
     * and the QQ pair by both the QQ and Qzone methods.
     */
    String wxAppId = "YOUR_WX_APP_ID";
    String wxAppSecret = "YOUR_WX_APP_SECRET";
    String qqAppId = "YOUR_QQ_APP_ID";
    String qqAppSecret = "YOUR_QQ_APP_SECRET";

    /**
     * @param context
     * @param title    分享的标题
     * @param content  分享的内容
     * @param imageUrl 分享的图片路径
     */
    public void shareWX(Context context, String title, String content, String imageUrl, String targetUrl) {

        // Every method requests the service under this same descriptor and replaces its pending
        // media before posting.
        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        //删除toast提示
        mController.getConfig().closeToast();
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(content);
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(targetUrl);
        weixinContent.setShareImage(new UMImage(context, imageUrl));
        mController.setShareMedia(weixinContent);
        // 点击后通过微信来进行分享
        final UMWXHandler wxHandler = new UMWXHandler(context, wxAppId, wxAppSecret);
        wxHandler.addToSocialSDK();
        // 点击后同步到微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(context, wxAppId, wxAppSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        // The SHARE_MEDIA value picks the target platform; the onStart callback does nothing.
        mController.postShare(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // showText stays empty except for code -101, so a failure with code -1 logs
                // "分享失败[-1] " with nothing after the bracket.
                String showText = "";
                if (eCode != 200) {
                    if (eCode == -101) {
                        showText = "没有授权";
                    }
                    Log.d("TAG", "分享失败[" + eCode + "] " + showText);
                }
            }
        });
    }

    /**
     * @param context
     * @param title    分享的标题
     * @param content  分享的内容
     * @param imageUrl 分享的图片路径
     */
    public void shareCIRCLE(Context context, String title, String content, String imageUrl, String targetUrl) {
        // Same sequence as shareWX, but the content is a CircleShareContent and the post goes to
        // WEIXIN_CIRCLE.
        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        //删除toast提示
        mController.getConfig().closeToast();
        //微信朋友圈分享内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(content);
        circleMedia.setTitle(title);
        circleMedia.setShareImage(new UMImage(context, imageUrl));
        circleMedia.setTargetUrl(targetUrl);
        mController.setShareMedia(circleMedia);
        // 点击后通过微信来进行分享
        final UMWXHandler wxHandler = new UMWXHandler(context, wxAppId, wxAppSecret);
        wxHandler.addToSocialSDK();
        // 点击后同步到微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(context, wxAppId, wxAppSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        mController.postShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                String showText = "";
                if (eCode != 200) {
                    if (eCode == -101) {
                        showText = "没有授权";
                    }
                    Log.d("TAG", "分享失败[" + eCode + "] " + showText);
                }
            }
        });

    }


    /**
     * @param context
     * @param title    分享的标题
     * @param content  分享的内容
     * @param imageUrl 分享的图片路径
     */
    public void shareQQ(final Activity context, String title, String content, String imageUrl, String targetUrl) {
        // 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(context, qqAppId, qqAppSecret);
        qqSsoHandler.addToSocialSDK();

        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        //删除toast提示
        mController.getConfig().closeToast();
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(content);
        qqShareContent.setTitle(title);
        qqShareContent.setShareImage(new UMImage(context, imageUrl));
        qqShareContent.setTargetUrl(targetUrl);
        mController.setShareMedia(qqShareContent);
        // Failure handling matches the WeChat methods: failures are only logged, with no
        // user-visible message.
        mController.postShare(context, SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                String showText = "";
                if (eCode != 200) {
                    if (eCode == -101) {
                        showText = "没有授权";
                    }
                    Log.d("TAG", "分享失败[" + eCode + "] " + showText);
                }
            }
        });
    }

    /**
     * @param context
     * @param title    分享的标题
     * @param content  分享的内容
     * @param imageUrl 分享的图片路径
     */
    public void shareQZone(final Activity context, String title, String content, String imageUrl, String targetUrl) {
        // 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
        QZoneSsoHandler qzoneSsoHandler = new QZoneSsoHandler(context, qqAppId, qqAppSecret);
        qzoneSsoHandler.addToSocialSDK();

        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        //删除toast提示
        mController.getConfig().closeToast();

        // Qzone mirrors the QQ flow, using the same QQ credentials and a QZoneShareContent.
        QZoneShareContent qzoneContent = new QZoneShareContent();
        qzoneContent.setShareContent(content);
        qzoneContent.setTitle(title);
        qzoneContent.setShareImage(new UMImage(context, imageUrl));
        qzoneContent.setTargetUrl(targetUrl);
        mController.setShareMedia(qzoneContent);
        mController.postShare(context, SHARE_MEDIA.QZONE, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                String showText = "";
                if (eCode != 200) {
                    if (eCode == -101) {
                        showText = "没有授权";
                    }
                    Log.d("TAG", "分享失败[" + eCode + "] " + showText);
                }
            }
        });
    }


    /**
     * @param context
     * @param title        分享的标题
     * @param content      分享的内容
     * @param imageUrl     分享的图片路径
     * @param targetUrl    分享的目标链接
     */
    public void shareSMS(final Activity context, String title, String content, String imageUrl, String targetUrl) {
        // The SMS handler takes no credentials.
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        //删除toast提示
        mController.getConfig().closeToast();
        SmsShareContent smsContent = new SmsShareContent();
        // Only title and link reach the message, joined with no separator, so title "Hi" and link
        // "u/1" give the body "Hiu/1".
        smsContent.setShareContent(title + targetUrl);
        mController.setShareMedia(smsContent);
        mController.postShare(context, SHARE_MEDIA.SMS, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                String showText = "";
                if (eCode != 200) {
                    if (eCode == -101) {
                        showText = "没有授权";
                    }
                    Log.d("TAG", "分享失败[" + eCode + "] " + showText);
                }
            }
        });
    }

    /**
     * @param context
     * @param title        分享的标题
     * @param content      分享的内容
     * @param imageUrl     分享的图片路径
     * @param targetUrl    分享的目标链接
     */
    public void shareSina(final Activity context, String title, String content, String imageUrl, String targetUrl) {
        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        //删除toast提示
        mController.getConfig().closeToast();
        // Two SinaSsoHandler instances are made: one is set on the config, and the other is
        // registered through addToSocialSDK.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
        sinaSsoHandler.addToSocialSDK();
        SinaShareContent sinaContent = new SinaShareContent();
        sinaContent.setShareContent(content);
        sinaContent.setTitle(title);
        sinaContent.setShareImage(new UMImage(context, imageUrl));
        sinaContent.setTargetUrl(targetUrl);
        mController.setShareMedia(sinaContent);
        // Sina is the only target sent with directShare rather than postShare.
        mController.directShare(context, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                // These toasts come from this listener, so they appear even though closeToast was
                // called above.
                Toast.makeText(context, "后台分享中。", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // Success and failure each get a toast; on failure the code is also logged, with
                // the same -101 special case as the other methods.
                if (eCode == 200) {
                    Toast.makeText(context, "分享成功。", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "分享失败。", Toast.LENGTH_SHORT).show();
                    String eMsg = "";
                    if (eCode == -101) {
                        eMsg = "没有授权";
                    }
                    Log.d("TAG", "分享失败[" + eCode + "] " + eMsg);
                }
            }
        });
    }
}
