/*
 * One alternate link of a clip. ClipListElement keeps a list of them; nothing reads a link's fields,
 * so it holds none.
 */
package com.melrilia.model;

public class AlternateLink {
}
