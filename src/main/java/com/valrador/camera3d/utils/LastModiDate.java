/*
 * Classifies a yyyyMMddHHmmss timestamp against the current clock as today, within about a week,
 * or older, returning ERROR only for a null input. The year, month and day fields are cut out by
 * cutTime and compared as integers.
 */
package com.valrador.camera3d.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public enum LastModiDate {
    TODAY,WEEK,LONGER,ERROR;
    private static XLog log = new XLog(LastModiDate.class);
    /**
     * Judge image last modify time: today, within a week or longer
     * 
     * @param filetime
     * @return
     */
    public static LastModiDate getLastModifyTime(String filetime) {
        LastModiDate _type = LastModiDate.ERROR;
        
        if (filetime == null){
            return _type;
        }
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String nowTime = sdf.format(date);
        // Same year and month: a day gap of up to 7 is WEEK. Previous month in the same year: the
        // current day plus 31 is compared with the file's day, so now 03 and file 29 give 3 + 31 -
        // 29 = 5, which is WEEK. Any other year or month is LONGER.
        if (cutTime(nowTime, 0, 4) == cutTime(filetime, 0, 4)) {
            if (cutTime(nowTime, 4, 6) == cutTime(filetime, 4, 6)) {
                if (cutTime(nowTime, 6, 8) == cutTime(filetime, 6, 8)) {
                    _type = LastModiDate.TODAY;
                } else if (Math.abs(cutTime(nowTime, 6, 8)
                        - cutTime(filetime, 6, 8)) <= 7) {
                    _type = LastModiDate.WEEK;
                } else {
                    _type = LastModiDate.LONGER;
                }
            } else if (cutTime(nowTime, 4, 6) - 1 == cutTime(filetime, 4, 6)) {
                if (cutTime(nowTime, 6, 8) == cutTime(filetime, 6, 8)) {
                    _type = LastModiDate.LONGER;
                } else if (Math.abs(cutTime(nowTime, 6, 8) + 31
                        - cutTime(filetime, 6, 8)) <= 7) {
                    _type = LastModiDate.WEEK;
                } else {
                    _type = LastModiDate.LONGER;
                }
            } else {
                _type = LastModiDate.LONGER;
            }
        } else {
            _type = LastModiDate.LONGER;
        }
        return _type;
    }
    /**
     * Intercept a string of integers.
     * 
     * @param str
     * @param start
     * @param end
     * @return
     */
    public static int cutTime(String str, int start, int end) {
        // Parses characters start to end-1 as a decimal int; a string that is too short or not
        // numeric makes substring or parseInt throw.
        return Integer.parseInt(str.substring(start, end));
    }
}
