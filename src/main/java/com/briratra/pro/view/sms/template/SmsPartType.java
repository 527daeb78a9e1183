package com.briratra.pro.view.sms.template;

/**
 * Kinds of block an SMS template is divided into.
 */
public enum SmsPartType {
    Fix,
    Sum,
    Place,
    Balance
}
