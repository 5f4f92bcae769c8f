package app.core;

import android.text.TextUtils;

/**
 * A table column: name, SQL type and constraints. Two columns are equal when name and type match,
 * which is how a column read back from the table is found among the declared ones.
 */
public class ColumnInfo {

    private final String name;
    private final String type;
    private final String[] constraints;

    public ColumnInfo(String name, String type, String... constraints) {
        this.name = name;
        this.type = type;
        this.constraints = constraints;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getConstraints() {
        return TextUtils.join(" ", constraints);
    }

    public boolean hasConstraint(String constraint) {
        for (String c : constraints) {
            if (c.toUpperCase().contains(constraint.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ColumnInfo)) {
            return false;
        }
        ColumnInfo other = (ColumnInfo) o;
        return name.equals(other.name) && type.equalsIgnoreCase(other.type);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
