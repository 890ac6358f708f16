/*
 * Holds one alarm or nap-timer setting and moves it between memory, picker indices, display
 * strings and a content-provider table. Clock times are kept as minutes since midnight, repeat
 * days as a weekday bit mask, and snooze, interval and time values convert to and from UI indices
 * through fixed switch tables that throw on any value outside them. The nested Query class reads
 * rows through PROJECTION and its index constants in createItem, writes with an update-or-insert
 * keyed by _id, and finds alarms to ring by matching the current minute of the day against
 * alarm_time or last_snooze. The 12-hour flag is static and shared by every instance, so it
 * applies to each getTimeStr call after it is set.
 */
package com.zendanor.Consolette.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.iradio.IradioRoot;
import com.zendanor.Consolette.iradio.data.RadioStationItem;
import com.zendanor.Consolette.util.command.SourceName;
import com.zendanor.ConsoletteLib.provider.LocalData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * アラームの動作設定を保持
 */
public class AlarmBean implements Serializable, Parcelable {

    /**
     * Values for mType, stored in the type column; because queries sort by type DESC, naps (1)
     * come before alarms (0) in every ordered result.
     */
    public static final int TYPE_ALARM = 0;
    public static final int TYPE_NAP = 1;

    /**
     * Values for mSourceType; 0 and 1 to 6 are handled by getSourceType(Context, SourceName), and
     * 15 sends it to a station lookup by mIRadioID.
     */
    public static final int TYPE_DEFAULT_SOUND = 0;
    public static final int TYPE_IRADIO = 15;
    public static final int TYPE_PRESET1 = 1;
    public static final int TYPE_PRESET2 = 2;
    public static final int TYPE_PRESET3 = 3;
    public static final int TYPE_PRESET4 = 4;
    public static final int TYPE_PRESET5 = 5;
    public static final int TYPE_PRESET6 = 6;

    /** 曜日 繰り返し表示につかう **/
    public static final int WEEK_MON = 0x01;
    public static final int WEEK_TUE = 0x02;
    public static final int WEEK_WED = 0x04;
    public static final int WEEK_THU = 0x08;
    public static final int WEEK_FRI = 0x10;
    public static final int WEEK_SAT = 0x20;
    public static final int WEEK_SUN = 0x40;
    /**
     * The seven day bits run from Monday in bit 0 to Sunday in bit 6, so WEEK_ALL is all seven
     * set; getRepeat(Context) relies on this order matching the T04_weeks array.
     */
    public static final int WEEK_ALL = 0x7F;
    public static final int WEEK_NONE = 0x00;

    /**
     * Values for mAlarmStatus, stored in alarm_status; snooze queries select rows equal to
     * ALARM_SNOOZE_WAIT and clearOldSnoozeAlarm moves them back to ALARM_STOP.
     */
    public static final int ALARM_STOP = 0;
    public static final int ALARM_PLAY = 1;
    public static final int ALARM_SNOOZE_WAIT = 2;

    /** アラームID */
    private int mAlarmID = -1;
    /** アラーム設定フラグ */
    private boolean mIsEnable;
    /** 時分を変換したもの 実態は分単位 */
    private int     mTimeMin;
    /** アラームに使用する音源種類 */
    private int mSourceType = 0;
    /** I Radio に使用するID */
    private int mIRadioID;
    /** 繰り返し設定 (下位7bitが曜日) */
    private int mRepeat;
    /** スヌーズ時間 */
    private int mSnoozeTime;
    /** メモ */
    private String mNote;
    /** 開始時のボリューム */
    private int mStartVolume = -1;
    /** 終了時のボリューム */
    private int mEndVolume = -1;
    /** アラーム通知間隔 */
    private int mIntervalTime;
    /** 停止中 / 再生中 / スヌーズ待ち */
    private int mAlarmStatus;
    /** typeがAlarmなのかnapなのか */
    private int mType;
    /** スヌーズ再生時刻(分) */
    private int mLastSnoozeMin;
    /** 並べ替えに必要 */
    private long mLastUpdateTime;

    /** 削除フラグ */
    private boolean mIsDelete;

