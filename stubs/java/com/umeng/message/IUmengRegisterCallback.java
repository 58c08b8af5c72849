// Stand-in for the Umeng push SDK (not served by any registry): registration result callback.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
