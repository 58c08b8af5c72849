// Stand-in for the Umeng push SDK (not served by any registry): tag operations always fail.
package com.umeng.message;

import com.umeng.message.common.inter.ITagManager;

public class TagManager {
    public void addTags(TCallBack callback, String... tags) {
        if (callback != null) {
            // The result argument is always null in this stub.
            callback.onMessage(false, null);
        }
    }

    public void deleteTags(TCallBack callback, String... tags) {
        if (callback != null) {
            callback.onMessage(false, null);
        }
    }

    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }
}
