package com.valrador.camera3d.camera.exif;

/* IFD id definition and corresponding type ID */
public interface IfdId {

    final static int TYPE_IFD_0 = 0;
    final static int TYPE_IFD_1 = 1;
    final static int TYPE_IFD_EXIF = 2;
    final static int TYPE_IFD_INTEROPERABILITY = 3;
    final static int TYPE_IFD_GPS = 4;
    /**
     * One past the largest IFD id, so it can size an array indexed by these ids.
     */
    final static int TYPE_IFD_COUNT = 5;
}
