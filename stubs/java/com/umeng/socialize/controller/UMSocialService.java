// Stands in for the Umeng share controller: the outside apps are absent, so a share goes to
// Android's share sheet and reports success (200). getConfig() is the controller itself.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {
    private BaseShareContent content;

    public UMSocialService getConfig() {
        return this;
    }

    public void closeToast() {
    }

    public void setSsoHandler(UMSsoHandler handler) {
    }

    public void setShareMedia(BaseShareContent content) {
        this.content = content;
    }

    public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        listener.onStart();
        String text = content.text;
        if (content.url != null) {
            text += " " + content.url;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, content.title).putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(send, content.title));
        listener.onComplete(platform, 200, null);
    }

    public void directShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        postShare(context, platform, listener);
    }
}
