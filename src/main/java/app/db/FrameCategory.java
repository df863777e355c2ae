package app.db;

import java.io.Serializable;

/**
 * Serializable bean. The strings and id start as null, and frameCount and bgCount start at 0.
 */
public class FrameCategory implements Serializable {
    String title        = null;
    String packageName  = null;
    String imageName    = null;
    String imageUrl     = null;

    /**
     * id is boxed, so getId returns null when it was never set, unlike the int counts.
     */
    Integer id          = null;

    int frameCount      = 0;
    int bgCount         = 0;

    public FrameCategory() { }

    /**
     * setAppBanner and setTrending store nothing, since there is no matching field or getter.
     */
    public void setAppBanner(String appBanner) {
    }

    public void setTrending(Boolean trending) {
    }

    public String getImageName() {
        return imageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }


    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }


    public Integer getId() {
        return id;
    }


    public int getBgCount() { return bgCount; }
    public int getFrameCount() { return frameCount; }


    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setId(Integer id) {
        this.id = id;
    }


    public void setBgCount(int bgCount) { this.bgCount = bgCount; }
    public void setFrameCount(int frameCount) { this.frameCount = frameCount; }


}