    /** 12時間表記フラグ */
    private static boolean sIs12HourFormat= false;
    /**
     * Lazily filled from R.array.S14_picker_12h by getTimeStr(Context); element 0 is appended to
     * times before noon and element 1 to noon and later.
     */
    private String[] AMPM;


    /** アラームID */
    public int getAlarmID() {
        return mAlarmID;
    }
    public void setAlarmID(int alarmID) {
        mAlarmID = alarmID;
    }

    /** アラーム設定フラグ */
    public boolean isEnable() {
        return mIsEnable;
    }
    public void setEnable(boolean IsEnable) {
        mIsEnable = IsEnable;
    }

    /** 時間からUIの選択indexを取得 */
    public int getTimeIdx() {
        // Maps the stored minute value onto a 12-entry picker, for example 60 gives 6 and 180
        // gives 11; any value not in the table, such as 45, throws instead of returning an index.
        int idx;
        switch (getTime()) {
            case   5: idx = 0;  break;
            case  10: idx = 1;  break;
            case  20: idx = 2;  break;
            case  30: idx = 3;  break;
            case  40: idx = 4;  break;
            case  50: idx = 5;  break;
            case  60: idx = 6;  break;
            case  70: idx = 7;  break;
            case  80: idx = 8;  break;
            case  90: idx = 9;  break;
            case 120: idx = 10; break;
            case 180: idx = 11; break;
            default:    throw new RuntimeException("AlarmBean#getTimeIdx " + getTime());
        }
        return idx;
    }

    /**
     * Returns the raw minute count; for a value set with setTime(7, 30) this is 450.
     */
    public int getTime() {
        return mTimeMin;
    }

    /**
     * Writes the static flag shared by all beans, so it changes the format of every later
     * getTimeStr call, including the static overload.
     */
    public static void setEnabled12HourFormat(Context context, boolean enabled) {
        sIs12HourFormat = enabled;
    }

    public static boolean isEnabled12HourFormat() {
        return sIs12HourFormat;
    }

    /** 12時間表記ならAM/PM付きで返す */
    public String getTimeStr(Context context) {

        // In 24-hour mode the AM/PM array is never loaded, so no resource lookup happens.
        if (!sIs12HourFormat) {
            return getTimeStrFor24Hour(getTimeHour(), getTimeMin());
        }

        if (AMPM == null) {
            AMPM = context.getResources().getStringArray(R.array.S14_picker_12h);
        }
        return getTimeStrFor12Hour(getTimeHour(), getTimeMin(), AMPM);
    }

    /**
     * The caller supplies the AM/PM labels; they are only read in 12-hour mode, so a null array
     * works while the flag is off.
     */
    public static String getTimeStr(int hour, int min, String[] AMPM) {
        if (!sIs12HourFormat) {
            return getTimeStrFor24Hour(hour, min);
        }
        return getTimeStrFor12Hour(hour, min, AMPM);
    }

    private static String getTimeStrFor12Hour(int hour, int min, String[] AMPM) {
        // Worked cases: hour 0 gives "12" with AMPM[0], hour 11 stays 11 with AMPM[0], hour 12
        // stays 12 with AMPM[1], and hour 13 becomes 01 with AMPM[1].
        if (hour >= 12) {
            //12時はそのまま、13時以降は12を引く.
            hour = hour != 12 ? hour - 12 : hour;
            return String.format("%02d:%02d %s", hour, min, AMPM[1]);
        } else {
            //00時は、12と表記
            hour = hour == 0 ? 12 : hour;
            return String.format("%02d:%02d %s", hour, min, AMPM[0]);
        }
    }

    /**
     * Zero-pads both fields, so 7 hours 5 minutes prints as "07:05".
     */
    private static String getTimeStrFor24Hour(int hour, int min) {
        return String.format("%02d:%02d", hour, min);
    }

    /**
     * Integer division of the minute count, so 450 gives 7; values of 1440 or more would give
     * hours of 24 or beyond.
     */
    public int getTimeHour() {
        return mTimeMin / 60;
    }

    /**
     * Remainder of the minute count, so 450 gives 30.
     */
    public int getTimeMin() {
        return mTimeMin % 60;
    }

