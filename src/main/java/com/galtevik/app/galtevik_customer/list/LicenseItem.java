package com.galtevik.app.galtevik_customer.list;

/**
 * A row of the terms and licence lists: the title shown in the row and the page it opens.
 */
public class LicenseItem extends StringPair {

    public LicenseItem(String title, String url) {
        super(title, url);
    }

    public String getTitle() {
        return getFirst();
    }

    public String getUrl() {
        return getSecond();
    }
}
