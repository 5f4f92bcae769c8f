// Stand-in for Google Play services' internal com.google.android.gms.internal.zzafw: rule sets (obfuscated member names as the app calls them).
package com.google.android.gms.internal;

import java.util.ArrayList;
import java.util.List;

public class zzafw {

    /** One rule (opaque to the app). */
    public static class iF {
    }

    /** A source of rules to add and remove, each list with its names. */
    public static class if_ {
        private final List<iF> addRules = new ArrayList<iF>();
        private final List<iF> removeRules = new ArrayList<iF>();
        private final List<String> addRuleNames = new ArrayList<String>();
        private final List<String> removeRuleNames = new ArrayList<String>();

        /** Rules to add. */
        public List<iF> ˋ() {
            return addRules;
        }

        /** Rules to remove. */
        public List<iF> ˎ() {
            return removeRules;
        }

        /** Names of the rules to add. */
        public List<String> ˊॱ() {
            return addRuleNames;
        }

        /** Names of the rules to remove. */
        public List<String> ʽ() {
            return removeRuleNames;
        }
    }
}
