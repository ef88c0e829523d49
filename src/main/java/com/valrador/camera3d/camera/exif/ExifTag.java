package com.valrador.camera3d.camera.exif;

/**
 * One EXIF entry: its id within an IFD, its TIFF data type and its value (a String for ASCII, a
 * long[] for the integer types).
 */
public class ExifTag {
    /** TIFF data types used here. */
    public static final short TYPE_UNSIGNED_BYTE = 1;
    public static final short TYPE_ASCII = 2;
    public static final short TYPE_UNSIGNED_SHORT = 3;
    public static final short TYPE_UNSIGNED_LONG = 4;

    private final short mTagId;
    private final int mIfd;
    private final short mDataType;
    private final Object mValue;

    ExifTag(short tagId, int ifd, short dataType, Object value) {
        mTagId = tagId;
        mIfd = ifd;
        mDataType = dataType;
        mValue = value;
    }

    public short getTagId() {
        return mTagId;
    }

    public int getIfd() {
        return mIfd;
    }

    public short getDataType() {
        return mDataType;
    }

    /** The value as text: an ASCII value without its NUL, or null for other types. */
    public String getValueAsString() {
        return mValue instanceof String ? (String) mValue : null;
    }

    /** The first integer of the value, or null when the value is not an integer type. */
    public Integer getValueAsInt() {
        if (mValue instanceof long[] && ((long[]) mValue).length > 0) {
            return (int) ((long[]) mValue)[0];
        }
        return null;
    }

    /** Bytes of one component of a data type. */
    static int getElementSize(short type) {
        switch (type) {
        case TYPE_UNSIGNED_SHORT:
            return 2;
        case TYPE_UNSIGNED_LONG:
            return 4;
        default:
            return 1;
        }
    }

    int getComponentCount() {
        if (mValue instanceof String) {
            // ASCII values are stored with a terminating NUL.
            return ((String) mValue).getBytes(java.nio.charset.StandardCharsets.US_ASCII).length + 1;
        }
        return ((long[]) mValue).length;
    }

    Object getValue() {
        return mValue;
    }
}
