/*
 * Checked exception holding only a message; DataFileAccessManager catches it.
 */
package com.briratra.pro.model.data.xlsx;

public class XlsxException extends Exception{

    private static final long serialVersionUID = 1L;

    public XlsxException(String message){
        super(message);
    }
}
