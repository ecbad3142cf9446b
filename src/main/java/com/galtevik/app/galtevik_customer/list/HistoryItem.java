/*
 * Holds one history record as strings and derives the date, weekday and clock-time texts that
 * HistoryListAdapter shows for a row. Every date-time field is sliced by fixed character
 * positions, expecting a "yyyy-MM-dd HH:mm..." layout of at least 18 characters; a shorter value
 * gives an empty result. Only the checked flag changes after construction, through setChecked.
 */
package com.galtevik.app.galtevik_customer.list;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HistoryItem {
    // 예약번호
    private String reservationNo = "";

    // 출발지 명
    private String startName = "";

    // 출발 시간
    private String startDateTime = "";

    // 목적지 명
    private String arriveName = "";

    // 도착 시간
    private String arriveDateTime = "";

    // 차량번호
    private String carNo = "";

    // 기사 이름
    private String driverName = "";

    // 예약 저장 날짜 & 시간
    private String backupDateTime = "";

    /**
     * removable decides whether the adapter shows the check frame at all; checked starts false and
     * only affects the row when removable is true.
     */
    private boolean removable = false;
    private boolean checked = false;

    /**
     * Indexed directly by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so
     * slot 0 is an unused empty entry.
     */
    private String[] weekdayLabels = { "", "(일)", "(월)", "(화)", "(수)", "(목)", "(금)", "(토)"};

    public HistoryItem(String reservationNo,
                       String startName, String startDateTime,
                       String arriveName, String arriveDateTime,
                       String carNo,
                       String driverName,
                       String backupDateTime, boolean bRemovable) {
        this.reservationNo = reservationNo;
        this.startName = startName;
        this.startDateTime = startDateTime;
        this.arriveName = arriveName;
        this.arriveDateTime = arriveDateTime;
        this.carNo = carNo;
        this.driverName = driverName;
        this.backupDateTime = backupDateTime;
        this.removable = bRemovable;
        this.checked = false;
    }
    public String getReservationNo() {
        return this.reservationNo;
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    public String getStartName() {
        return this.startName;
    }
    public String getStartDateTime() {
        return this.startDateTime;
    }
    public String getArriveName() {
        return this.arriveName;
    }
    public String getArriveDateTime() {
        return this.arriveDateTime;
    }
    public String getCarNo() {
        return this.carNo;
    }
    public String getDriverName() {
        return this.driverName;
    }
    public String getBackupDateTime() {
        return this.backupDateTime;
    }
    public boolean isChecked() {
        return this.checked;
    }
    public boolean isRemovable() {
        return this.removable;
    }

    public String getDayOfWeekLabel() {
        String strDate = getDatePart();
        if ( strDate.length() == 0 ) {
            return "";
        }
        // Parses only the date part from getDatePart. If that text will not parse, the stack trace
        // is printed and the method falls through to the empty result.
        SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = fm.parse(strDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int week = cal.get(Calendar.DAY_OF_WEEK) ;
            if (week <= 0 || week >= 8) {
                return "";
            }
            return weekdayLabels[week];
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";

    }
    // 2021-02-02
    public String getDatePart() {
        // Uses startDateTime when it has at least 18 characters, otherwise backupDateTime,
        // otherwise returns empty. The first 10 characters (4+1+2+1+2) are the yyyy-MM-dd part. A
        // null startDateTime throws here, because length() is called on it first.
        String strDateTime = "";
        if (this.startDateTime.length() < 18) {
            if (this.backupDateTime.length() < 18) {
                return "";
            } else {
                strDateTime = backupDateTime;
            }
        } else {
            strDateTime = startDateTime;
        }
        return  strDateTime.substring(0, 4 + 1 + 2 + 1 + 2);
    }

    public String getStartTime() {
        if (this.startDateTime.length() < 18) {
            return "";
        }
        // Skips the 10-character date and its separator and takes 5 characters. For a 19-character
        // "yyyy-MM-dd HH:mm:ss" value this is substring(11, 16), the HH:mm part.
        return  this.startDateTime.substring((4 + 1 + 2 + 1 + 2 + 1), (4 + 1 + 2 + 1 + 2 + 1 + 5));
    }
    public String getArriveTime() {
        // Same slicing as getStartTime, but there is no fallback to another field.
        if (this.arriveDateTime.length() < 18) {
            return "";
        }
        return  this.arriveDateTime.substring((4 + 1 + 2 + 1 + 2 + 1), (4 + 1 + 2 + 1 + 2 + 1 + 5));
    }
}
