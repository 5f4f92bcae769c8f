/*
 * Lazily created singleton whose constructor builds content observers for native SMS/MMS
 * conversations, the call log and contact data, then registers them all. Each observer starts
 * either NativeCommunicationsSyncService or ContactsSyncService with its own action when its URI
 * changes. Because the observers are created and registered only once, inside the constructor,
 * calling getInstance is what turns change tracking on. The uris list holds the URIs of the call
 * log, phone, email and data observers, but not the conversation URI or the second phone observer.
 */
package app.core;

import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.contacts.ContactsSyncService;
import com.galvidex.textfree.call.messages.NativeCommunicationsSyncService;

import java.util.ArrayList;
import java.util.List;

public class ContentObserverRegistry {

    private static ContentObserverRegistry sInstance = null;
    private List<ProviderChangeObserver> observers;

    private List<Uri> uris;

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the test inside the lock stops two threads from both constructing it.
     */
    public static ContentObserverRegistry getInstance() {
        if (sInstance == null) {
            synchronized(ContentObserverRegistry.class) {
                if (sInstance == null) {
                    sInstance = new ContentObserverRegistry();
                }
            }
        }

        return sInstance;
    }

    /**
     * Alias for getInstance that returns the same single instance.
     */
    public static ContentObserverRegistry getDefaultInstance() {
        return getInstance();
    }

    /**
     * Needs TFApplication.getTFApplication() to return a live application, since its handler is
     * passed to every observer; first access must therefore come after the application exists.
     */
    private ContentObserverRegistry() {
        observers = new ArrayList<ProviderChangeObserver>();
        uris =  new ArrayList<Uri>();

        TFApplication app = TFApplication.getTFApplication();
        // for sms
        // the uri is private so here I need to hard code it..
        observers.add(new ProviderChangeObserver(app, Uri.parse("content://mms-sms/conversations"), app.getHandler(), NativeCommunicationsSyncService.class, "load_native_sms_mms"));
        // for calllog
        ProviderChangeObserver callLogObserver = new ProviderChangeObserver(app, CallLog.Calls.CONTENT_URI, app.getHandler(), NativeCommunicationsSyncService.class, "load_native_calls");
        observers.add(callLogObserver);
        uris.add(callLogObserver.getUri());
        // for contact
        // contact phone numbers
        ProviderChangeObserver phoneObserver = new ProviderChangeObserver(app, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, app.getHandler(), ContactsSyncService.class, "load_native_contact_addresses");
        observers.add(phoneObserver);
        // A second observer on the same phone URI follows with a different action, so a single
        // phone-number change starts ContactsSyncService twice, once for each action.
        uris.add(phoneObserver.getUri());

        //this is to force load the custom mime types when the phone numbers changed
        observers.add(new ProviderChangeObserver(app, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, app.getHandler(), ContactsSyncService.class, "inject_custom_mime_types"));

        // contact emails
        ProviderChangeObserver emailObserver = new ProviderChangeObserver(app, ContactsContract.CommonDataKinds.Email.CONTENT_URI, app.getHandler(), ContactsSyncService.class, "load_native_contact_addresses");
        observers.add(emailObserver);
        uris.add(emailObserver.getUri());
        // contact names and pictures
        ProviderChangeObserver dataObserver = new ProviderChangeObserver(app, ContactsContract.Data.CONTENT_URI, app.getHandler(), ContactsSyncService.class, "load_native_contact_names_and_pictures");
        observers.add(dataObserver);
        uris.add(dataObserver.getUri());

        // register all observers
        for (ProviderChangeObserver observer: observers) {
            // Passing true also reports changes to descendant URIs, such as one contact's row
            // under a listed URI.
            observer.register(true);
        }
    }
}
