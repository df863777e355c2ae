package app.db;

import java.io.Serializable;

public class PlacementInfo implements Serializable {

    String placementId  = null;

    public PlacementInfo() { }

    /**
     * The placement name is dropped; only the placement id is stored.
     */
    public void setPlacementName(String placementName) {

    }


    public String getPlacementId() { return placementId; }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }


}
