package com.fennolor.art.studio.text;

/**
 * The texts of the editor: the fonts to choose from.
 */
public class FontList {
    public static String[] names = {"fonts/impact.ttf", "fonts/sans.ttf", "fonts/serif.ttf", "fonts/mono.ttf"};
}
