/*
 * Marker interface of the classes that share the app's request and screen conventions: the screens
 * (through BaseScreen), RequestProcessor, ParserController and the parsers. No code reads a constant
 * from it.
 */
package com.melrilia.utils;

public interface Constants {
}
