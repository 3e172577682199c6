/*
 * Builds a map from contact display name to phone number by querying every contact and then, for
 * each named contact, its phone rows. Numbers lose a leading "+86" and all spaces before they are
 * stored. When a contact has several numbers, or two contacts share a name, the name is padded
 * with trailing spaces until the key is free, so each number keeps its own entry.
 */
package com.tellarix.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.HashMap;
import java.util.Map;

public class ConstactUtil {

    public static Map<String, String> loadContactPhones(Context context) {
        Map<String, String> mapPhone = new HashMap<String, String>();
        ContentResolver cr = context.getContentResolver();
        String phone = "";
        String name = "";
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                null, null, null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));
            name = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            // Contacts without a display name are skipped entirely, including all their numbers.
            if (StringUtil.isNotEmpty(name)) {
                Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
                        null, null);
                // Holds the previous cleaned number of this contact, so identical numbers listed
                // back to back are stored once; a repeat separated by a different number is stored
                // again.
                String tempPhone = "";
                while (phones.moveToNext()) {

                    phone = phones.getString(phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (phone.startsWith("+86")) {
                        phone = phone.substring(3, phone.length());
                    }
                    // Only plain spaces are removed; other separators such as dashes stay in the
                    // number.
                    phone = phone.replaceAll(" ", "");
                    if (StringUtil.isNotEmpty(phone) && !phone.equals(tempPhone)) {
                        // make the key unique when several numbers share one name
                        while (StringUtil.isNotEmpty(mapPhone.get(name))) {
                            name += " ";
                        }
                        // Example: "Ann" with numbers 123 and 456 gives the keys "Ann" for 123 and
                        // "Ann " for 456, and name stays padded for any later number of the same
                        // contact.
                        mapPhone.put(name, phone);
                    }
                    tempPhone = phone;
                }
                phones.close();
            }
        }
        cursor.close();
        return mapPhone;
    }

}
