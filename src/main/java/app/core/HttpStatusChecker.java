/*
 * Sorts an HTTP status code: 200 and 400 return quietly, 401 throws AuthorizationException, and
 * every other code throws InvalidResponseException carrying that code.
 */
package app.core;

import com.galvidex.common.messaging.InvalidResponseException;
import com.galvidex.common.net.AuthorizationException;

public class HttpStatusChecker {
   public static void checkStatusCode(int statusCode) throws InvalidResponseException {
      switch(statusCode) {
         case 200:
         case 400:
            return;
         case 401:
            throw new AuthorizationException();
         default:
            throw new InvalidResponseException(statusCode);
      }
   }
}
