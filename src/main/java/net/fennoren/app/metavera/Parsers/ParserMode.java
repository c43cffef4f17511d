package net.fennoren.app.metavera.Parsers;

/**
 * Chooses whether list parsers report the first item, the whole list, or null.
 */
public enum ParserMode {
    OBJECT,
    ARRAY,
    DICTIONARY
}
