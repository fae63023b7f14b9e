/*
 * Passes reads of a javax.imageio TIFF field through, by value index.
 */
package com.brivolor.imaging.codecs;

/**
 * A field (tag and values) of a TIFF directory.
 */
public class TIFFField {

    private javax.imageio.plugins.tiff.TIFFField field;

    TIFFField(javax.imageio.plugins.tiff.TIFFField field) {
        this.field = field;
    }

    public int getAsInt(int index) {
        return field.getAsInt(index);
    }

    public long getAsLong(int index) {
        return field.getAsLong(index);
    }

    /**
     * Each row is one numerator and denominator pair, such as {{204, 1}} for 204.
     */
    public long[][] getAsRationals() {
        return field.getAsRationals();
    }
}
