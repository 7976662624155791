package com.eldevan.photoframe;

/**
 * One frame of the frames node: its image, its layout code and its thumbnail.
 */
public class ModelFrame {
    private String url;
    private String dir;
    private String fthumburl;

    public String getUrl() {
        return url;
    }

    public String getDir() {
        return dir;
    }

    public String getFthumburl() {
        return fthumburl;
    }
}
