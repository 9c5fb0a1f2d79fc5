// Stand-in for the cloud platform's timestamp value, as the document database returns it.
package com.google.firebase;

import java.util.Date;

public class Timestamp {
    private final Date date;

    public Timestamp(Date date) { this.date = new Date(date.getTime()); }

    public Date toDate() { return new Date(date.getTime()); }

    @Override
    public String toString() { return "Timestamp(" + date.toInstant() + ")"; }
}
