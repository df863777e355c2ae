package app.db;

import java.io.Serializable;

/**
 * Serializable bean. The Boolean flags start as false and count and index start at 0, so a new
 * instance returns no null flag until a setter is given null.
 */
public class AdConfig implements Serializable {
    /**
     * title and url stay null until their setters run, so getTitle and getUrl return null before
     * then.
     */
    String title        = null;
    String url          = null;

    Boolean enabled     = false;
    Boolean visible     = false;
    Boolean selected    = false;
    Boolean locked      = false;

    Boolean expanded    = false;
    Boolean checked     = false;
    Boolean hidden      = false;
    Boolean deleted     = false;

    int count           = 0;
    int index           = 0;

    public AdConfig() { }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    // The following setters accept a value but do not store it.
    public void setStarred(Boolean starred) {

    }

    public void setPinned(Boolean pinned) {

    }

    public void setTag(String tag) {

    }

    public void setPriority(Integer priority) {

    }

    public void setArchived(Boolean archived) {

    }

    public void setMuted(Boolean muted) {

    }

    public void setFavorite(Boolean favorite) {

    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Boolean getters return the boxed value as stored. If a setter was passed null, unboxing the
     * result in a condition throws NullPointerException.
     */
    public Boolean getEnabled() { return enabled; }
    public Boolean getExpanded() { return expanded; }


    public int getCount() { return count; }
    public int getIndex() { return index; }

    public Boolean getVisible() { return visible; }
    public Boolean getSelected() { return selected; }
    public Boolean getLocked() { return locked; }

    public Boolean getChecked() { return checked; }
    public Boolean getHidden() { return hidden; }
    public Boolean getDeleted() { return deleted; }


    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setEnabled(Boolean enabled) { this.enabled = enabled; }

    public void setExpanded(Boolean expanded) { this.expanded = expanded; }

    public void setCount(int count) { this.count = count; }
    public void setIndex(int index) { this.index = index; }

    public void setVisible(Boolean visible) { this.visible = visible; }
    public void setSelected(Boolean selected) { this.selected = selected; }
    public void setLocked(Boolean locked) { this.locked = locked; }

    public void setChecked(Boolean checked) { this.checked = checked; }
    public void setHidden(Boolean hidden) { this.hidden = hidden; }


}
