/*
 * A Serializable bean holding two strings, each null until its setter runs; setOrder and setCount
 * accept a value but keep nothing.
 */
package app.db;

import java.io.Serializable;

public class TextPair implements Serializable {

    String first          = null;
    String second         = null;

    public TextPair() { }

    public String getSecond() { return second; }

    public String getFirst() { return first; }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setOrder(Integer order) {

    }

    public void setCount(Integer count) {

    }


}
