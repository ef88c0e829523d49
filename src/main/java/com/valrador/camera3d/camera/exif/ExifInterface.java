/*
 * Holds EXIF tags in a map keyed by IFD and tag id, fills that map from the APP1 segment of a
 * JPEG, and writes a JPEG with a new APP1 segment built from it. readExif finds the segment, reads
 * the byte order from the TIFF header and walks IFD 0 and the EXIF IFD it points to, keeping only
 * ASCII and unsigned integer entries. writeExif builds a big-endian TIFF block from the map and
 * inserts it right after the start-of-image marker, leaving the rest of the JPEG as it was. Tags
 * come in through buildTag and setTag. One map serves both reading and writing, so a read replaces
 * any tags set before it.
 */
package com.valrador.camera3d.camera.exif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the EXIF tags of a JPEG file (IFD 0 and the EXIF IFD) and writes a bitmap as a JPEG that
 * carries the tags set here. A tag constant holds its IFD in the upper 16 bits and the TIFF tag id
 * in the lower 16.
 */
public class ExifInterface {
    public static final int TAG_MAKE = defineTag(IfdId.TYPE_IFD_0, (short) 0x010F);
    public static final int TAG_MODEL = defineTag(IfdId.TYPE_IFD_0, (short) 0x0110);
    public static final int TAG_ORIENTATION = defineTag(IfdId.TYPE_IFD_0, (short) 0x0112);

    /** Orientation values of TAG_ORIENTATION. */
    public static final short ORIENTATION_TOP_LEFT = 1;
    public static final short ORIENTATION_BOTTOM_LEFT = 3;
    public static final short ORIENTATION_RIGHT_TOP = 6;
    public static final short ORIENTATION_LEFT_BOTTOM = 8;

    /**
     * The IFD 0 entry whose value is the offset of the EXIF IFD; it is not stored as a tag but
     * written again by writeIfd.
     */
    private static final short TAG_EXIF_IFD_POINTER = (short) 0x8769;
    /**
     * Quality used when writeExif compresses a bitmap.
     */
    private static final int JPEG_QUALITY = 90;
    /**
     * Marks an APP1 segment as Exif: four letters and two zero bytes that come before the TIFF
     * data.
     */
    private static final byte[] EXIF_HEADER = { 'E', 'x', 'i', 'f', 0, 0 };

    /**
     * Sorted by key, so within one IFD the tags come out in ascending unsigned tag id.
     */
    private final Map<Integer, ExifTag> mTags = new TreeMap<Integer, ExifTag>();

    public static int defineTag(int ifdId, short tagId) {
        // The mask stops sign extension: (short) 0x8769 is negative, and without the mask the
        // widening to int would fill the upper 16 bits with ones and overwrite the IFD.
        return (tagId & 0x0000ffff) | (ifdId << 16);
    }

    private static int getIfdOf(int tag) {
        // Unsigned shift, so the result is never negative.
        return tag >>> 16;
    }

    private static short getTrueTagKey(int tag) {
        // Keeps the lower 16 bits; ids above 0x7FFF come back as negative shorts, which is how the
        // tags store them.
        return (short) tag;
    }

    /** Degrees of rotation for an orientation value; unknown values give 0. */
    public static int getRotationForOrientationValue(short orientation) {
        // The mirrored orientation values 2, 4, 5 and 7 fall to the default and give 0.
        switch (orientation) {
        case ORIENTATION_RIGHT_TOP:
            return 90;
        case ORIENTATION_BOTTOM_LEFT:
            return 180;
        case ORIENTATION_LEFT_BOTTOM:
            return 270;
        default:
            return 0;
        }
    }

    /**
     * Builds a tag for the given constant: a String makes an ASCII tag; a number (or int[]) makes
     * an unsigned short tag for TAG_ORIENTATION and an unsigned long tag otherwise.
     */
    public ExifTag buildTag(int tagId, Object val) {
        int ifd = getIfdOf(tagId);
        short id = getTrueTagKey(tagId);
        if (val instanceof String) {
            return new ExifTag(id, ifd, ExifTag.TYPE_ASCII, val);
        }
        // Only the orientation tag is typed as a short; any other numeric tag is written as a
        // 4-byte unsigned long.
        short type = tagId == TAG_ORIENTATION ? ExifTag.TYPE_UNSIGNED_SHORT : ExifTag.TYPE_UNSIGNED_LONG;
        long[] values;
        if (val instanceof int[]) {
            int[] ints = (int[]) val;
            values = new long[ints.length];
            for (int i = 0; i < ints.length; i++) {
                values[i] = ints[i];
            }
        } else if (val instanceof Number) {
            values = new long[] { ((Number) val).longValue() };
        } else {
            // Any other value type gives null, which setTag then ignores.
            return null;
        }
        return new ExifTag(id, ifd, type, values);
    }

