/*
 * Holds ad request targeting that TargetingBuilder fills in: each setter stores one value and
 * returns the builder for chaining, and build() copies the builder's current state into a new
 * GoogleTargeting.
 */
package app.core;

import android.location.Location;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/** The targeting sent with a Google ad request: birthday, gender, location, keywords and test devices. */
public final class GoogleTargeting {
    private final Date birthday;
    private final int gender;
    private final Location location;
    private final Set<String> keywords;
    private final Set<String> testDevices;

    private GoogleTargeting(TargetingBuilder builder) {
        birthday = builder.birthday;
        gender = builder.gender;
        location = builder.location;
        // Keywords and test devices are copied into new insertion-ordered sets and wrapped
        // read-only, so later addKeyword or addTestDevice calls don't change an object already
        // built.
        keywords = Collections.unmodifiableSet(new LinkedHashSet<String>(builder.keywords));
        testDevices = Collections.unmodifiableSet(new LinkedHashSet<String>(builder.testDevices));
    }

    public static final class TargetingBuilder {
        /**
         * Birthday and location stay null unless set.
         */
        private Date birthday;
        /**
         * Stays 0 (unknown) until setGender is called.
         */
        private int gender;
        private Location location;
        /**
         * A set, so adding the same keyword twice keeps it once, in the order first added.
         */
        private final Set<String> keywords = new LinkedHashSet<String>();
        private final Set<String> testDevices = new LinkedHashSet<String>();

        public TargetingBuilder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        /**
         * Same as setBirthday.
         */
        public TargetingBuilder setBirthDate(Date birthday) {
            return setBirthday(birthday);
        }

        /** 0 unknown, 1 male, 2 female. */
        public TargetingBuilder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public TargetingBuilder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public TargetingBuilder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public TargetingBuilder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        /**
         * Can be called more than once; each result holds the builder's values at that moment.
         */
        public GoogleTargeting build() {
            return new GoogleTargeting(this);
        }
    }
}
