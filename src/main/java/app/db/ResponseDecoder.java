/*
 * A Serializable bean holding one string; getText returns null until setText runs.
 */
package app.db;

import java.io.Serializable;

public class ResponseDecoder implements Serializable {

    String text         = null;

    public ResponseDecoder() { }

    public String getText() { return text; }

    public void setText(String text) {
        this.text = text;
    }


}
