/*
 * Two shared string constants that mark a native data result as success or failure.
 */
package com.fenmefen.jrmobile.util;

public class Values {

    public static final String NATIVE_DATA_SUCCESS = "success";

    public static final String NATIVE_DATA_FAIL = "fail";

}
