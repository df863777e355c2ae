package app.db;

import java.io.Serializable;

/**
 * Serializable bean whose fields are all references starting as null. getReady, getDuration and
 * getPosition can return null, so don't unbox them without a check.
 */
public class StickerPack implements Serializable {
    String subtitle         = null;
    String summary          = null;
    String thumbnailUrl     = null;
    String iconUrl          = null;

    Boolean ready           = null;
    Integer duration        = null;
    Integer position        = null;

    public StickerPack() { }

    /**
     * This setter and the highlighted, tooltip, caption, footer, header and pinned setters have no
     * backing field and drop their argument.
     */
    public void setDeleted(Boolean deleted) {

    }

    public Boolean getReady() { return ready; }

    public String getThumbnailUrl() { return thumbnailUrl; }

    public String getIconUrl() { return iconUrl; }

    public void setHighlighted(Boolean highlighted) {

    }

    public void setTooltip(String tooltip) {

    }

    public void setCaption(String caption) {

    }

    public void setFooter(String footer) {

    }

    public void setHeader(String header) {

    }

    public void setPinned(Boolean pinned) {

    }

    public Integer getPosition() { return position; }

    public String getSubtitle() { return subtitle; }

    public String getSummary() {
        return summary;
    }

    public Integer getDuration() { return duration; }

    public void setReady(Boolean ready) { this.ready = ready; }

    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }

    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }


    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

}
