/*
 * Lets the mask canvas turn the eraser screen's undo and redo buttons on or off as its history
 * changes.
 */
package com.fennolor.art.studio.cuteraser;

/**
 * The eraser panel as the mask view sees it: the undo and redo buttons follow its history.
 */
public interface EraserView {
    void setUndoEnabled(boolean enabled);

    void setRedoEnabled(boolean enabled);
}
