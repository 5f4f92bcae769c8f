// Stand-in for Braze/Appboy's com.appboy.ui.inappmessage.InAppMessageOperation (what to do with a message about to show).
package com.appboy.ui.inappmessage;

public enum InAppMessageOperation {
    DISPLAY_NOW
}
