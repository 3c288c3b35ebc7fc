// Stands in for the Umeng share result entity (never read).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
