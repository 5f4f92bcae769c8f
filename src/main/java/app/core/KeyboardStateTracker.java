/*
 * Tracks whether a soft or hardware keyboard is showing and reports a coarse KeyboardState to a
 * single listener. Soft keyboard changes arrive through the ObservableView's visibility callback;
 * hardware keyboard changes and rotations arrive through onConfigurationChanged. Each real change
 * goes to handleStateChange, which moves an integer state machine and calls applyState to map that
 * state to the enum and notify the listener. Height changes only trigger the hide listener, and
 * saveState and restoreState carry the state across recreation only when it is the ambiguous one.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galvidex.textfree.call.keyboard.ObservableView;

public class KeyboardStateTracker
    implements com.galvidex.textfree.call.keyboard.ObservableView.KeyboardVisibilityListener, com.galvidex.textfree.call.keyboard.ObservableView.KeyboardHeightListener
{
	/**
	 * The second argument is the wasSoftKeyboardUp value given to applyState; handleStateChange
	 * sets it true only when it closes from STATE_UNKNOWN_TO_HARD_OPEN or STATE_AMBIGUOUS_ON, and
	 * restoreState can pass a saved value.
	 */
	public static interface KeyboardStateListener
	{
		void onKeyboardStateChanged( KeyboardState aState, boolean aIsSoftwareKeyboard );
	}
	
	/**
	 * Invoked from onHeightChanged on every height change the observed view reports, with no check
	 * of the tracked state.
	 */
	public static interface OnHideListener
	{
		void onHidden();
	}
	
	/**
	 * Public, coarse form of the internal state: the three transitional states map to UNKNOWN,
	 * while STATE_UNKNOWN_TO_HARD_OPEN maps to HARD_KEYBOARD_UP.
	 */
	public static enum KeyboardState
	{
		UNKNOWN,
		KEYBOARD_DOWN,
		SOFT_KEYBOARD_UP,
		HARD_KEYBOARD_UP
	}
	
	/**
	 * Last known visibility of each keyboard; the setters compare against these so that only real
	 * changes reach the state machine.
	 */
	private boolean softKeyboardUp;
	private boolean hardKeyboardUp;
	/**
	 * Orientation at the previous configuration change, used to detect a rotation while only the
	 * soft keyboard is open.
	 */
	private int orientation;
	private ObservableView view;
	private KeyboardStateListener keyboardStateListener;
	private OnHideListener hideListener;
	
	private KeyboardState keyboardState;
	
	/**
	 * Current state of the transition machine, one of the STATE_ constants below, and changed only
	 * through applyState.
	 */
	private int state;
	private static final int STATE_CLOSED = 0;
	private static final int STATE_SOFT_OPEN = 1;
	private static final int STATE_HARD_OPEN = 2;
	/**
	 * The states from here down are intermediate ones, entered when the two keyboards change in
	 * overlapping steps or the screen rotates with the soft keyboard up.
	 */
	private static final int STATE_HARD_OPEN_TO_UNKNOWN = 3;
	private static final int STATE_UNKNOWN_TO_HARD_OPEN = 4;
	private static final int STATE_AMBIGUOUS_ON = 5;
	private static final int STATE_SOFT_OFF_TO_AMBIGUOUS_ON = 6;
	
	/**
	 * Flag sent to the listener with each state; it is saved and restored together with an
	 * ambiguous state.
	 */
	private boolean wasSoftKeyboardUp; 
	
	/**
	 * Registers for view callbacks, reads the current hardware keyboard and orientation from the
	 * configuration, and starts closed. If a hardware keyboard is already out, the hard-change
	 * transition runs at once and moves the state to STATE_HARD_OPEN. No listener is set yet, so
	 * these steps notify nobody.
	 */
	public KeyboardStateTracker(Context context, ObservableView view)
	{
		this.view = view;
		this.view.addVisibilityListener(this);
		this.view.addHeightListener(this);
		hardKeyboardUp = context.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
		orientation = context.getResources().getConfiguration().orientation;
		setState(STATE_CLOSED);
		if (hardKeyboardUp)
			onKeyboardChange(false);
	}
	
	/**
	 * A hardware keyboard change takes priority: when it differs from the stored flag, only that
	 * transition runs, even if the orientation changed too. Otherwise, a rotation while only the
	 * soft keyboard is open moves the state to STATE_AMBIGUOUS_ON. The orientation is stored in
	 * every case.
	 */
	public void onConfigurationChanged(Configuration configuration)
	{
		if (configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO != hardKeyboardUp)
			setHardKeyboardUp(configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
		else if (configuration.orientation != orientation && state == STATE_SOFT_OPEN)
			handleStateChange(false, true);
		orientation = configuration.orientation;
	}
	
	/**
	 * Writes nothing unless the state is STATE_AMBIGUOUS_ON.
	 */
	public void saveState(Bundle savedInstanceState)
	{
		if (state == STATE_AMBIGUOUS_ON)
		{
			savedInstanceState.putInt("state", state);
			savedInstanceState.putBoolean("wasSoftKeyboardUp", wasSoftKeyboardUp);
		}
	}
	
	/**
	 * Missing keys default to the current state and flag, so a bundle saved in any other state
	 * just reapplies the current state and notifies the listener again.
	 */
	public void restoreState(Bundle savedInstanceState)
	{
		applyState(savedInstanceState.getInt("state", state), savedInstanceState.getBoolean("wasSoftKeyboardUp", wasSoftKeyboardUp));
	}
	
	@Override
	public void onVisibilityChanged(boolean visible)
	{
		setSoftKeyboardUp(visible);
	}
	
	@Override
	public void onHeightChanged()
	{
		if (hideListener != null)
		{
			hideListener.onHidden();
		}
	}
	
	/**
	 * Ordinary transitions clear wasSoftKeyboardUp; only the two closing paths in
	 * handleStateChange call applyState directly with true.
	 */
	private void setState(int newState)
	{
		applyState(newState, false);
	}
	
	/**
	 * Maps the integer state to the enum, stores both values, then notifies the listener. A value
	 * outside 0 to 6 is stored but leaves keyboardState unchanged.
	 */
	private void applyState(int newState, boolean wasSoftKeyboardUp)
	{
		switch (newState)
		{
		case STATE_CLOSED:
			keyboardState = KeyboardState.KEYBOARD_DOWN;
			break;
		case STATE_SOFT_OPEN:
			keyboardState = KeyboardState.SOFT_KEYBOARD_UP;
			break;
		case STATE_HARD_OPEN:
		case STATE_UNKNOWN_TO_HARD_OPEN:
			keyboardState = KeyboardState.HARD_KEYBOARD_UP;
			break;
		case STATE_HARD_OPEN_TO_UNKNOWN:
		case STATE_AMBIGUOUS_ON:
		case STATE_SOFT_OFF_TO_AMBIGUOUS_ON:
			keyboardState = KeyboardState.UNKNOWN;
			break;
		}
		state = newState;
		this.wasSoftKeyboardUp = wasSoftKeyboardUp; 
		if (keyboardStateListener != null)
			keyboardStateListener.onKeyboardStateChanged(keyboardState, wasSoftKeyboardUp);
	}

	private void onKeyboardChange(boolean softChanged)
	{
		handleStateChange(softChanged, false);
	}
	
	/**
	 * softChanged is true for soft visibility changes and false for hardware changes and
	 * rotations; orientationChanged is set only by onConfigurationChanged. For example, with the
	 * soft keyboard up, opening the hardware keyboard moves SOFT_OPEN to HARD_OPEN_TO_UNKNOWN.
	 * When the soft keyboard then hides, the state becomes UNKNOWN_TO_HARD_OPEN, which is reported
	 * as HARD_KEYBOARD_UP.
	 */
	private void handleStateChange(boolean softChanged, boolean orientationChanged)
	{
		switch (state)
		{
		case STATE_CLOSED:
			if (softChanged)
			{
				Assertions.check(BuildFlags.isDebug && softKeyboardUp && !hardKeyboardUp, "Soft keyboard is not up; " + describeState(softChanged));
				setState(STATE_SOFT_OPEN);
			}
			else
			{
				Assertions.check(BuildFlags.isDebug && hardKeyboardUp && !softKeyboardUp, "Hard keyboard is not up; " + describeState(softChanged));
				setState(STATE_HARD_OPEN);
			}
			break;
		case STATE_SOFT_OPEN:
			if (orientationChanged)
			{
				Assertions.check(BuildFlags.isDebug && !hardKeyboardUp && softKeyboardUp, "Hard keyboard should be down and soft up; " + describeState(softChanged));
				setState(STATE_AMBIGUOUS_ON);
			}
			else if (softChanged)
			{
				Assertions.check(BuildFlags.isDebug && !hardKeyboardUp && !softKeyboardUp, "One or both of the hard and soft keyboard is visible; " + describeState(softChanged));
				setState(STATE_CLOSED);
			}
			else
			{
				Assertions.check(BuildFlags.isDebug && hardKeyboardUp && softKeyboardUp, "One or both of the hard and soft keyboard is not visible; " + describeState(softChanged));
				setState(STATE_HARD_OPEN_TO_UNKNOWN);
			}
			break;
		// Any change out of hard-open goes to closed, whatever changed.
		case STATE_HARD_OPEN:
			Assertions.check(BuildFlags.isDebug && !softChanged && !hardKeyboardUp && !softKeyboardUp, "Only hard keyboard should transit from visible to hidden but something else happened; " + describeState(softChanged));
			setState(STATE_CLOSED);
			break;
		case STATE_HARD_OPEN_TO_UNKNOWN:
			Assertions.check(BuildFlags.isDebug && softChanged && hardKeyboardUp && !softKeyboardUp, "Problem in unstable state; " + describeState(softChanged));
			setState(STATE_UNKNOWN_TO_HARD_OPEN);
			break;
		case STATE_UNKNOWN_TO_HARD_OPEN:
			if (softChanged)
			{
				Assertions.check(BuildFlags.isDebug && hardKeyboardUp && softKeyboardUp, "Only hard keyboard should transit from visible to hidden but something else happened; " + describeState(softChanged));
				setState(STATE_SOFT_OFF_TO_AMBIGUOUS_ON);
			}
			else
			{
				Assertions.check(BuildFlags.isDebug && !hardKeyboardUp && !softKeyboardUp, "Only hard keyboard should transit from visible to hidden but something else happened; " + describeState(softChanged));
				applyState(STATE_CLOSED, true);
			}
			break;
		case STATE_AMBIGUOUS_ON:
			Assertions.check(BuildFlags.isDebug && softChanged && !hardKeyboardUp && !softKeyboardUp, "Problem in unstable state; " + describeState(softChanged));
			applyState(STATE_CLOSED, true);
			break;
		// Goes back to STATE_UNKNOWN_TO_HARD_OPEN, so soft toggles while the hardware keyboard
		// stays out alternate between these two states.
		case STATE_SOFT_OFF_TO_AMBIGUOUS_ON:
			Assertions.check(BuildFlags.isDebug && softChanged && hardKeyboardUp && !softKeyboardUp, "Only hard keyboard should transit from visible to hidden but something else happened; " + describeState(softChanged));
			setState(STATE_UNKNOWN_TO_HARD_OPEN);
			break;
		}
	}

	private String describeState(boolean softKeyboardChange)
	{
		return "State transition from: " + state + " softKeyboardChange = " + softKeyboardChange + " isHardKeyboardUp = " + hardKeyboardUp + " isSoftKeyboardUp = " + softKeyboardUp;
	}

	/**
	 * Both setters ignore repeats of the stored value, so duplicate callbacks never advance the
	 * machine twice.
	 */
	private void setHardKeyboardUp(boolean hardKeyboardUp)
	{
		if (this.hardKeyboardUp != hardKeyboardUp)
		{
			this.hardKeyboardUp = hardKeyboardUp;
			onKeyboardChange(false);
		}
	}

	private void setSoftKeyboardUp(boolean softKeyboardUp)
	{
		if (softKeyboardUp != this.softKeyboardUp)
		{
			this.softKeyboardUp = softKeyboardUp;
			onKeyboardChange(true);
		}
	}
	
	public void setKeyboardStateListener(KeyboardStateListener keyboardStateListener)
	{
		this.keyboardStateListener = keyboardStateListener;
	}
	
	public void setHideListener(OnHideListener listener)
	{
		hideListener = listener;
	}

	/**
	 * Both queries go straight to the observed view rather than the tracked state, so they can
	 * disagree with the last reported KeyboardState.
	 */
	public int getKeyboardHeight()
	{
		return view.getKeyboardHeight();
	}
	
	public boolean isKeyboardOpen()
	{
		return view.isKeyboardVisible();
	}
	
}
