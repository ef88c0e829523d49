/*
 * Turns a list of date-grouped albums into a flat list of rows, each showing up to four images of
 * one album. getNumberRows gives the row count, and getIndex maps a row position back to its album
 * and the inclusive range of image indices that row covers. getView then fills a date header and a
 * nested grid whose adapter receives that slice. The header text comes from getDate, which labels
 * recent dates as today, yesterday or a weekday and formats older ones by locale. After refresh
 * the count is recomputed on the next getCount, and while the first-show flag is set the row count
 * is capped.
 */
package com.valrador.camera3d.manager.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.domain.ImageTimeAlbum;
import com.valrador.camera3d.utils.DeviceUtil;
import com.valrador.camera3d.widget.NoScrollGridView;
import com.valrador.vrcamera.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Rows have no item objects: getItem and getItemId return null and 0, and all row data is looked
 * up through getIndex.
 */
public class ImageTimeAlbumAdapter extends BaseAdapter {

    private List<ImageTimeAlbum> mList;
    private Context mContext;
    private int mWindowWidth;
    private int mPad;
    private boolean isIn3D;
    private int mTotalCount;
    /**
     * While true, getCount returns at most maxOnScreenItemMount rows; the flag is also handed to
     * each row's grid adapter.
     */
    private boolean mFirstShow;
    private DisplayImageOptions mOptions;
    private ImageTimeGridAdapter.SelectedCallback mCallback;
    private String mStartFromActivity;
    /**
     * Today's date as yyyy-MM-dd, fixed when the adapter is built; getDate and getWeekDay compare
     * album dates against it.
     */
    private String nowDate;
    /**
     * Slots of the array filled by getIndex: album index, row type (0 for an album's first row, 1
     * otherwise), and the first and last image index, both inclusive.
     */
    private final int INDEX = 0;
    private final int TYPE = 1;
    private final int START = 2;
    private final int STOP = 3;
    private final int AMOUNT = 4;
    /**
     * Set by refresh so that the next getCount recounts rows from the new list.
     */
    private boolean refreshed = false;
    /**
     * Row cap used while first-showing: 6 once the rows reach six, otherwise the full row count.
     */
    private int maxOnScreenItemMount;

    public ImageTimeAlbumAdapter(Context context, List<ImageTimeAlbum> list,
                                 boolean is3D) {
        super();
        mContext = context;
        mList = list;
        isIn3D = is3D;
        mWindowWidth = DeviceUtil.getScreenWidth(mContext);
        float space = mWindowWidth / 25f;
        mPad = (int) space;
        // Also sets maxOnScreenItemMount as a side effect, so it has to run before the first
        // getCount.
        mTotalCount = getNumberRows(mList);
        mFirstShow = true;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        nowDate = df.format(new Date());

        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_game_image) // resource or drawable
                .showImageForEmptyUri(R.drawable.default_game_image) // resource or drawable
                .showImageOnFail(R.drawable.default_game_image) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        if (mList != null && refreshed) {
            mTotalCount = getNumberRows(mList);
            refreshed = false;
        }

