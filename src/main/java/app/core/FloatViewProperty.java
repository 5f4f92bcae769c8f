/*
 * Float property adapter that casts the target to View and reads or writes its float value through
 * ViewPropertyProxy.forView, boxing the value on reads.
 */
package app.core;

import android.view.View;

final class FloatViewProperty extends FloatValueProperty {
  FloatViewProperty(String name) {
    super(name);
  }

  @Override
  public Object getValue(Object object) {
    // A target that is not a View throws ClassCastException here.
    View view = (View) object;
    Float val = readValue(view);
    return val;
  }

  @Override
  public void setValue(Object object, float value) {
    View view = (View) object;
    applyValue(view, value);
  }

  public void applyValue(View view, float value) {
    ViewPropertyProxy.forView(view).setFloatValue(value);
  }

  public Float readValue(View view) {
    return ViewPropertyProxy.forView(view).getFloatValue();
  }
}
