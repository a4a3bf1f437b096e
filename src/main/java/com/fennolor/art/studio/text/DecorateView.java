/*
 * Base view for items placed on the canvas. Each hook (matrix, anchor distance, selection, hit
 * test, data, removal) has a do-nothing default for subclasses to override. showDeleteDialog asks
 * the user before taking a view out of its parent. The touch-up listener is only stored here.
 */
package com.fennolor.art.studio.text;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import cas.emoji.background.editor.R;

public class DecorateView extends View {
  protected OnTouchUpListener listener;

  public DecorateView(Context context) {
    super(context);
  }

  public void setMatrix(TransformMatrix matrix) {
  }

  /**
   * By default this returns -2 for any point.
   */
  public float getAnchorDistance(float x, float y) {
    return -2.0F;
  }

  public boolean isSelectable() {
    return false;
  }

  public void setDecorateViewSelected(boolean selected) {
  }

  public DecorateData getData() {
    return null;
  }

  public void setOnDecorateViewTouchUp(OnTouchUpListener listener) {
    this.listener = listener;
  }

  /**
   * By default the hit test matches no point.
   */
  public boolean containsPoint(float x, float y) {
    return false;
  }

  public void onRemoved() {
  }

  /**
   * Confirming removes the given view, which is not necessarily this one, from its parent and then
   * calls onRemoved on this instance. If the view has no parent, nothing happens. Cancelling or
   * pressing the negative button leaves the view in place.
   */
  public void showDeleteDialog(Context context, final View view) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(R.string.delete_image_message).setCancelable(true)
    .setPositiveButton(context.getString(R.string.positive_dialog_button),
    new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        ViewGroup parent = (ViewGroup) view.getParent();

        if (parent != null) {
          parent.removeView(view);
          onRemoved();
        }
      }
    }).setNegativeButton(context.getString(R.string.negative_dialog_button),
    new NoOpClickListener());

    AlertDialog dialog = builder.create();
    dialog.show();
  }

  public interface OnTouchUpListener {
    void onTouchUp(DecorateData data);
  }

  /**
   * Used as the negative button handler, so pressing that button only closes the dialog.
   */
  class NoOpClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
  }
}