    /**
     * Folds hours into minutes; createItem calls it with hour 0 to store the column value
     * unchanged.
     */
    public void setTime(int h, int m) {
        mTimeMin = h * 60 + m;
    }


    /** アラームに使用する音源種類 */
    public String getSourceType(Context context, SourceName info) {
        String src;
        // Preset slots read their names from the SourceName holder, the default sound from a
        // string resource, and any type not listed throws.
        switch (getSourceType()) {
            case TYPE_DEFAULT_SOUND: src = context.getResources().getString(R.string.T04_default_sound); break;
            case TYPE_PRESET1:       src = info.getiRadio1();                                             break;
            case TYPE_PRESET2:       src = info.getiRadio2();                                             break;
            case TYPE_PRESET3:       src = info.getiRadio3();                                             break;
            case TYPE_PRESET4:       src = info.getiRadio4();                                             break;
            case TYPE_PRESET5:       src = info.getiRadio5();                                             break;
            case TYPE_PRESET6:       src = info.getiRadio6();                                             break;
            case TYPE_IRADIO:
                // The station is looked up by mIRadioID at every call, so the name follows the
                // current station data rather than a stored copy.
                RadioStationItem ret = IradioRoot.Query.getRadioStation(context, getIRadioID());
                src = ret.getName();
                break;
            default:                 throw new RuntimeException("AlarmBean#getSourceType " + getSourceType());
        }
        return src;
    }
    /**
     * Returns the numeric source type without resolving a display name; the Context overload above
     * turns it into text.
     */
    public int getSourceType() {
        return mSourceType;
    }
    public void setSourceType(int src) {
        mSourceType = src;
    }

    /** I Radio に使用するID */
    public int getIRadioID() {
        // Only read by getSourceType(Context, SourceName) when the source type is TYPE_IRADIO.
        return mIRadioID;
    }

    public void setIRadioID(int iRadioID) {
        mIRadioID = iRadioID;
    }

    /**
     * 繰り返しの一列データ。
     * */
    public String getRepeat(Context context) {
        // The array is indexed by day bit position for 0 to 6, with element 7 used for no repeat
        // and element 8 for every day.
        String[] weeks = context.getResources().getStringArray(R.array.T04_weeks);
        // Only the low seven bits count; any higher bits in mRepeat are ignored here and in
        // isRepeatOn and isRepeat.
        int week = getRepeat() & WEEK_ALL;
        String name;
        if (week == WEEK_ALL) {
            // 毎日
            name = weeks[8];
        } else if (week == WEEK_NONE) {
            // 無し
            name = weeks[7];
        } else {
            StringBuffer buffer = new StringBuffer();
            // Walks the day names while shifting the mask right, appending a name whenever bit 0
            // is set and stopping once no bits remain; for mask 0x05 this yields weeks[0], a
            // space, weeks[2] and a trailing space.
            for (String day : weeks) {
                if (week != 0) {
                    if ((week & 0x01) == 0x01) {
                        buffer.append(day);
                        buffer.append(" ");
                    }
                    week = week >> 1;
                } else {
                    break;
                }

            }
            name = buffer.toString();
        }

        return name;
    }

    /** 曜日一覧の　画面初期化設定時に使用 */
    public boolean isRepeatOn() {
        // True when at least one of the seven day bits is set, so a mask of 0 or one holding only
        // higher bits counts as no repeat.
        int week = getRepeat() & WEEK_ALL;
        return week != WEEK_NONE;
    }

