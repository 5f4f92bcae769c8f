/*
 * A callback interface that receives an integer instruction code together with any number of
 * untyped arguments.
 */
package app.core;

public interface OverlayInstructionListener {
    void onOverlayInstruction(
            int instruction,
            Object... args);
}
