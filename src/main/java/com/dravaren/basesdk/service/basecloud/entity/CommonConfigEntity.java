/*
 * Read-only holder for two URL strings, one for an image and one for a video, exposed through
 * getters only.
 */
package com.dravaren.basesdk.service.basecloud.entity;

public class CommonConfigEntity {

    private String imageURL;
    private String videoURL;

    public String getImageURL() {
        return imageURL;
    }

    public String getVideoURL() {
        return videoURL;
    }
}