    /**
     * Takes a Calendar day constant, not a WEEK_ bit, and maps it to the matching bit; a full mask
     * answers true and an empty one false before the day is checked, and any other day value
     * throws.
     */
    public boolean isRepeat(int search) {
        boolean bool;
        int week = getRepeat() & WEEK_ALL;
        if (WEEK_ALL == week) {
            bool = true;
        } else if (WEEK_NONE == week) {
            bool = false;
        } else {
            switch (search) {
                case Calendar.SUNDAY:
                    bool = (week & WEEK_SUN) == WEEK_SUN;
                    break;
                case Calendar.MONDAY:
                    bool = (week & WEEK_MON) == WEEK_MON;
                    break;
                case Calendar.TUESDAY:
                    bool = (week & WEEK_TUE) == WEEK_TUE;
                    break;
                case Calendar.WEDNESDAY:
                    bool = (week & WEEK_WED) == WEEK_WED;
                    break;
                case Calendar.THURSDAY:
                    bool = (week & WEEK_THU) == WEEK_THU;
                    break;
                case Calendar.FRIDAY:
                    bool = (week & WEEK_FRI) == WEEK_FRI;
                    break;
                case Calendar.SATURDAY:
                    bool = (week & WEEK_SAT) == WEEK_SAT;
                    break;
                default:
                    throw new RuntimeException("AlarmBean#isRepeat " + search);
            }
        }
        return bool;
    }

    /**
     * Returns the full stored int, higher bits included; callers that need only days mask it with
     * WEEK_ALL.
     */
    public int getRepeat() {
        return mRepeat;
    }

    public void setRepeat(int repeat) {
        mRepeat = repeat;
    }

    /** スヌーズ時間の表示文字列を作成 */
    public String getSnooze(Context context) {
        // The snooze index picks the display string, so this throws whenever getSnoozeIdx does.
        String[] array = context.getResources().getStringArray(R.array.T04_snooze_value);
        int idx = getSnoozeIdx();
        return array[idx];
    }

    /** 設定時に使用～ */
    public void setSnoozeIdx(int rIdx) {
        // Inverse of getSnoozeIdx: indices 0 to 4 become 0, 5, 10, 15 and 30 minutes, and any
        // other index throws.
        switch (rIdx) {
            case 0: setSnoozeTime(0);     break;
            case 1: setSnoozeTime(5 );    break;
            case 2: setSnoozeTime(10);    break;
            case 3: setSnoozeTime(15);    break;
            case 4: setSnoozeTime(30);    break;
            default:    throw new RuntimeException("AlarmBean#getSnooze " + getSnoozeTime());
        }
    }

    /** スヌーズ時間 UIの初期化に使用する.～ */
    public int getSnoozeIdx() {
        int idx;
        // A snooze time of 0 maps to index 0, and Query's snooze searches only select rows with
        // snooze_time above 0.
        switch (getSnoozeTime()) {
            case    0:  idx = 0; break;
            case    5:  idx = 1; break;
            case   10:  idx = 2; break;
            case   15:  idx = 3; break;
            case   30:  idx = 4; break;
            default:    throw new RuntimeException("AlarmBean#getSnooze " + getSnoozeTime());
        }
        return idx;
    }

    /** スヌーズ時間 */
    public int getSnoozeTime() {
        return mSnoozeTime;
    }

    /**
     * Accepts any value, but only 0, 5, 10, 15 and 30 can later be shown by getSnooze without an
     * exception.
     */
    public void setSnoozeTime(int snooze) {
        mSnoozeTime = snooze;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        mNote = note;
    }

    /**
     * Starts at -1 in a new bean and is stored in start_volume as-is.
     */
    public int getStartVolume() {
        return mStartVolume;
    }

    public void setStartVolume(int vol) {
        mStartVolume = vol;
    }

    /**
     * Starts at -1 in a new bean and is stored in end_volume as-is.
     */
    public int getEndVolume() {
        return mEndVolume;
    }

    public void setEndVolume(int endVolume) {
        mEndVolume = endVolume;
    }

    /** UIの初期化に使用するindex */
    public int getIntervalIdx() {
        int idx;
        // Maps the interval in minutes to a 15-entry picker, for example 0 gives 0, 60 gives 5 and
        // 600 gives 14; unlisted values throw.
        switch (getIntervalTime()) {
            case   0: idx =  0; break;
            case   5: idx =  1; break;
            case  10: idx =  2; break;
            case  20: idx =  3; break;
            case  30: idx =  4; break;
            case  60: idx =  5; break;
            case 120: idx =  6; break;
            case 180: idx =  7; break;
            case 240: idx =  8; break;
            case 300: idx =  9; break;
            case 360: idx = 10; break;
            case 420: idx = 11; break;
            case 480: idx = 12; break;
            case 540: idx = 13; break;
            case 600: idx = 14; break;
            default:    throw new RuntimeException("AlarmBean#getIntervalIdx " + getIntervalTime());
        }
        return idx;
    }

