/*
 * Holds one notice's title, sequence number, timestamp and read flag, and derives a display date
 * and a body URL from them. The only state change is markRead, which can set read to true but
 * never back to false.
 */
package com.galtevik.app.galtevik_customer.list;

import com.galtevik.app.galtevik_customer.CallCenterUtils;

public class NoticeItem {
    private String title = "";
    private int seq = 0;
    private String date = "";
    private boolean read = false;

    public NoticeItem(String title, int seq, String date, boolean read) {
        this.title = title;
        this.seq = seq;
        this.date = date;
        this.read = read;
    }
    public void markRead() {
        this.read = true;
    }
    public boolean isRead() {
        return this.read;
    }
    public String getTitle() {
        return this.title;
    }
    public int getSeq() {
        return this.seq;
    }
    public String getDate() {
        return this.date;
    }
    public String getDisplayDate() {
        return CallCenterUtils.formatTimestamp(this.date);
    }

    // 공지사항 본문 URL
    public String getUrl() {
        // Returns empty when either key is missing, meaning an empty date or a seq of 0. Otherwise
        // both values are appended as query parameters to one of two fixed hosts, chosen by
        // CallCenterUtils.isEnabled().
        if ( 0 == this.date.length() ||  0 == this.seq ) {
            return "";
        }
        return ( ( true == CallCenterUtils.isEnabled() )
                ? "https://www.notice-main.example/infoNoticeContent.do?ins_dt=" + this.date + "&hst_seq=" + this.seq
                : "https://www.notice-alt.example/infoNoticeContent.do?ins_dt=" + this.date + "&hst_seq=" + this.seq );
    }
}
