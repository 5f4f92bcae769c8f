/*
 * Builds a twelve-key telephone dialpad from a layout, styles each DialpadKey with colors and a
 * background read from XML attributes, and gives each key its label, characters and DTMF tone. The
 * view registers itself as the click, long-click and touch listener of every key and relays those
 * events to listeners stored through its own overridden setters. Callers therefore receive the
 * pressed DialpadKey as the View argument. Relaying is gated by a private enabled flag that starts
 * false, so nothing reaches the callers until setEnabled(true) is called.
 */
package com.galvidex.textfree.call.ui.callscreen;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.galvidex.ppa.R;
import com.galvidex.voice.DTMFTone;

import app.core.AttrRes;

/**
 * Custom view to inflate and manage a dialpad. The user can choose the text colors and the background
 * of each key. The received attributes are passed to the internal DialpadKeys.
 */
public class DialpadView extends TableLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    private Context context;

    private DialpadKey  oneKey,
                        twoKey,
                        threeKey,
                        fourKey,
                        fiveKey,
                        sixKey,
                        sevenKey,
                        eightKey,
                        nineKey,
                        zeroKey,
                        starKey,
                        hashKey;

    private OnClickListener     clickListener;
    private OnTouchListener     touchListener;
    private OnLongClickListener longClickListener;

    /**
     * Backs isEnabled; it defaults to false, so all key events are dropped until setEnabled(true).
     */
    private boolean             enabled;

    private int numberColor;
    private int charactersColor;
    private int keyBackgroundResId;

    /**
     * Field initializers run after the TableLayout constructor returns and before the constructor
     * bodies, so these colors are ready when initViews calls readAttributes.
     */
    private final int primaryColor = getResources().getColor(R.color.primary_color);
    private final int transparentColor = getResources().getColor(android.R.color.transparent);

    public DialpadView(Context context) {
        super(context);
        this.context = context;
        initViews(null);
    }

    public DialpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs){
        LayoutInflater.from(context).inflate(R.layout.dialpad_layout, this);
        // Attributes must be read before the keys are set up, because setupKey applies
        // numberColor, charactersColor and keyBackgroundResId to each key.
        readAttributes(attrs);

        Resources resources = getResources();
        oneKey =    (DialpadKey) findViewById(R.id.dialkey_one);
        // The one key gets an empty characters string, so its characters label stays blank and
        // fillNumberFromCharacters leaves the number alone.
        setupKey(oneKey  , resources.getString(R.string.one),           "", DTMFTone.ONE);
        twoKey =    (DialpadKey) findViewById(R.id.dialkey_two);
        setupKey(twoKey  , resources.getString(R.string.two), resources.getString(R.string.two_chars), DTMFTone.TWO);
        threeKey =  (DialpadKey) findViewById(R.id.dialkey_three);
        setupKey(threeKey, resources.getString(R.string.three), resources.getString(R.string.three_chars), DTMFTone.THREE);
        fourKey =   (DialpadKey) findViewById(R.id.dialkey_four);
        setupKey(fourKey , resources.getString(R.string.four), resources.getString(R.string.four_chars), DTMFTone.FOUR);
        fiveKey =   (DialpadKey) findViewById(R.id.dialkey_five);
        setupKey(fiveKey , resources.getString(R.string.five), resources.getString(R.string.five_chars), DTMFTone.FIVE);
        sixKey =    (DialpadKey) findViewById(R.id.dialkey_six);
        setupKey(sixKey  , resources.getString(R.string.six), resources.getString(R.string.six_chars), DTMFTone.SIX);
        sevenKey =  (DialpadKey) findViewById(R.id.dialkey_seven);
        setupKey(sevenKey, resources.getString(R.string.seven), resources.getString(R.string.seven_chars), DTMFTone.SEVEN);
        eightKey =  (DialpadKey) findViewById(R.id.dialkey_eight);
        setupKey(eightKey, resources.getString(R.string.eight), resources.getString(R.string.eight_chars), DTMFTone.EIGHT);
        nineKey =   (DialpadKey) findViewById(R.id.dialkey_nine);
        setupKey(nineKey , resources.getString(R.string.nine), resources.getString(R.string.nine_chars), DTMFTone.NINE);
        starKey =   (DialpadKey) findViewById(R.id.dialkey_star);
        // Star and hash pass a null number so DialpadKey moves their symbol string into the number
        // label; getKeyValue then returns that symbol.
        setupKey(starKey , null, resources.getString(R.string.star), DTMFTone.ASTERISK);
        zeroKey =   (DialpadKey) findViewById(R.id.dialkey_zero);
        // Zero is the only key built with the long-click flag, making its getLongClickCharacters
        // return the characters string instead of an empty one.
        setupCharactersOnLongClickKey(zeroKey, resources.getString(R.string.zero), resources.getString(R.string.zero_chars), DTMFTone.ZERO, true);
        hashKey =   (DialpadKey) findViewById(R.id.dialkey_diez);
        setupKey(hashKey, null, resources.getString(R.string.diez), DTMFTone.HASH);
    }

    private void readAttributes(AttributeSet attrs){
        if (attrs != null){
            // Indices 0, 1 and 2 below are positions in the AttrRes.Styleable.DialpadView array:
            // number color, characters color and key background. Missing colors fall back to
            // primaryColor.
            TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, AttrRes.Styleable.DialpadView, 0, 0);
            try {
                numberColor = attributes.getColor(0, primaryColor);
                charactersColor = attributes.getColor(1, primaryColor);
                keyBackgroundResId = attributes.getResourceId(2, transparentColor);
            } finally {
                // Recycled in finally so the TypedArray is released even if one of the getters
                // throws.
                attributes.recycle();
            }
        }
        else {
            numberColor = primaryColor;
            charactersColor = primaryColor;
            keyBackgroundResId = transparentColor;
        }
    }

    private void setupKey(DialpadKey key, String value, String characters, DTMFTone tone){
        // Goes through View.setBackgroundResource, which DialpadKey routes to its inner keys
        // container.
        key.setBackgroundResource(keyBackgroundResId);
        key.setKeysTextColor(numberColor, charactersColor);
        key.setKeysText(value, characters);
        key.setTone(tone);
        // This view becomes each key's listener; the caller's listeners are reached only through
        // the relay methods below.
        key.setOnClickListener(this);
        key.setOnLongClickListener(this);
        key.setOnTouchListener(this);
    }

    private void setupCharactersOnLongClickKey(DialpadKey key, String value, String characters, DTMFTone tone, boolean displayCharactersOnlongClick){
        setupKey(key, value, characters, tone);
        key.setDisplayCharactersOnLongClick(displayCharactersOnlongClick);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Stores the listener instead of calling super, so it receives key clicks relayed by
        // onClick, not clicks on the table itself.
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // v is the DialpadKey that was pressed, letting the listener read its getKeyValue or
        // getTone.
        if (clickListener != null && isEnabled()){
            clickListener.onClick(v);
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public boolean onLongClick(View v) {
        // Stays false when no listener is set or the pad is disabled, so the long press is not
        // consumed.
        boolean result = false;
        if (longClickListener != null && isEnabled()){
            result = longClickListener.onLongClick(v);
        }
        return result;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the key run its normal touch handling, which is what produces the
        // click and long-click callbacks; a caller listener that returns true suppresses them for
        // that event.
        boolean consumed = false;
        if (touchListener != null && isEnabled()){
            consumed = touchListener.onTouch(v, event);
        }
        return consumed;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super updates the framework's enabled state of the table itself, while the field is what
        // isEnabled returns and what gates every relay method.
        super.setEnabled(enabled);
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setWeight(int weight){
        // Updates only the outer-column keys (one, three, four, six, seven, nine, star, hash);
        // two, five, eight and zero keep their weights. Each cast requires the key's parent to use
        // LinearLayout.LayoutParams or a subclass, and setLayoutParams is called again so the
        // change triggers a new layout.
        LinearLayout.LayoutParams oneParams = (LinearLayout.LayoutParams) oneKey.getLayoutParams();
        oneParams.weight = weight;
        oneKey.setLayoutParams(oneParams);
        LinearLayout.LayoutParams threeParams = (LinearLayout.LayoutParams) threeKey.getLayoutParams();
        threeParams.weight = weight;
        threeKey.setLayoutParams(threeParams);
        LinearLayout.LayoutParams fourParams = (LinearLayout.LayoutParams) fourKey.getLayoutParams();
        fourParams.weight = weight;
        fourKey.setLayoutParams(fourParams);
        LinearLayout.LayoutParams sixParams = (LinearLayout.LayoutParams) sixKey.getLayoutParams();
        sixParams.weight = weight;
        sixKey.setLayoutParams(sixParams);
        LinearLayout.LayoutParams sevenParams = (LinearLayout.LayoutParams) sevenKey.getLayoutParams();
        sevenParams.weight = weight;
        sevenKey.setLayoutParams(sevenParams);
        LinearLayout.LayoutParams nineParams = (LinearLayout.LayoutParams) nineKey.getLayoutParams();
        nineParams.weight = weight;
        nineKey.setLayoutParams(nineParams);
        LinearLayout.LayoutParams starParams = (LinearLayout.LayoutParams) starKey.getLayoutParams();
        starParams.weight = weight;
        starKey.setLayoutParams(starParams);
        LinearLayout.LayoutParams hashParams = (LinearLayout.LayoutParams) hashKey.getLayoutParams();
        hashParams.weight = weight;
        hashKey.setLayoutParams(hashParams);


    }
}
