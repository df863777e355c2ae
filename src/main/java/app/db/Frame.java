package app.db;

import java.io.Serializable;

/**
 * Frame bean in which only name and path are stored.
 */
public class Frame implements Serializable {

    public Frame() { }
    String name         = null;
    String path         = null;

    /**
     * setFrameId, setMultiAppsId and setFrameType discard their arguments.
     */
    public void setFrameId(Integer frameId) {
    }

    public void setMultiAppsId(Integer multiAppsId) {

    }

    public void setFrameType(Integer frameType) {

    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }


}
