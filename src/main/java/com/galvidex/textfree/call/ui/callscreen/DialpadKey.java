/*
 * Represents one dialpad key as a number label and a characters label, plus a DTMF tone and a flag
 * that decides whether a long click exposes the characters. Texts come either from custom XML
 * attributes at inflation or from setKeysText, which moves a lone characters string into the
 * number label. getKeyValue, getTone and getLongClickCharacters are what callers read back when a
 * key is pressed. Backgrounds are redirected to the inner keys container.
 */
package com.galvidex.textfree.call.ui.callscreen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.voice.DTMFTone;

import app.core.FontUtils;

/**
 * Custom View to inflate a key on the dialpad. This View contains the numbers and the characters under the number
 */
public class DialpadKey extends LinearLayout {
    private TextView    numberView;
    private TextView    charactersView;
    private DTMFTone    tone;

    private boolean     displayCharactersOnLongClick;

    /**
     * Default passed to getAttributeResourceValue; getting it back means the attribute was absent
     * or not a resource reference, so the label keeps its inflated text.
     */
    private final int placeholderValue = -1;
    private LinearLayout keysContainer;
    private Context context;

    public DialpadKey(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.dialpad_key_layout, this);
        numberView = (TextView) findViewById(R.id.dialpad_number);
        charactersView = (TextView) findViewById(R.id.dialpad_characters);
        keysContainer =  (LinearLayout) findViewById(R.id.keys_container);

        if (attrs != null){
            setTextFromAttribute(attrs, "textNumber", numberView);
            setTextFromAttribute(attrs, "textCharacters", charactersView);
        }
    }

    public void setDialpadNumberFont(String font) {
        FontUtils.setFont(context, numberView, font);
    }

    private void setTextFromAttribute(AttributeSet attrs, String name, TextView textView){
        final String NAMESPACE = "http://schemas.android.com/apk/res/com.galvidex.textfree.call";
        int resId = attrs.getAttributeResourceValue(NAMESPACE, name, placeholderValue);
        if (resId != placeholderValue){
            String content = context.getString(resId);
            textView.setText(content);
        }
    }

    public String getNumber(){
        // Strips every char 160 (the Unicode no-break space) before trimming, because String.trim
        // only removes characters up to U+0020 and would leave it in place; e.g. a label of
        // no-break space, 5, space yields "5".
        return numberView.getText().toString().replace(String.valueOf(((char) 160)), "").trim();
    }

    public String getCharacters(){
        return charactersView.getText().toString();
    }

    public void setKeysText(String number, String characters){
        numberView.setText(number);
        charactersView.setText(characters);
        fillNumberFromCharacters();
    }

    public void setKeysTextColor(int numberColor, int charactersColor){
        numberView.setTextColor(numberColor);
        charactersView.setTextColor(charactersColor);
    }

    private void fillNumberFromCharacters(){
        // If there is no number, get it from the characters
        String characters = charactersView.getText().toString();
        String numbers = numberView.getText().toString();
        // Acts only when characters exist and the number is empty. DialpadView passes a null
        // number for the star and hash keys, so their symbol ends up in the number label and the
        // characters label is cleared. A key with both texts is left unchanged.
        if (!TextUtils.isEmpty(characters) && TextUtils.isEmpty(numbers)){
            numberView.setText(charactersView.getText());
            charactersView.setText("");
        }
    }

    public String getKeyValue(){
        String value = "";
        // Tests the raw label, not getNumber, so a number label holding only no-break spaces
        // returns getNumber's empty string instead of falling back to the characters.
        if (!TextUtils.isEmpty(numberView.getText().toString())) {
            value = getNumber();
        }
        else{
            value = getCharacters();
        }
        return value;
    }

    public String getLongClickCharacters(){
        // Empty unless the flag was set; DialpadView sets it only on the zero key, so only that
        // key reports its characters for a long press.
        return displayCharactersOnLongClick ? getCharacters() : "";
    }

    public void setTone(DTMFTone tone){
        this.tone = tone;
    }

    public DTMFTone getTone(){
        return tone;
    }

    public void setDisplayCharactersOnLongClick(boolean setDisplayCharactersOnLongClick){
        this.displayCharactersOnLongClick = setDisplayCharactersOnLongClick;
    }

    @Override
    public void setBackground(Drawable background) {
        // View.setBackgroundResource also ends up here, so the per-key background applied by
        // DialpadView lands on keysContainer rather than on this view.
        keysContainer.setBackground(background);
    }
}
