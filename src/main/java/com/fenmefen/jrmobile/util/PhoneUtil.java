/*
 * Validates mobile numbers and opens the system dialer or contact editor through intents, all
 * started through start so a non-activity context works too.
 */
package com.fenmefen.jrmobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

public class PhoneUtil {

    /**
     * 手机号: 11 digits starting with 1.
     */
    public static boolean isMobileNO(String mobiles) {
        // The whole string must match: "13800000000" passes, while "+8613800000000", 10 digits or
        // null give false.
        return mobiles != null && mobiles.matches("1\\d{10}");
    }

    // 拨打电话
    public static void dial(Context context, String phoneNumber) {
        // ACTION_DIAL only puts the number in the dialer; the user places the call, so no call
        // permission is needed.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    // 新建联系人
    public static void addNewContact(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
        start(context, intent);
    }

    // 添加到现有联系人
    public static void addOldContact(Context context, String phoneNumber) {
        // INSERT_OR_EDIT lets the user pick an existing contact or create one, with the number
        // prefilled.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-activity context such as the application needs NEW_TASK,
        // otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
