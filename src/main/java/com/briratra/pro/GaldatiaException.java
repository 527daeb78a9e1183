/*
 * Checked exception carrying only a detail message.
 */
package com.briratra.pro;

public class GaldatiaException extends Exception {

    public GaldatiaException(String detailMessage) {
        super(detailMessage);
    }

}
