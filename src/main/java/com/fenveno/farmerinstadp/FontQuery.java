package com.fenveno.farmerinstadp;

/**
 * Builds the query a downloadable-font provider takes for one family, e.g. "name=Lobster".
 */
public class FontQuery {
    private final String family;

    public FontQuery(String family) {
        this.family = family;
    }

    public String build() {
        // The family is added unescaped; a null family gives "name=null".
        return "name=" + family;
    }
}
