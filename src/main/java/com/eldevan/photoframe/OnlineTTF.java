package com.eldevan.photoframe;

/**
 * A font of the text editor: an asset file name, or a downloaded file's name and path.
 */
public class OnlineTTF {
    private String ffile;
    private String name;
    private String filePath;

    public String getFfile() {
        return ffile;
    }

    public void setFfile(String ffile) {
        this.ffile = ffile;
    }

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }
}
