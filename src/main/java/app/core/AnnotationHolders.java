package app.core;

import com.galvidex.common.net.S2;
import com.galvidex.common.net.S7;
import com.galvidex.common.net.S9;

import java.lang.reflect.Field;

/**
 * Fields that carry the call hash suffixes in their annotations. Each field holds its own
 * reflective handle, so CallHashProvider reads the annotation straight from it. The values are
 * not part of this build and stay empty.
 */
final class AnnotationHolders {

    @S7(value = "", a = "")
    static final Field callHash11 = field("callHash11");

    @S9(a = "")
    static final Field callHash26 = field("callHash26");

    @S2(a = "")
    static final Field callHash32 = field("callHash32");

    private AnnotationHolders() {
    }

    private static Field field(String name) {
        try {
            return AnnotationHolders.class.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }
}
