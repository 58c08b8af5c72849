// Stand-in for the Umeng push SDK (not served by any registry): tag operation result holder.
package com.umeng.message.common.inter;

public interface ITagManager {
    class Result {
        public String status;
        public String msg;
    }
}
