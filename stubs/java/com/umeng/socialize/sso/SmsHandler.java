// Stands in for the Umeng SmsHandler.
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
}
