/*
 * Keeps the UUIDs of devalued vouchers as one string set in private SharedPreferences, under the
 * "voucher_prefs" file and the "voucher_uuid_set" key. One method checks membership, one adds a
 * UUID, and one drops UUIDs that no longer match any voucher in a given list. Each method reopens
 * the preferences and reads the set again, so there is no cached state between calls.
 */
package de.milerex.apps.zix0e9.modules.voucher.storage;

import android.content.Context;
import android.content.SharedPreferences;

import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.modules.voucher.model.Voucher;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VoucherPrefs {

    public static boolean isDevalued(String uuid) {
        SharedPreferences preferences;
        preferences = TitanApp.getInstance().getSharedPreferences("voucher_prefs", Context.MODE_PRIVATE);
        // Copied into a new HashSet because Android does not allow the set returned by
        // getStringSet to be modified.
        Set<String> devaluedSet = new HashSet<>(preferences.getStringSet("voucher_uuid_set", new HashSet<String>()));

        return devaluedSet.contains(uuid);
    }

    public static void markDevalued(String uuid) {
        SharedPreferences preferences;
        SharedPreferences.Editor prefsEditor;
        preferences = TitanApp.getInstance().getSharedPreferences("voucher_prefs", Context.MODE_PRIVATE);
        prefsEditor = preferences.edit();
        Set<String> devaluedSet = new HashSet<>(preferences.getStringSet("voucher_uuid_set", new HashSet<String>()));
        devaluedSet.add(uuid);
        prefsEditor.putStringSet("voucher_uuid_set", devaluedSet);
        // commit writes synchronously, so a following isDevalued call sees the new UUID.
        prefsEditor.commit();
    }

    public static void removeStaleUuids(List<Voucher> vouchers) {
        SharedPreferences preferences;
        SharedPreferences.Editor prefsEditor;
        preferences = TitanApp.getInstance().getSharedPreferences("voucher_prefs", Context.MODE_PRIVATE);
        prefsEditor = preferences.edit();
        // Removals are collected here and applied after the loop, because removing from
        // devaluedSet while iterating it would throw ConcurrentModificationException.
        Set<String> inactiveSet = new HashSet<>();

        Set<String> devaluedSet = new HashSet<>(preferences.getStringSet("voucher_uuid_set", new HashSet<String>()));

        for (String uuid : devaluedSet) {
            boolean active = false;
            for (Voucher voucher : vouchers) {
                // A UUID stays active once any voucher matches. For example, with stored {a, b}
                // and vouchers with UUIDs [b, c], only a lands in inactiveSet and {b} is written
                // back. An empty list marks every stored UUID inactive and clears the set.
                active = uuid.equals(voucher.getUuid()) ? true : active;
            }
            if (!active) {
                inactiveSet.add(uuid);
            }
        }
        devaluedSet.removeAll(inactiveSet);

        prefsEditor.putStringSet("voucher_uuid_set", devaluedSet);
        prefsEditor.commit();
    }
}
