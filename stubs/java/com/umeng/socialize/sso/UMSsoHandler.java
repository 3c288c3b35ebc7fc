// Stands in for the base of the Umeng platform handlers: a handler only registers its platform.
package com.umeng.socialize.sso;

import java.util.ArrayList;
import java.util.List;

public class UMSsoHandler {
    public static final List<UMSsoHandler> REGISTERED = new ArrayList<>();

    public void addToSocialSDK() {
        REGISTERED.add(this);
    }
}
