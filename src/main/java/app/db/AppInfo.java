package app.db;

import java.io.Serializable;

/**
 * Serializable bean with three string fields, each null until set.
 */
public class AppInfo implements Serializable {
    String name         = null;
    String link         = null;
    String summary      = null;

    public AppInfo() { }

    /**
     * No rank field exists, so this setter keeps nothing.
     */
    public void setRank(Integer rank) {

    }

    public String getSummary() { return summary; }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }


    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

}
