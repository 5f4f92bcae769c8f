/*
 * Fills the request through the base class first, then overwrites screen width and height with 300
 * and 250, so these values win over any the base class set.
 */
package app.core;

public class InneractiveLrecAdapter extends AdRequestAdapter {
   @Override
   protected void fillRequest(AdLoadContext c, AdPreferences prefs, AdRequest adRequest, InneractiveAdRequest request) {
      super.fillRequest(c, prefs, adRequest, request);
      request.setScreenWidth("300");
      request.setScreenHeight("250");
   }
}
