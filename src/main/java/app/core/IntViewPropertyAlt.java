/*
 * Int property adapter that casts the target to View and goes through the proxy's setAltIntValue
 * and getAltIntValue, boxing the value on reads.
 */
package app.core;

import android.view.View;

final class IntViewPropertyAlt extends IntValueProperty {
  IntViewPropertyAlt(String name) {
    super(name);
  }

  @Override
  public Object getValue(Object object) {
    // A target that is not a View throws ClassCastException here.
    View view = (View) object;
    Integer val = readValue(view);
    return val;
  }

  @Override
  public void setValue(Object object, int value) {
    View view = (View) object;
    applyValue(view, value);
  }

  public void applyValue(View view, int value) {
    ViewPropertyProxy.forView(view).setAltIntValue(value);
  }

  public Integer readValue(View view) {
    return ViewPropertyProxy.forView(view).getAltIntValue();
  }
}