        // With first-show on, 10 rows give 6 and 4 rows give 4; with it off the full count is
        // returned.
        return mFirstShow ? mTotalCount > maxOnScreenItemMount ? maxOnScreenItemMount : mTotalCount : mTotalCount;
    }

    public void setFirst(boolean isFirst) {
        mFirstShow = isFirst;
    }

    /**
     * Counts rows over mList, each album taking its image count divided by four, rounded up.
     * Albums of 5 and 3 images give 2 + 1 = 3 rows and a cap of 3. Empty albums add no rows.
     */
    private int getNumberRows(List<ImageTimeAlbum> list) {
        int numberOfRows = 0;
        int i = 0;
        boolean isSet = false;
        for (ImageTimeAlbum item : mList) {
            i++;
            numberOfRows += item.imageList.size() / 4;
            if ((item.imageList.size() % 4) != 0) {
                numberOfRows += 1;
            }
            // isSet fixes the cap at 6 the first time the running total reaches six.
            if (numberOfRows >= 6 && !isSet) {
                maxOnScreenItemMount = 6;
                isSet = true;
            }
        }
        if (!isSet) {
            maxOnScreenItemMount = numberOfRows;
        }
        return numberOfRows;
    }

    /**
     * Accumulates rows the same way as getNumberRows until the album holding position is found.
     * lastNumberOfRows is the row where that album starts, so position minus it is the row within
     * the album.
     */
    private void getIndex(int position, int[] result) {
        int numberOfRows = 0;
        int lastNumberOfRows = 0;
        int index = 0;
        int total = 0;
        for (ImageTimeAlbum item : mList) {
            lastNumberOfRows = numberOfRows;
            numberOfRows += item.imageList.size() / 4;
            if ((item.imageList.size() % 4) != 0) {
                numberOfRows += 1;
            }
            if (position <= numberOfRows - 1) {
                total = item.imageList.size();
                break;
            }
            index++;
        }
        result[INDEX] = index;
        // Albums of 5 and 9 images occupy rows 0-1 and 2-4. Position 3 gives index 1, i = 1, type
        // 1, START 4 and, since 9 - 4 > 4, STOP 7. Position 4 gives START 8 and STOP 8.
        int i = position - lastNumberOfRows;
        if (i == 0) {
            result[TYPE] = 0;
        } else {
            result[TYPE] = 1;
        }

        // The first-row branch yields the same range as the general formula with i = 0.
        if (result[TYPE] == 0) {
            if (total <= 4) {
                result[START] = 0;
                result[STOP] = total - 1;
            } else {
                result[START] = 0;
                result[STOP] = 0 + 3;
            }
        } else {
            result[START] = i * 4;
            if (total - result[START] <= 4) {
                result[STOP] = total - 1;
            } else {
                result[STOP] = result[START] + 3;
            }
        }
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Only swaps the list and marks it; the row count is recomputed inside getCount, and the list
     * view re-reads rows after notifyDataSetChanged.
     */
    public void refresh(List<ImageTimeAlbum> list) {
        mList = list;
        refreshed = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A view without a tag is treated as new and inflated, so every reused row carries its
        // holder.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gallery_time_album_item,
                    null, false);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gv_image_album);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageTimeGridAdapter gridViewAdapter = null;
        // The nested grid adapter is kept as a keyed tag under the grid's id, so a recycled row
        // reuses its adapter instead of creating a new one.
        if (convertView.getTag(R.id.gv_image_album) == null) {
            gridViewAdapter = new ImageTimeGridAdapter();
            convertView.setTag(R.id.gv_image_album, gridViewAdapter);
        } else {
            gridViewAdapter = (ImageTimeGridAdapter) convertView.getTag(R.id.gv_image_album);
        }

        if (mList != null) {
            int[] data = new int[4];
            getIndex(position, data);
            if (holder.textView != null) {
                // getDate returns null when a date fails to parse, and the raw album string is
                // shown instead.
                String date = getDate(mList.get(data[0]).albumTime, nowDate);
                if(null == date) {
                    holder.textView.setText(mList.get(data[0]).albumTime);
                }else{
                    holder.textView.setText(date);
                }
                // Only an album's first row shows the date header; continuation rows hide it so
                // the header appears once per album.
                if (data[1] == 1) {
                    holder.textView.setVisibility(View.GONE);
                } else {
                    holder.textView.setVisibility(View.VISIBLE);
                }
            }
            if (holder.gridView != null) {
                String albumTime = mList.get(data[0]).albumTime;
                // Copies the inclusive START..STOP slice, at most four images, for this row.
                List<ImageItem> tempList = new ArrayList<ImageItem>();
                for (int i = data[START]; i <= data[STOP]; i++) {
                    tempList.add(mList.get(data[0]).imageList.get(i));
                }

                // Besides the slice, the full album list and START are passed, so the grid adapter
                // also receives the slice's offset within the album.
                gridViewAdapter.setPara(mContext, tempList, albumTime,
                        isIn3D, mList.get(data[0]).imageList, data[START], mFirstShow, mOptions);
                gridViewAdapter.setStartActivity(mStartFromActivity);
                holder.gridView.setAdapter(gridViewAdapter);

                convertView.setTag(R.id.gv_image_album, gridViewAdapter);
                // setCallback only stores the field, so a callback reaches a row's grid adapter
                // when that row is next bound.
                if (mCallback != null) {
                    gridViewAdapter.setSelectedCallback(mCallback);
                }
            }
        }

        return convertView;
    }

    public void pause() {

    }

    /**
     * Cached child views of one row, stored on the row view with setTag.
     */
    private class ViewHolder {
        private TextView textView;
        private NoScrollGridView gridView;
    }

    public void setCallback(ImageTimeGridAdapter.SelectedCallback callback) {
        this.mCallback = callback;
    }

    public void setStartActivity(String activity) {
        mStartFromActivity = activity;
    }

    /**
     *
     *Function: 返回"今天"、"昨天"或星期名称
     *
     */
    private String getWeekDay(String date) {
        // Reached from getDate after the date has already parsed. Today is found by string
        // equality with nowDate, and yesterday by adding one calendar day to the date and
        // comparing it with today's parsed date. Otherwise the weekday array is indexed by
        // DAY_OF_WEEK minus one, so Sunday (1) maps to element 0.
        String weekDayName = "";
        if (nowDate.equals(date)) {
            weekDayName = mContext.getString(R.string.today);
        } else {
            String[] weekDay = mContext.getResources().getStringArray(R.array.week_day_names);
            Calendar c = null;
            Date today = null;
            Date oldday = null;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            c = Calendar.getInstance();
            try {
                c.setTime(format.parse(date));
                today = format.parse(nowDate);
                oldday = format.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Yesterday is the date one calendar day before today.
            Calendar next = Calendar.getInstance();
            next.setTime(oldday);
            next.add(Calendar.DATE, 1);
            if (next.getTime().equals(today))
                weekDayName = mContext.getString(R.string.yesterday);
            else
                weekDayName = weekDay[c.get(Calendar.DAY_OF_WEEK) - 1];
        }
        return weekDayName;
    }

    /**
     * date1 is the album date and date2 is today's date; any parse failure returns null.
     */
    private String getDate(String date1, String date2) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = format.parse(date1);
            d2 = format.parse(date2);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(d1);
        cal2.setTime(d2);
        // The configuration's country chooses between a fixed Chinese month and day pattern for CN
        // and the system's short date format elsewhere.
        String country = mContext.getResources().getConfiguration().locale.getCountry();
        int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);

        String timeString;
        if (subYear == 0) {
            // Calendar can put the last days of December in week 1, so dates from early January
            // and late December of one year can share a week number; the month-difference check
            // keeps them apart.
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2
                    .get(Calendar.WEEK_OF_YEAR)
                    && Math.abs(cal1.get(Calendar.MONTH) - cal2.get(Calendar.MONTH)) <= 1) {
                timeString = getWeekDay(date1);
            } else {
                if (country.equals("CN")) {
                    // Calendar months are zero-based, hence the +1.
                    int month = cal1.get(Calendar.MONTH) + 1;
                    timeString = month + "月" + cal1.get(Calendar.DAY_OF_MONTH)
                            + "日";
                } else {
                    DateFormat df = android.text.format.DateFormat.getDateFormat(mContext);
                    timeString = df.format(d1);
                }
            }
        } else if (subYear == 1 && cal2.get(Calendar.MONTH) == 11) {
            // Album date in the year after today, with today in December: equal week numbers
            // across the year boundary still count as the same week.
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2
                    .get(Calendar.WEEK_OF_YEAR)) {
                timeString = getWeekDay(date1);
            } else {
                if (country.equals("CN")) {
                    int month = cal1.get(Calendar.MONTH) + 1;
                    timeString = cal1.get(Calendar.YEAR) + "年" + month + "月"
                            + cal1.get(Calendar.DATE) + "日";
                } else {
                    DateFormat df = android.text.format.DateFormat.getDateFormat(mContext);
                    timeString = df.format(d1);
                }
            }
        } else if (subYear == -1 && cal1.get(Calendar.MONTH) == 11 && cal2.get(Calendar.MONTH) == 0) {
            // Album date in December of last year and today in January: a shared week number means
            // the same week spanning the new year, so a weekday label is used.
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2
                    .get(Calendar.WEEK_OF_YEAR)) {
                timeString = getWeekDay(date1);
            } else {
                if (country.equals("CN")) {
                    int month = cal1.get(Calendar.MONTH) + 1;
                    timeString = cal1.get(Calendar.YEAR) + "年" + month + "月"
                            + cal1.get(Calendar.DATE) + "日";
                } else {
                    DateFormat df = android.text.format.DateFormat.getDateFormat(mContext);
                    timeString = df.format(d1);
                }
            }
        } else {
            // Dates in any other year get the full date, including the year for CN.
            if (country.equals("CN")) {
                int month = cal1.get(Calendar.MONTH) + 1;
                timeString = cal1.get(Calendar.YEAR) + "年" + month + "月"
                        + cal1.get(Calendar.DATE) + "日";
            } else {
                DateFormat df = android.text.format.DateFormat.getDateFormat(mContext);
                timeString = df.format(d1);
            }
        }

        return timeString;
    }
}
