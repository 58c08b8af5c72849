/*
 * Holds integer constants with the values 1, 2 and 3, which must stay distinct.
 */
package com.fenmefen.jrmobile.util;

public class Codes {
    public static final int Web_REQUEST_CODE = 0x0001;
    public static final int Web_RESPONSE_CODE = 0x0002;


    public static final int Web_QRCODE_RESPONSE_CODE = 0x0003;
}
