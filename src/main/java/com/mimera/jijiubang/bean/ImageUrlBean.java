/*
 * Holds one mutable string, shareImgPath, through its getter and setter.
 */
package com.mimera.jijiubang.bean;

public class ImageUrlBean {

    private String shareImgPath;

    public String getShareImgPath() {
        return shareImgPath;
    }

    public void setShareImgPath(String shareImgPath) {
        this.shareImgPath = shareImgPath;
    }
}
