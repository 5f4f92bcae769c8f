/*
 * Answers mock queries for message codes by calling a mocking manager that is loaded by class name
 * through reflection, so nothing here links to it at compile time. Both methods return their
 * default, false or null, when mocking is disabled or any reflective step throws. In that case the
 * exception is only printed.
 */
package app.core;

import android.os.Message;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class MockingHelper {


    /**
     * Looks up the manager singleton and returns what its isSkipped reports for the message code.
     */
    public static boolean isMockedSkipped(int messageWhat) {
        boolean result = false;
        if (AppConfig.ContentValuesHelper.isMockingEnabled()) {
            try {
                // MockingManager is resolved through reflection
                Class<?> cls = Class.forName("com.galvidex.textfree.util.MockingManager");
                Method getInstance = cls.getMethod("getInstance");
                Object instance = getInstance.invoke(null);
                Method isSkipped = cls.getMethod("isSkipped", int.class);
                result = (Boolean) isSkipped.invoke(instance, messageWhat);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    public static JSONObject getMockedResponse(JSONObject postParams, Message msg) {
        JSONObject result = null;
        if (AppConfig.ContentValuesHelper.isMockingEnabled()) {
            try {
                // MockingManager is resolved through reflection
                Class<?> cls = Class.forName("com.galvidex.textfree.util.MockingManager");
                Method getInstance = cls.getMethod("getInstance");
                Object instance = getInstance.invoke(null);
                Method isMocked = cls.getMethod("isMocked", int.class);
                // The canned response for msg.what, built with the post parameters, is fetched
                // only when isMocked is true for that code; otherwise null is returned.
                if ((Boolean) isMocked.invoke(instance, msg.what)) {
                    Method getMockedResponseFor = cls.getMethod("getMockedResponseFor", int.class, JSONObject.class);
                    result = (JSONObject) getMockedResponseFor.invoke(instance, msg.what, postParams);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }
}
