// Stands in for the Umeng SinaShareContent.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
