/*
 * Callbacks for showing focus start, success, failure and clearing.
 */
package com.valrador.camera3d.camera.ui;

public interface FocusIndicator {
    public void showStart(int from);
    public void showSuccess(boolean timeout);
    public void showFail(boolean timeout);
    public void clear();
}
