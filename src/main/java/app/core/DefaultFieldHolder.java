/*
 * Holds one private field name, which every new instance sets to "Field1".
 */
package app.core;

public class DefaultFieldHolder
{
    private String fieldName;

    public DefaultFieldHolder() {
        this.fieldName = "Field1";
    }
}
