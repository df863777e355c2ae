package app.db;

import java.io.Serializable;

/**
 * Serializable bean. The strings and rank start as null, and width and height start at 0.
 */
public class FrameCategory implements Serializable {
    String title        = null;
    String description  = null;
    String author	    = null;
    String url  	    = null;

    /**
     * rank is boxed, so getRank returns null when it was never set, unlike the int dimensions.
     */
    Integer rank        = null;

    int width	        = 0;
    int height	        = 0;

    public FrameCategory() { }

    /**
     * setCaption and setHidden store nothing, since there is no matching field or getter.
     */
    public void setCaption(String caption) {
    }

    public void setHidden(Boolean hidden) {
    }

    public String getAuthor() {
        return author;
    }

    public String getUrl() {
        return url;
    }


    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }


    public Integer getRank() {
        return rank;
    }


    public int getHeight() { return height; }
    public int getWidth() { return width; }


    public void setAuthor(String author) {
        this.author = author;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }


    public void setHeight(int height) { this.height = height; }
    public void setWidth(int width) { this.width = width; }


}
