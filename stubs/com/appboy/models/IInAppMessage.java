// Stand-in for Braze/Appboy's com.appboy.models.IInAppMessage (an in-app message; no members are used).
package com.appboy.models;

public interface IInAppMessage {
}
