// Stand-in for Tapjoy's legacy com.tapjoy.TapjoyFeaturedAppObject (a featured-app offer; a type only).
package com.tapjoy;

public class TapjoyFeaturedAppObject {
}
