// Stand-in for the Umeng push SDK (not served by any registry): a push message read from JSON.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public String custom;
    public String title;
    public String text;

    public UMessage(JSONObject json) {
        if (json != null) {
            custom = json.optString("custom", null);
            title = json.optString("title", null);
            text = json.optString("text", null);
        }
    }
}
