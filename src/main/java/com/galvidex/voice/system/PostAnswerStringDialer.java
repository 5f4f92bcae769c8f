/*
 * Plays a post-answer string step by step. Each run handles the iterator's current element,
 * sending a DTMF group or waiting out a pause, and chains onward through the scheduled task
 * runner. All dialers in a chain share one iterator, whose position carries the progress between
 * scheduled runs. After a DTMF group the next element is read as a pause. After a pause a new
 * dialer is scheduled for the element that follows, unless the iterator has reached its end.
 */
package com.galvidex.voice.system;

import com.galvidex.voice.DTMFPlayer;
import com.galvidex.voice.DTMFTone;
import com.galvidex.voice.client.PTAPILoggerDecorator;
import com.galvidex.voice.client.PTAPIServiceLogger;
import com.galvidex.voice.exceptions.InvalidDTMFToneException;
import com.galvidex.voice.exceptions.PostStringIteratorAtEndException;
import com.galvidex.voice.exceptions.SendDTMFException;

import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Class to send Post Answer Strings. Iterates through the string, playing DTMF tones and
 * scheduling pauses.
 *
 */
public final class PostAnswerStringDialer implements Runnable{
	
	/**
	 * Two seconds per pause unit, so three pause units give a 6000 ms delay.
	 */
	private final static int DELAY_PER_COMMA_MSECS = (int) TimeUnit.SECONDS.toMillis(2);
	
	private final PTAPILoggerDecorator mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), PostAnswerStringDialer.class.getSimpleName() + " : ");
	private final PostAnswerStringIterator   mIterator;
    private final DTMFPlayer                 mDtmfPlayer;
    private final ScheduledTaskRunner        mScheduledTaskRunner;
    
    /**
     * 
     * @param iterator						iterator for the postAnswerString
     * @param dtmfPlayer					used to play dtmf tones
     * @param scheduledTaskRunner			used to run sleep tasks
     */
    public PostAnswerStringDialer (final PostAnswerStringIterator iterator, 
    							   final DTMFPlayer dtmfPlayer, 
    							   final ScheduledTaskRunner scheduledTaskRunner) {
    	this.mIterator              = iterator;
    	this.mDtmfPlayer            = dtmfPlayer;
    	this.mScheduledTaskRunner   = scheduledTaskRunner;
    }
    
	@Override
	public void run() {		
		try {
			// Nothing left to dial
			if (mIterator.atEnd()) {
				return;
			}
			
			if (!mIterator.isPause()) {
				executePlayDTMF();
			} else {
				executePause();
			}
		} catch (Exception e) {
        	// Any failure ends the chain, since nothing is scheduled after it, and is logged only
        	// at FINEST.
        	mLogger.log(Level.FINEST, "PostAnswerStringDialer : failed dialing post answer string", e);
    	}
	}
	
	private void executePlayDTMF() throws InvalidDTMFToneException, SendDTMFException, PostStringIteratorAtEndException{
		
		String dtmfSequenceString = mIterator.getDTMFSequence();
        
        Vector<DTMFTone> dtmfSequence = new Vector<DTMFTone>();
        
        // Bytes that DTMFTone rejects are dropped, so only valid tones reach the player.
        for ( byte b : dtmfSequenceString.getBytes()){
            if (DTMFTone.isValidDTMF(b)) {
                dtmfSequence.add(DTMFTone.fromByte(b));
            }
        }
        
    	mDtmfPlayer.sendDTMF(dtmfSequence);
    	mIterator.next();
    	
    	// The element after a DTMF group is handled as a pause right away, with no scheduled delay
    	// before it.
    	if (!mIterator.atEnd()) {
			executePause();
		} 
		
	}
	
	private void executePause() throws PostStringIteratorAtEndException {		
		int numPauseTones = mIterator.getPauseCount();		
		int delay = DELAY_PER_COMMA_MSECS * numPauseTones;
		
		mIterator.next();
		
		if (!mIterator.atEnd()) {
			// The new dialer gets the same iterator, so it resumes where this one stopped.
			final PostAnswerStringDialer playNextTone = new PostAnswerStringDialer(mIterator, mDtmfPlayer, mScheduledTaskRunner);
			mScheduledTaskRunner.schedule(playNextTone, delay, TimeUnit.MILLISECONDS);
		} 
	}

}
