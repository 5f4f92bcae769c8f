/*
 * Picks the message sender for a sender type, handing back the instance that type's getInstance
 * returns for the given activity.
 */
package app.core;

import android.support.v4.app.FragmentActivity;

public class MessageSenderFactory{

    public enum SenderType{
        NORMAL, INVITE, GROUP
    }

    public static MessageSender createSender(SenderType senderType, FragmentActivity activity){
        MessageSender sender;
        // A null senderType throws NullPointerException here, because switching on an enum
        // dereferences it.
        switch (senderType) {
            case NORMAL:
                sender = SingleMessageSender.getInstance(activity);
                break;
            case INVITE:
                // The invite sender is one shared instance, and each call rebinds its activity to
                // this one.
                sender = InviteMessageSender.getInstance(activity);
                break;
            case GROUP:
                sender = GroupMessageSender.getInstance(activity);
                break;
            default:
                sender = null;
                Preconditions2.check(BuildFlags.debug, "Unhandled message sender type: " + senderType);
        }
        return sender;
    }
}
