/*
 * Holds two strings fixed at construction. The constructor replaces both empty defaults, even with
 * null.
 */
package com.galtevik.app.galtevik_customer.list;

public class StringPair {

    private String first = "";
    private String second = "";

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
