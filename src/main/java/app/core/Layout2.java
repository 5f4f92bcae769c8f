package app.core;

/**
 * Turns a logging event into text. The header parts are written when a log starts and the footer
 * parts when it ends; each may be null.
 */
public interface Layout2<E> {

    String format(E event);

    String getHeaderStart();

    String getHeaderEnd();

    String getFooterStart();

    String getFooterEnd();
}
