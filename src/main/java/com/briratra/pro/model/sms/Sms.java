/*
 * Carries one text message's sender, body and time in final fields set once; the Calendar is
 * stored and returned by reference, so changing it elsewhere changes this message too.
 */
package com.briratra.pro.model.sms;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One inbox message. Serializable, so it can travel in a Bundle (ActivityNewTemplate,
 * SendTemplateRequestDialog).
 */
public class Sms implements Serializable {
    private final String sender;
    private final String body;
    private final Calendar timestamp;

    public Sms(String sender, String body, Calendar timestamp) {
        this.sender = sender;
        this.body = body;
        this.timestamp = timestamp;
    }

    public String getSender() {
        return sender;
    }

    public String getBody() {
        return body;
    }

    public Calendar getTimestamp() {
        return timestamp;
    }
}
