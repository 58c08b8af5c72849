/*
 * Callback contract that hands one untyped result object back to a listener.
 */
package com.fenmefen.weex.transfer;

public interface ModuleResultListener {
    void onResult(Object retData);
}
