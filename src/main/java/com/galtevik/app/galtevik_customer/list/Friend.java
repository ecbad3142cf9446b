package com.galtevik.app.galtevik_customer.list;

/**
 * A safety contact ("안심 알리미"): a name and a phone number without dashes, as stored in
 * NOTIFY_FRIEND.
 */
public class Friend {

    private final String name;
    private final String phoneNumber;

    public Friend(String name, String phoneNumber) {
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
