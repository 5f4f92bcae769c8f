// Stand-in for Tapjoy's com.tapjoy.TJActionRequest (a purchase or reward request from content; a type only).
package com.tapjoy;

public class TJActionRequest {
}
