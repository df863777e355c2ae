package app.db;

import java.io.Serializable;

/**
 * Key/value bean in which only key and value are stored.
 */
public class Frame implements Serializable {

    public Frame() { }
    String key		= null;
    String value 	= null;

    /**
     * setTotal, setIndex and setLimit discard their arguments.
     */
    public void setTotal(Integer total) {
    }

    public void setIndex(Integer index) {

    }

    public void setLimit(Integer limit) {

    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }


    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }


}
