/*
 * Resolves a resource id from its type and name for the running app's package, returning 0 when
 * none is found. getResourceId uses Resources.getIdentifier and falls back to reading the
 * generated R class by reflection only when a NoClassDefFoundError is thrown.
 */
package app.core;

import android.content.Context;

public class ResourceUtils {

  private static int findResourceByReflection(final Context context, final String type, final String name) {
    int resourceId = 0;
    try {
      //1. Find the R class inner class
      final Class[] classes = Class.forName(context.getPackageName() + ".R").getClasses();
      Class<?> subClass = null;

      //2. Find the inner class of interest e.g. layout
      for (Class clazz : classes) {
        // Nested class names look like pkg.R$bool, so the part after the dollar sign is compared
        // with the requested type.
        if (clazz.getName().split("\\$")[1].equals(type)) {
          subClass = clazz;
          break;
        }
      }

      //3. Get the field that points to your resource
      if (subClass != null) {
        // Reads the static int field; any lookup or access failure leaves the id at 0.
        resourceId = subClass.getField(name).getInt(subClass);
      }
    } catch (ClassNotFoundException | IllegalArgumentException | SecurityException | IllegalAccessException
        | NoSuchFieldException e) {
      e.printStackTrace();
    }
    return resourceId;
  }

  private static int findResourceId(final Context context, final String type, final String name) {
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }

  public static int getResourceId(final Context context, final String type, final String name) {
    try {
      return findResourceId(context, type, name);
    } catch (NoClassDefFoundError e) {
      return findResourceByReflection(context, type, name);
    }
  }
}
