/*
 * Builds PTAPICall objects that share the softphone, task runner and delegate given at
 * construction, so each call site only supplies the per-call wrapper and address.
 */
package com.galvidex.voice;

import com.galvidex.voice.client.PTAPILoggerDecorator;
import com.galvidex.voice.client.PTAPIServiceLogger;
import com.galvidex.voice.library.Call;
import com.galvidex.voice.system.ScheduledTaskRunner;

import java.util.logging.Level;

final class PTAPICallFactory {

    private final PTAPISoftphone mPTAPISoftphone;
    private final ScheduledTaskRunner mScheduledTaskRunner;
    private final PTAPILoggerDecorator mLogger;
    private final PTAPISoftphoneDelegate mSoftphoneDelegate;

    public PTAPICallFactory(PTAPISoftphone ptapiSoftphone, ScheduledTaskRunner scheduledTaskRunner, PTAPISoftphoneDelegate inSoftphoneDelegate) {
        mPTAPISoftphone = ptapiSoftphone;
        mScheduledTaskRunner = scheduledTaskRunner;
        // Log messages are prefixed with this class's simple name.
        mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), PTAPICallFactory.class.getSimpleName() + " : ");
        mSoftphoneDelegate = inSoftphoneDelegate;
    }
    
    public PTAPICall createOutboundCall(Call callWrapper, PhoneAddress phoneAddress, boolean usePSTN) {
        mLogger.log(Level.FINEST, "PTAPICall::createOutboundCall Creating an outbound call");
        return new PTAPICall(mPTAPISoftphone, callWrapper, phoneAddress, mScheduledTaskRunner, mSoftphoneDelegate, usePSTN);
    }

    public PTAPICall createInboundCall(Call callWrapper, PhoneAddress phoneAddress) {
        // Inbound calls are always created with usePSTN false. Only the outbound path takes the
        // flag from the caller and logs the creation.
        return new PTAPICall(mPTAPISoftphone, callWrapper, phoneAddress, mScheduledTaskRunner, mSoftphoneDelegate, false);
    }
}
