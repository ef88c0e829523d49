package com.valrador.camera3d.camera.ui;

/**
 * Implemented by views that turn their content with the device.
 */
public interface Rotatable {
    /**
     * Sets the orientation of the menu items.
     *
     * @param orientation The orientation in degrees.
     * @param animation Whether to animate the rotation.
     */
    public void setOrientation(int orientation, boolean animation);
}
