/*
 * Inflates an image-plus-text layout into itself and exposes setters that forward to the two inner
 * views. All three constructors funnel into initViews, so both inner views are looked up before
 * any setter can run.
 */
package com.galvidex.textfree.call.ui.callscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;

/**
 * View containing a {@link android.widget.ImageView} and a {@link android.widget.TextView}. The text view is optional
 */

public class CustomImageWithTextView extends LinearLayout
{
  private TextView textView;
  private ImageView imageView;

  public CustomImageWithTextView(Context context)
  {
    this(context, null);
  }

  public CustomImageWithTextView(Context context, AttributeSet attrs)
  {
    this(context, attrs, -1);
  }

  public CustomImageWithTextView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initViews(context);
  }

  private void initViews(Context context)
  {
    // Inflates with this view as the root, so the layout's children become children of this
    // LinearLayout and findViewById on this can locate them next.
    LayoutInflater.from(context).inflate(R.layout.image_with_text_custom_layout, this);
    textView = (TextView)findViewById(R.id.tv_text);
    imageView = (ImageView)findViewById(R.id.iv_image);
  }

  public void setTextVisible(boolean visible)
  {
    // GONE rather than INVISIBLE, so a hidden label also gives up its space in the layout.
    textView.setVisibility(visible ? VISIBLE : GONE);
  }

  public void setupView(int imageResourceId, String text)
  {
    imageView.setImageResource(imageResourceId);
    textView.setText(text);
  }

  public void setTextColor(int color)
  {
    textView.setTextColor(color);
  }

  public void setDialpadViewClickListener(OnClickListener clickListener)
  {
    // Registers on this container itself rather than on the image or text child.
    setOnClickListener(clickListener);
  }

}
