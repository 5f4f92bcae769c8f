/*
 * Holds shared column projections and selection-argument arrays for queries on the Android
 * contacts data table. Each projection's column order fixes the cursor index at which each value
 * is read.
 */
package app.core;

public class ContactProjections {

    /* Projection and argument constants */
    public static final String[] PROJECTION_DATA_FULL = {
            "_id", "contact_id", "raw_contact_id", "data1",
            "data2", "data3", "starred", "display_name",
            "data14"
    };

    // same as PROJECTION_DATA_FULL without display_name
    public static final String[] PROJECTION_DATA = {
            "_id", "contact_id", "raw_contact_id", "data1",
            "data2", "data3", "starred",
            "data14"
    };

    /**
     * With this projection, cursor index 3 holds data2 and index 4 holds data3.
     */
    public static final String[] PROJECTION_NAME_DATA = {
            "_id", "contact_id", "raw_contact_id", "data2", "data3"
    };

    /**
     * Two selection arguments: the Android name MIME type and Long.MAX_VALUE as a decimal string.
     */
    public static final String[] ARGS_NAME_MIME = {
            "vnd.android.cursor.item/name", String.valueOf(Long.MAX_VALUE)
    };

    public static final String[] PROJECTION_VERSION = {
            "_id", "contact_id", "raw_contact_id", "data_version"
    };

    /**
     * Four selection arguments, in order: the photo MIME type, "1", "1" and Long.MAX_VALUE as a
     * decimal string.
     */
    public static final String[] ARGS_PHOTO_MIME = {
            "vnd.android.cursor.item/photo", "1", "1", String.valueOf(Long.MAX_VALUE)
    };

    public static final String PROJECTION_DATA15[] = {
            "_id", "contact_id", "raw_contact_id", "data1",
            "data2", "data15"
    };

    public static final String[] PROJECTION_DATA1 = {
            "_id", "contact_id", "raw_contact_id", "data1"
    };

    public static final String[] ARGS_ORGANIZATION_MIME = {
            "vnd.android.cursor.item/organization", String.valueOf(Long.MAX_VALUE)
    };


}
