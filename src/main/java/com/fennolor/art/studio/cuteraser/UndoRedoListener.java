/*
 * Undo and redo handlers, which MaskDrawView supplies through getOnUndoClick.
 */
package com.fennolor.art.studio.cuteraser;

public interface UndoRedoListener {
    void onUndo();

    void onRedo();
}
