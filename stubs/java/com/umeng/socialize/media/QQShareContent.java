// Stands in for the Umeng QQShareContent.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
