/*
 * Int property adapter that casts the target to View and reads or writes its int value through
 * ViewPropertyProxy.forView, boxing the value on reads.
 */
package app.core;

import android.view.View;

final class IntViewProperty extends IntValueProperty {
  IntViewProperty(String name) {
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
    ViewPropertyProxy.forView(view).setIntValue(value);
  }

  public Integer readValue(View view) {
    return ViewPropertyProxy.forView(view).getIntValue();
  }
}
