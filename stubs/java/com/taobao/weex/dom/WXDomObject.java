// Stand-in for the Weex engine (not served by any registry): a DOM node (ref and bound events).
package com.taobao.weex.dom;

public class WXDomObject {
    private final WXEvent mEvents = new WXEvent();
    private String mRef;

    public WXEvent getEvents() {
        return mEvents;
    }

    public String getRef() {
        return mRef;
    }
}
