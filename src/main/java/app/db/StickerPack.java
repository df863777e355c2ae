package app.db;

import java.io.Serializable;

/**
 * Serializable bean whose fields are all references starting as null. isDownloaded, getStickerCount
 * and getId can return null, so don't unbox them without a check.
 */
public class StickerPack implements Serializable {
    String name         = null;
    String packageName  = null;
    String iconPath     = null;
    String imageName    = null;

    Boolean downloaded  = null;
    Integer stickerCount = null;
    Integer id          = null;

    public StickerPack() { }

    /**
     * This setter and the trending, stickerWpIcon, stickerWpIconPath, stickerAppBanner,
     * stickerBannerPath and forWp setters have no backing field and drop their argument.
     */
    public void setFree(Boolean free) {

    }

    public Boolean isDownloaded() { return downloaded; }

    public String getIconPath() { return iconPath; }

    public String getImageName() { return imageName; }

    public void setTrending(Boolean trending) {

    }

    public void setStickerWpIcon(String stickerWpIcon) {

    }

    public void setStickerWpIconPath(String stickerWpIconPath) {

    }

    public void setStickerAppBanner(String stickerAppBanner) {

    }

    public void setStickerBannerPath(String stickerBannerPath) {

    }

    public void setForWp(Boolean forWp) {

    }

    public Integer getId() { return id; }

    public String getName() { return name; }

    public String getPackageName() {
        return packageName;
    }

    public Integer getStickerCount() { return stickerCount; }

    public void setDownloaded(Boolean downloaded) { this.downloaded = downloaded; }

    public void setIconPath(String iconPath) { this.iconPath = iconPath; }

    public void setImageName(String imageName) { this.imageName = imageName; }


    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setStickerCount(Integer stickerCount) {
        this.stickerCount = stickerCount;
    }

}