    /** Adds or replaces the tag; returns the tag it replaced. */
    public ExifTag setTag(ExifTag tag) {
        if (tag == null) {
            return null;
        }
        // The key is rebuilt from the tag's own IFD and id, so it equals the constant made by
        // defineTag and a later getTag finds it.
        return mTags.put(defineTag(tag.getIfd(), tag.getTagId()), tag);
    }

    public ExifTag getTag(int tagId) {
        return mTags.get(tagId);
    }

    public String getTagStringValue(int tagId) {
        ExifTag tag = mTags.get(tagId);
        return tag == null ? null : tag.getValueAsString();
    }

    public Integer getTagIntValue(int tagId) {
        ExifTag tag = mTags.get(tagId);
        return tag == null ? null : tag.getValueAsInt();
    }

    public void clearExif() {
        mTags.clear();
    }

    /** Replaces the tags held here with those of the JPEG file. */
    public void readExif(String inFileName) throws IOException {
        InputStream is = new FileInputStream(inFileName);
        try {
            readExif(is);
        } finally {
            is.close();
        }
    }

    public void readExif(InputStream inStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // The whole stream is read into memory before parsing; this method does not close the
        // stream.
        while ((n = inStream.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        readExif(bytes.toByteArray());
    }

    public void readExif(byte[] jpeg) throws IOException {
        // Cleared first, so a JPEG with no Exif segment leaves no tags behind.
        mTags.clear();
        ByteBuffer app1 = findExifSegment(jpeg);
        if (app1 == null) {
            return;
        }
        try {
            // slice makes index 0 the start of the TIFF header, which is where TIFF offsets count
            // from; the wrapped buffer's absolute indexes still count from the start of the JPEG.
            parseTiff(app1.slice());
        } catch (RuntimeException e) {
            throw new IOException("Invalid EXIF data", e);
        }
    }

    /** The TIFF data of the APP1 Exif segment, or null when the JPEG has none. */
    private static ByteBuffer findExifSegment(byte[] jpeg) throws IOException {
        // The data must start with the start-of-image marker FF D8.
        if (jpeg.length < 4 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8) {
            throw new IOException("Not a JPEG");
        }
        int pos = 2;
        // Each segment is FF, a marker byte and a big-endian length that counts its own two bytes
        // but not the marker.
        while (pos + 4 <= jpeg.length) {
            if ((jpeg[pos] & 0xff) != 0xFF) {
                return null;
            }
            int marker = jpeg[pos + 1] & 0xff;
            if (marker == 0xDA || marker == 0xD9) {
                // Start of scan or end of image: no more header segments.
                return null;
            }
            // Example: an APP1 at pos 2 with length 0x0100 has its data at 6 and its TIFF from 12,
            // and it ends at 2 + 2 + 256 = 260, where the next segment starts.
            int length = ((jpeg[pos + 2] & 0xff) << 8) | (jpeg[pos + 3] & 0xff);
            int data = pos + 4;
            // 8 is the smallest length that holds the two length bytes and the six-byte Exif
            // header.
            if (marker == 0xE1 && length >= 8 && data + EXIF_HEADER.length <= jpeg.length) {
                boolean exif = true;
                for (int i = 0; i < EXIF_HEADER.length; i++) {
                    exif &= jpeg[data + i] == EXIF_HEADER[i];
                }
                if (exif) {
                    int start = data + EXIF_HEADER.length;
                    // A length that runs past the data is cut at the end of the data.
                    int end = Math.min(jpeg.length, pos + 2 + length);
                    return ByteBuffer.wrap(jpeg, start, end - start);
                }
            }
            pos += 2 + length;
        }
        return null;
    }

    private void parseTiff(ByteBuffer tiff) {
        // Each byte-order mark reads the same in either order, so the default big-endian read can
        // tell them apart before the order is set.
        short order = tiff.getShort(0);
        if (order == 0x4949) {
            tiff.order(ByteOrder.LITTLE_ENDIAN);
        } else if (order == 0x4D4D) {
            tiff.order(ByteOrder.BIG_ENDIAN);
        } else {
            throw new IllegalArgumentException("Bad TIFF byte order");
        }
        // Bytes 2 and 3 hold the TIFF magic number; the offset of IFD 0 follows at byte 4.
        int ifd0 = tiff.getInt(4);
        int exifIfd = parseIfd(tiff, ifd0, IfdId.TYPE_IFD_0);
        // An offset of 0 means IFD 0 had no pointer to an EXIF IFD.
        if (exifIfd > 0) {
            parseIfd(tiff, exifIfd, IfdId.TYPE_IFD_EXIF);
        }
    }

    /** Reads the entries of one IFD; returns the EXIF IFD offset found in it, or 0. */
    private int parseIfd(ByteBuffer tiff, int offset, int ifd) {
        int exifIfd = 0;
        int count = tiff.getShort(offset) & 0xffff;
        for (int i = 0; i < count; i++) {
            // Each entry is 12 bytes: tag id, type, component count, then a 4-byte value or
            // offset.
            int entry = offset + 2 + i * 12;
            short id = tiff.getShort(entry);
            short type = tiff.getShort(entry + 2);
            int components = tiff.getInt(entry + 4);
            int size = components * ExifTag.getElementSize(type);
            // Values of up to 4 bytes sit in the entry itself, and larger ones at the offset
            // stored there. Example: one short is 2 bytes and is read at entry + 8; ten ASCII
            // bytes are read at the stored offset.
            int valuePos = size > 4 ? tiff.getInt(entry + 8) : entry + 8;
            if (ifd == IfdId.TYPE_IFD_0 && id == TAG_EXIF_IFD_POINTER) {
                // The pointer is recorded rather than kept as a tag, because writing adds it
                // again.
                exifIfd = tiff.getInt(entry + 8);
                continue;
            }
            Object value;
            if (type == ExifTag.TYPE_ASCII) {
                byte[] text = new byte[components];
                for (int k = 0; k < components; k++) {
                    text[k] = tiff.get(valuePos + k);
                }
                int len = 0;
                // The text stops at the first zero byte, so the trailing NUL is dropped.
                while (len < text.length && text[len] != 0) {
                    len++;
                }
                value = new String(text, 0, len, StandardCharsets.US_ASCII);
            } else if (type == ExifTag.TYPE_UNSIGNED_SHORT || type == ExifTag.TYPE_UNSIGNED_LONG
                    || type == ExifTag.TYPE_UNSIGNED_BYTE) {
                long[] values = new long[components];
                for (int k = 0; k < components; k++) {
                    if (type == ExifTag.TYPE_UNSIGNED_SHORT) {
                        // The masks give unsigned values, so 0xFFFF reads as 65535 rather than -1.
                        values[k] = tiff.getShort(valuePos + 2 * k) & 0xffff;
                    } else if (type == ExifTag.TYPE_UNSIGNED_LONG) {
                        values[k] = tiff.getInt(valuePos + 4 * k) & 0xffffffffL;
                    } else {
                        values[k] = tiff.get(valuePos + k) & 0xff;
                    }
                }
                value = values;
            } else {
                // Other types (rationals, undefined) are not kept.
                continue;
            }
            // A tag that appears twice in one IFD keeps the later entry.
            mTags.put(defineTag(ifd, id), new ExifTag(id, ifd, type, value));
        }
        return exifIfd;
    }

    /**
     * Compresses the bitmap as a JPEG and writes it to exifOutStream with an APP1 Exif segment
     * holding the tags set here, right after the start-of-image marker.
     */
    public void writeExif(Bitmap bmap, OutputStream exifOutStream) throws IOException {
        if (bmap == null || exifOutStream == null) {
            throw new IllegalArgumentException("Argument is null");
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
        writeExif(jpeg.toByteArray(), exifOutStream);
    }

    public void writeExif(byte[] jpeg, OutputStream exifOutStream) throws IOException {
        if (jpeg.length < 2 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8) {
            throw new IOException("Not a JPEG");
        }
        byte[] tiff = buildTiff();
        // The segment length counts its own two bytes, the Exif header and the TIFF block, and
        // only 16 bits of it are written.
        int length = 2 + EXIF_HEADER.length + tiff.length;
        // The start-of-image marker comes first, then the new APP1, then everything after that
        // marker, including any APP1 the JPEG already had.
        exifOutStream.write(jpeg, 0, 2);
        exifOutStream.write(0xFF);
        exifOutStream.write(0xE1);
        exifOutStream.write(length >> 8);
        exifOutStream.write(length & 0xff);
        exifOutStream.write(EXIF_HEADER);
        exifOutStream.write(tiff);
        exifOutStream.write(jpeg, 2, jpeg.length - 2);
    }

    /** A big-endian TIFF block with IFD 0 and, when needed, the EXIF IFD. */
    private byte[] buildTiff() {
        List<ExifTag> ifd0 = new ArrayList<ExifTag>();
        List<ExifTag> exif = new ArrayList<ExifTag>();
        for (ExifTag tag : mTags.values()) {
            if (tag.getIfd() == IfdId.TYPE_IFD_EXIF) {
                exif.add(tag);
            } else if (tag.getIfd() == IfdId.TYPE_IFD_0) {
                ifd0.add(tag);
            }
        }
        // IFD 0 gets one extra entry for the pointer when there are EXIF tags.
        int ifd0Entries = ifd0.size() + (exif.isEmpty() ? 0 : 1);
        int ifd0Size = 2 + 12 * ifd0Entries + 4 + dataSize(ifd0);
        // Example: one 2-byte tag in IFD 0 and one 4-byte tag in the EXIF IFD give 2 entries in
        // IFD 0, ifd0Size = 2 + 24 + 4 = 30, the EXIF IFD at 8 + 30 = 38, and a total of 38 + 2 +
        // 12 + 4 = 56.
        int exifIfdOffset = 8 + ifd0Size;
        int total = exifIfdOffset + (exif.isEmpty() ? 0 : 2 + 12 * exif.size() + 4 + dataSize(exif));
        ByteBuffer buf = ByteBuffer.allocate(total).order(ByteOrder.BIG_ENDIAN);
        // The header is "MM" for big-endian, then 42, then IFD 0 at offset 8, right after the
        // header.
        buf.putShort((short) 0x4D4D);
        buf.putShort((short) 0x002A);
        buf.putInt(8);
        writeIfd(buf, 8, ifd0, exif.isEmpty() ? 0 : exifIfdOffset);
        if (!exif.isEmpty()) {
            writeIfd(buf, exifIfdOffset, exif, 0);
        }
        return buf.array();
    }

    private static int dataSize(List<ExifTag> tags) {
        int size = 0;
        for (ExifTag tag : tags) {
            int bytes = tag.getComponentCount() * ExifTag.getElementSize(tag.getDataType());
            if (bytes > 4) {
                // Out-of-line values are padded to an even length, so 5 bytes take 6.
                size += bytes + (bytes & 1);
            }
        }
        return size;
    }

    private static void writeIfd(ByteBuffer buf, int offset, List<ExifTag> tags, int exifIfdOffset) {
        int entries = tags.size() + (exifIfdOffset > 0 ? 1 : 0);
        // Out-of-line data starts after the entries and the 4-byte next-IFD link.
        int dataPos = offset + 2 + 12 * entries + 4;
        buf.position(offset);
        buf.putShort((short) entries);
        for (ExifTag tag : tags) {
            int count = tag.getComponentCount();
            int bytes = count * ExifTag.getElementSize(tag.getDataType());
            buf.putShort(tag.getTagId());
            buf.putShort(tag.getDataType());
            buf.putInt(count);
            int entryValuePos = buf.position();
            int valuePos = entryValuePos;
            if (bytes > 4) {
                buf.putInt(dataPos);
                valuePos = dataPos;
                dataPos += bytes + (bytes & 1);
            } else {
                // Short values fill the field from its first byte, and the zero clears the rest of
                // it.
                buf.putInt(0);
            }
            putValue(buf, valuePos, tag);
            // putValue writes at absolute indexes, so the position is set here to the start of the
            // next entry.
            buf.position(entryValuePos + 4);
        }
        if (exifIfdOffset > 0) {
            // The pointer entry is written after all of the IFD's own tags.
            buf.putShort(TAG_EXIF_IFD_POINTER);
            buf.putShort(ExifTag.TYPE_UNSIGNED_LONG);
            buf.putInt(1);
            buf.putInt(exifIfdOffset);
        }
        // No next IFD.
        buf.putInt(0);
    }

    private static void putValue(ByteBuffer buf, int pos, ExifTag tag) {
        Object value = tag.getValue();
        if (value instanceof String) {
            byte[] text = ((String) value).getBytes(StandardCharsets.US_ASCII);
            for (int i = 0; i < text.length; i++) {
                buf.put(pos + i, text[i]);
            }
            // A zero byte ends the string.
            buf.put(pos + text.length, (byte) 0);
            return;
        }
        // Any value that is not a String is the long[] made by buildTag or readExif.
        long[] values = (long[]) value;
        for (int i = 0; i < values.length; i++) {
            if (tag.getDataType() == ExifTag.TYPE_UNSIGNED_SHORT) {
                // Each value is cut to the width of its type, so a short of 70000 is stored as
                // 4464.
                buf.putShort(pos + 2 * i, (short) values[i]);
            } else if (tag.getDataType() == ExifTag.TYPE_UNSIGNED_LONG) {
                buf.putInt(pos + 4 * i, (int) values[i]);
            } else {
                buf.put(pos + i, (byte) values[i]);
            }
        }
    }
}
