/*
 * Checked exception that only carries a message string to its caller.
 */
package com.valrador.camera3d.camera.exif;

public class ExifInvalidFormatException extends Exception {
    public ExifInvalidFormatException(String meg) {
        super(meg);
    }
}