    public int getIntervalTime() {
        return mIntervalTime;
    }

    /**
     * Accepts any value, but only the minutes listed in getIntervalIdx can be turned back into an
     * index.
     */
    public void setIntervalTime(int min) {
        mIntervalTime = min;
    }

    public int getAlarmStatus() {
        return mAlarmStatus;
    }

    /** スヌーズ中なのか再生中なのか停止中なのか表すため */
    public void setAlarmStatus(int status) {
        mAlarmStatus = status;
    }

    /**
     * Each of these three tests compares mAlarmStatus against one ALARM_ constant, so a status
     * value outside them makes all three false.
     */
    public boolean isPlay() {
        return mAlarmStatus == ALARM_PLAY;
    }

    public boolean isStop() {
        return mAlarmStatus == ALARM_STOP;
    }

    public boolean isSnoozeWait() {
        return mAlarmStatus == ALARM_SNOOZE_WAIT;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * isNap and isAlarm test mType against TYPE_NAP and TYPE_ALARM; any other type makes both
     * false.
     */
    public boolean isNap() {
        return mType == TYPE_NAP;
    }
    public boolean isAlarm() {
        return mType == TYPE_ALARM;
    }

    /**
     * Minute of the day at which a snoozed alarm rings again, matched exactly against the current
     * minute in getSnoozeAlarm.
     */
    public int getLastSnoozeMin() {
        return mLastSnoozeMin;
    }

    public void setLastSnoozeMin(int min) {
        mLastSnoozeMin = min;
    }

    /**
     * Used as the second sort key, newest first, in the wake-up and snooze queries, so among
     * same-type alarms at one minute the last updated comes first.
     */
    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public void setLastUpdateTime(long min) {
        mLastUpdateTime = min;
    }

    /**
     * Not written by Query.update nor read by createItem, so it lives only in memory and in the
     * serialized form.
     */
    public boolean isDelete() {
        return mIsDelete;
    }
    public void setDelete(boolean bool) {
        mIsDelete = bool;
    }


    /**
     * Content-provider access for alarm rows; every method works on LocalData.Alarm.CONTENT_URI
     * and builds beans only through createItem.
     */
    public static class Query {
        // ** 取得カラム
        public static final String[] PROJECTION = {
                "_id",
                "alarm_enable",
                "alarm_time",

                "source_type",
                "iradio_id",
                "repeat",

                "snooze_time",
                "note",
                "start_volume",

                "end_volume",
                "interval_time",
                "alarm_status",

                "type",
                "last_snooze",
                "last_update_time"
        };

        // ** PROJECTION 内のindex
        public static final int _ID                  = 0;
        /**
         * Each constant is the position of its column in PROJECTION; createItem reads by these
         * positions, so reordering PROJECTION without them would fill the wrong fields.
         */
        public static final int ALARM_ENABLE         = 1;
        public static final int ALARM_TIME           = 2;
        public static final int SOURCE_TYPE          = 3;
        public static final int IRADIO_ID            = 4;
        public static final int REPEAT_FLAG          = 5;
        public static final int SNOOZE_TIME          = 6;
        public static final int NOTE                 = 7;
        public static final int START_VOLUME         = 8;
        public static final int END_VOLUME           = 9;
        public static final int INTERVAL_TIME        = 10;
        public static final int ALARM_STATUS         = 11;
        public static final int TYPE                 = 12;
        public static final int LAST_SNOOZE          = 13;
        public static final int LAST_UPDATE_TIME     = 14;


        /**
         *  コンテント アクセスTableから
         *  AlarmBeanを作成 共通コード
         * */
        public static AlarmBean createItem(Cursor c) {
            // Expects a cursor built with PROJECTION; ALARM_ENABLE - 1 is position 0, the _id
            // column, and alarm_enable counts as enabled only when it holds 1.
            AlarmBean ret = new AlarmBean();
            ret.setAlarmID    (c.getInt( ALARM_ENABLE - 1));
            ret.setEnable     (isBoolean(c.getInt(ALARM_ENABLE)));
            // The column already holds minutes since midnight, so passing hour 0 stores it
            // unchanged.
            ret.setTime       (0, c.getInt( ALARM_TIME  ));
            ret.setSourceType (    c.getInt( SOURCE_TYPE));
            ret.setIRadioID   (    c.getInt( IRADIO_ID  ));
            ret.setRepeat     (    c.getInt( REPEAT_FLAG));
            ret.setSnoozeTime (    c.getInt( SNOOZE_TIME));
            ret.setNote       (    c.getString(NOTE));
            ret.setStartVolume(    c.getInt( START_VOLUME ));
            ret.setEndVolume  (    c.getInt( END_VOLUME ));
            ret.setIntervalTime(    c.getInt( INTERVAL_TIME ));
            ret.setAlarmStatus (    c.getInt( ALARM_STATUS ));
            ret.setType        (    c.getInt( TYPE ));
            ret.setLastSnoozeMin(    c.getInt( LAST_SNOOZE ));
            ret.setLastUpdateTime(    c.getLong( LAST_UPDATE_TIME ));
            return ret;
        }

        /**
         * update し _IDが存在しないなら insertで行う
         * */
        public static void update(Context context, AlarmBean item) {
            // Update-or-insert: the _id lookup decides between the two, so a bean still at its
            // default ID of -1 is looked up as _id=-1 and, when no row matches, inserted.
            Uri  uri = LocalData.Alarm.CONTENT_URI;

            // ** 検索項目
            String[]  colums = { "_id"              };
            String    where  = "_id=?"              ;
            String[]  args   = {String.valueOf(item.getAlarmID())};
            Cursor c = context.getContentResolver().query(uri, colums, where, args, null);

            // ** 値設定
            ContentValues values = new ContentValues();
            // The boolean goes in through ContentValues, while createItem reads it back as an int
            // equal to 1.
            values.put("alarm_enable",    item.isEnable());
            values.put("alarm_time",      item.getTime());
            values.put("source_type",     item.getSourceType());
            values.put("iradio_id",       item.getIRadioID());
            values.put("repeat",          item.getRepeat());
            values.put("snooze_time",     item.getSnoozeTime());
            values.put("note",            item.getNote());
            values.put("start_volume",    item.getStartVolume());
            values.put("end_volume",      item.getEndVolume());
            values.put("interval_time",   item.getIntervalTime());
            values.put("alarm_status",    item.getAlarmStatus());
            values.put("type",            item.getType());
            values.put( "last_snooze",    item.getLastSnoozeMin());
            values.put( "last_update_time",    item.getLastUpdateTime());

            // ** 既に存在する場合はupdate
            if (c.moveToFirst()) {
	        context.getContentResolver().update(uri, values, where, args);
            } else {
                context.getContentResolver().insert(uri, values);
            }
            // The cursor is closed on both paths, after the write.
            c.close();
        }

        /** itemの _ID で削除 */
        public static void delete(Context context, AlarmBean item) {
            // Looks the row up by _id first and deletes only when it exists, so deleting an
            // unsaved bean changes nothing.
            Uri uri = LocalData.Alarm.CONTENT_URI;

            String[] colums = { "_id"              };
            String where = "_id=?"              ;
            String[] args = {String.valueOf(item.getAlarmID())};

            Cursor c = context.getContentResolver().query(uri, colums, where, args, null);
            if (c.moveToFirst()) {
                context.getContentResolver().delete(uri, where, args);
            }
            c.close();
        }


        /**
         * 現在時刻に鳴らすアラームを取得.
         * 合致したものを全て返す.
         * @param cal Calendar 必須
         */
        public static List<AlarmBean> getWakeUpAlarm(Context context, Calendar cal ) {
            List<AlarmBean> ret = new ArrayList<AlarmBean>();

            // ** カレントCal 時間 -> 分換算
             int nowTime = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);

            // Only enabled rows whose time equals the current minute match; no weekday or repeat
            // check is made here.
            String where = "alarm_enable = ?  AND alarm_time = ?";
            String[] args = { "1" , String.valueOf(nowTime)};

            // Naps come first, then the most recently updated alarms.
            String order = "type DESC, last_update_time DESC";
            Uri uri      = LocalData.Alarm.CONTENT_URI;

            Cursor c = context.getContentResolver().query(uri, PROJECTION, where, args, order);

            if (c.moveToFirst()) {
                do {
                    AlarmBean item = createItem(c);
                    ret.add(item);
                } while (c.moveToNext());
            }
            c.close();

            return ret;
        }

        /**
         * スヌーズ再生を取得する
         * @param nowCal Calendar 必須
         */
        public static AlarmBean getSnoozeAlarm(Context context, Calendar nowCal ) {
            // Returns the first row, in nap-first then newest-first order, whose last_snooze
            // equals the current minute, or null when none does.
            AlarmBean ret = null;

            String where = "alarm_enable = ?  AND snooze_time > ?  AND alarm_status = ?";
            String[] args = { "1" , "0", String.valueOf(ALARM_SNOOZE_WAIT)};

            String order = "type DESC, last_update_time DESC";
            Uri uri      = LocalData.Alarm.CONTENT_URI;

            Cursor c = context.getContentResolver().query(uri, PROJECTION, where, args, order);

            if (c.moveToFirst()) {
                do {
                    // ** 現時刻 スヌーズ再生時刻のものを返す.
                    AlarmBean item = createItem(c);
                    int lastMin = item.getLastSnoozeMin();
                    // Recomputed on every pass from the same calendar, so it is the same minute
                    // for every row.
                    int nowMin = (nowCal.get(Calendar.HOUR_OF_DAY) * 60) + nowCal.get(Calendar.MINUTE);

                    if (lastMin == nowMin ) {
                        ret = item;
                        break;
                    }
                } while (c.moveToNext());
            }
            c.close();

            return ret;
        }
        /**
         * スヌーズ再生時刻が現在時刻を過ぎているスヌーズ待ちアラームを停止状態にする.
         * @param nowCal Calendar 現在時刻
         */
        public static void clearOldSnoozeAlarm(Context context, Calendar nowCal ) {
            // Uses the same filter and order as getSnoozeAlarm but keeps every snooze-waiting row
            // whose snooze minute is at or before now; at 07:12 (432) a row due at 430 is stopped
            // and one due at 435 is kept.
            String where = "alarm_enable = ?  AND snooze_time > ?  AND alarm_status = ?";
            String[] args = { "1" , "0", String.valueOf(ALARM_SNOOZE_WAIT)};

            String order = "type DESC, last_update_time DESC";
            Uri uri      = LocalData.Alarm.CONTENT_URI;

            Cursor c = context.getContentResolver().query(uri, PROJECTION, where, args, order);
            List<AlarmBean> alarms = new ArrayList<AlarmBean>();

            if (c.moveToFirst()) {
                do {
                    // ** スヌーズ再生時刻が現在時刻以前のものを取得
                    AlarmBean item = createItem(c);
                    int lastMin = item.getLastSnoozeMin();
                    int nowMin = (nowCal.get(Calendar.HOUR_OF_DAY) * 60) + nowCal.get(Calendar.MINUTE);

                    if (lastMin <= nowMin) {
                        alarms.add(item);
                    }
                } while (c.moveToNext());
            }
            c.close();

            // ** 停止状態にして保存
            for (AlarmBean alarm : alarms) {
                alarm.setAlarmStatus(AlarmBean.ALARM_STOP);
                AlarmBean.Query.update(context, alarm);
            }
        }
        /**
         * アラームを取得
         */
        public static List<AlarmBean> getAlarm (Context context) {
            // All rows of type alarm, highest _id first; nap rows are left out.
            List<AlarmBean> ret = new ArrayList<AlarmBean>();

            String where = "type=?";
            String[] args = {String.valueOf(TYPE_ALARM)};
            Uri uri      = LocalData.Alarm.CONTENT_URI;

            Cursor c = context.getContentResolver().query(uri, PROJECTION, where, args, "_id DESC");

            if (c.moveToFirst()) {
                do {
                    AlarmBean item = createItem(c);
                    ret.add(item);
                } while (c.moveToNext());
            }
            c.close();

            return ret;
        }
        /**
         * アラームを一つだけ取得
         */
        public static AlarmBean getAlarm (Context context, AlarmBean bean) {
            // A null bean returns null without a query; otherwise the loop keeps the last row
            // read, which for a unique _id is the only one.
            AlarmBean ret = null;
            if (bean == null) {
                return ret;
            }
            String where = "_id=?";
            String[] args = {String.valueOf(bean.getAlarmID())};
            Uri uri      = LocalData.Alarm.CONTENT_URI;

            Cursor c = context.getContentResolver().query(uri, PROJECTION, where, args, "_id DESC");

            if (c.moveToFirst()) {
                do {
                    AlarmBean item = createItem(c);
                    ret = item;
                } while (c.moveToNext());
            }
            c.close();

            return ret;
        }
        /** TYPE_NAP のアラームを削除 */
        public static void deleteNap(Context context) {
            // Removes every nap row at once, but only after checking that at least one exists.
            Uri uri = LocalData.Alarm.CONTENT_URI;

            // ** 検索項目
            String[] colums = { "_id"              };
            String where = "type=?"             ;
            String[] args = {String.valueOf(TYPE_NAP)};

            Cursor c = context.getContentResolver().query(uri, colums, where, args, null);
            if (c.moveToFirst()) {
                context.getContentResolver().delete(uri, where, args);
            }
            c.close();
        }

        /**
         * 昼寝タイマーを取得
         * 一つしか取れない仕様
         */
        public static AlarmBean getNap(Context context) {
            // The loop keeps overwriting the result, so with more than one nap row the row read
            // last, the one with the lowest _id, is returned.
            AlarmBean ret = null;

            String where = "type=?";
            String[] args = {String.valueOf(TYPE_NAP)};
            Uri uri      = LocalData.Alarm.CONTENT_URI;

            Cursor c = context.getContentResolver().query(uri, PROJECTION, where, args, "_id DESC");

            if (c.moveToFirst()) {
                do {
                    AlarmBean item = createItem(c);
                    ret = item;
                } while (c.moveToNext());
            }
            c.close();

            return ret;
        }
        /** 昼寝タイマーの残り分数 (スヌーズ待ちならスヌーズ再生時刻まで, 無ければ -1) */
        public static int getValidNap(Context context) {
            // Minutes from now until the nap's time, or until its snooze minute while it waits to
            // snooze; a nap at 13:30 (810) seen at 13:00 (780) gives 30.
            AlarmBean alarm = getNap(context);
            int ret;
            if (alarm == null) {
                ret = -1;
            } else {
                Calendar cal = Calendar.getInstance();
                int nowTime = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
                ret = alarm.getTime() - nowTime;
                if (alarm.isSnoozeWait()) {
                    ret = alarm.getLastSnoozeMin() - nowTime;
                }
                // A time past midnight, e.g. a nap at 0:10 seen at 23:50, is 20 minutes ahead.
                if (ret < -12 * 60) {
                    ret += 24 * 60;
                }
            }
            return ret;
        }

        /**
         * Treats 1 as true and every other stored value as false.
         */
        private static boolean isBoolean(int values) {
            return values == 1;
        }
    }



// ■□■□■ インタフェース実装メソッド ■□■□■ //

    @Override
    public int describeContents() {
        // No special contents such as file descriptors, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The whole bean goes into the parcel as one serialized object, so every non-transient
        // field, including the cached AMPM array, travels with it.
        parcel.writeSerializable(this);
    }

    /**
     * Reads back the object written by writeToParcel; the two must stay paired, since this cast
     * assumes the parcel holds a serialized AlarmBean.
     */
    public static final Creator<AlarmBean> CREATOR = new Creator<AlarmBean>() {
        public AlarmBean createFromParcel(Parcel in) {
            return (AlarmBean) in.readSerializable();
        }

        public AlarmBean[] newArray(int size) {
            return new AlarmBean[size];
        }
    };
}
