// Stand-in for Braze/Appboy's com.appboy.ui.inappmessage.InAppMessageCloser (closes a shown message; a type only).
package com.appboy.ui.inappmessage;

public class InAppMessageCloser {
}
