// Stand-in for the Weex engine (not served by any registry): the event names bound on a DOM node.
package com.taobao.weex.dom;

import java.util.ArrayList;

public class WXEvent extends ArrayList<String> {
    private static final long serialVersionUID = 1L;
}
