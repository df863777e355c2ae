package app.db;

import java.io.Serializable;

public class PlacementInfo implements Serializable {

    String label          = null;

    public PlacementInfo() { }

    /**
     * The tooltip is dropped; only the label is stored.
     */
    public void setTooltip(String tooltip) {

    }


    public String getLabel() { return label; }

    public void setLabel(String label) {
        this.label = label;
    }


}
