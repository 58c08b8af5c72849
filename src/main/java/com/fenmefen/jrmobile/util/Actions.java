/*
 * Holds six string constants that share one dotted prefix, so code elsewhere can refer to them by
 * name instead of repeating the literals.
 */
package com.fenmefen.jrmobile.util;

public class Actions {
    public static final String JS_BROADCAST = "xuelele.weex.JS_BROADCAST";
    public static final String LOGIN = "xuelele.weex.LOGIN";
    public static final String LOGOUT = "xuelele.weex.LOGOUT";
    public static final String CHANGE_INFO = "xuelele.weex.CHANGE_INFO";
    public static final String PAY_RESULT = "xuelele.weex.PAY_RESULT";
    public static final String SET_TAB_NUM = "xuelele.weex.SET_TAB_NUM";
}
