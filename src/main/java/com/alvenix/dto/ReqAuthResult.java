package com.alvenix.dto;

/**
 * Result of getCaptcha (imageData, captchaId) and existUser (exists).
 */
public class ReqAuthResult {
    private String imageData;
    private String captchaId;
    private boolean exists;

    public String getImageData() { return imageData; }

    public String getCaptchaId() { return captchaId; }

    public boolean isExists() { return exists; }
}
