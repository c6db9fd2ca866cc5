/*
 * Turns a Config into the ordered list of login entries to display. resolveLoginEntriesSequence
 * first builds a base order. That order comes either from the names in loginEntriesSequence,
 * mapped to Entry values by parseEntryName, or from one of two built-in orders. It then strips
 * entries in a fixed series of steps: the four hide flags, then every name in withoutEntries.
 * Removal never reorders the entries that remain.
 */
package com.xd.sdk.LoginEntries;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginEntriesUtils {
    /**
     * The defaults leave every entry visible. A null loginEntriesSequence means a built-in order
     * is used, and hideTapTap also decides which built-in order that is.
     */
    public static class Config {
        public boolean hideWX = false;
        public boolean hideQQ = false;
        public boolean hideGuester = false;
        public boolean hideTapTap = false;
        public String[] loginEntriesSequence = null;
        public String[] withoutEntries = null;
    }

    private static final Entry[] defaultTapTapSequence = new Entry[]{Entry.WECHAT, Entry.TAPTAP, Entry.GUEST, Entry.QQ};
    private static final Entry[] defaultXindongSequence = new Entry[]{Entry.WECHAT, Entry.QQ, Entry.GUEST, Entry.XINDONG};


    /**
     * A null config returns the default TapTap order array itself, not a copy, so a caller writing
     * into it changes what later calls return. Example: sequence {"XD_LOGIN", "TAPTAP_LOGIN",
     * "WX_LOGIN", "bad"} with hideWX gives [XINDONG]. TAPTAP is skipped because XINDONG is already
     * present, "bad" parses to null and is dropped, and WECHAT is removed in step 2.
     */
    public static Entry[] resolveLoginEntriesSequence(Config config) {
        if (config == null) {
            return defaultTapTapSequence;
        }

        List<Entry> sequenceList = new ArrayList<>();

        // 0. sequenceList
        if (config.loginEntriesSequence != null) {
            for (String entryName : config.loginEntriesSequence) {
                Entry entry = parseEntryName(entryName);

                // XINDONG and TAPTAP exclude each other: once either is in the list, later
                // occurrences of both are skipped, so the first one named wins. Other entries may
                // repeat.
                if ((sequenceList.contains(Entry.XINDONG) ||
                        sequenceList.contains(Entry.TAPTAP)) &&
                        (entry == Entry.XINDONG || entry == Entry.TAPTAP)) {
                    continue;
                }

                if (entry != null) {
                    sequenceList.add(entry);
                }
            }
        } else {
            // 1. hideTapTap
            if (config.hideTapTap) {
                for (Entry entry : defaultXindongSequence) {
                    if (entry == null) {
                        continue;
                    }

                    sequenceList.add(entry);
                }
            } else {
                for (Entry entry : defaultTapTapSequence) {
                    if (entry == null) {
                        continue;
                    }

                    sequenceList.add(entry);
                }
            }
        }

        // 2. hideWX
        if (config.hideWX) {
            // List.remove(Object) drops only the first match, so the loop repeats until no
            // duplicate is left. Every removal step below uses the same pattern.
            while (sequenceList.contains(Entry.WECHAT)) {
                sequenceList.remove(Entry.WECHAT);
            }
        }

        // 3. hideQQ
        if (config.hideQQ) {
            while (sequenceList.contains(Entry.QQ)) {
                sequenceList.remove(Entry.QQ);
            }
        }

        // 4. hideGuester
        if (config.hideGuester) {
            while (sequenceList.contains(Entry.GUEST)) {
                sequenceList.remove(Entry.GUEST);
            }
        }

        // 5. hideTapTap
        if (config.hideTapTap) {
            // This also applies to an explicit sequence. For example, {"TAPTAP_LOGIN", "XD_LOGIN"}
            // with hideTapTap ends empty, because XD_LOGIN was already skipped at the exclusivity
            // check.
            while (sequenceList.contains(Entry.TAPTAP)) {
                sequenceList.remove(Entry.TAPTAP);
            }
        }

        // 6. withoutEntries
        if (config.withoutEntries != null) {
            for (String withoutEntry : config.withoutEntries) {
                Entry entry = parseEntryName(withoutEntry);

                // An unrecognised name parses to null, and the list never holds null, so contains
                // fails and nothing is removed.
                while (sequenceList.contains(entry)) {
                    sequenceList.remove(entry);
                }
            }
        }

        return sequenceList.toArray(new Entry[sequenceList.size()]);
    }

    /**
     * Matches the exact, case-sensitive name; null, empty or any other string yields null.
     */
    private static Entry parseEntryName(String entryName) {
        if (TextUtils.isEmpty(entryName)) {
            return null;
        }

        if (entryName.equals("WX_LOGIN")) {
            return Entry.WECHAT;
        }

        if (entryName.equals("TAPTAP_LOGIN")) {
            return Entry.TAPTAP;
        }

        if (entryName.equals("QQ_LOGIN")) {
            return Entry.QQ;
        }

        if (entryName.equals("GUEST_LOGIN")) {
            return Entry.GUEST;
        }

        if (entryName.equals("XD_LOGIN")) {
            return Entry.XINDONG;
        }

        return null;
    }
}
