/*
 * Holds 13 named int constants, each equal in name and value to a field of both ResourceIds and
 * MaterialResourceIds, listed in ascending value order.
 */
package app.resource.misc;

public final class MiscResourceIds {

  /**
   * Sits 2131165948 − 2131165275 = 673 below the next field; the values in between are not named
   * in this class.
   */
  public static final int abc_vector_test = 2131165275;

  public static final int notification_action_background = 2131165948;
  public static final int notification_bg = 2131165949;
  public static final int notification_bg_low = 2131165950;
  public static final int notification_bg_low_normal = 2131165951;
  public static final int notification_bg_low_pressed = 2131165952;
  public static final int notification_bg_normal = 2131165953;
  public static final int notification_bg_normal_pressed = 2131165954;
  public static final int notification_icon_background = 2131165955;
  public static final int notification_template_icon_bg = 2131165956;
  public static final int notification_template_icon_low_bg = 2131165957;
  public static final int notification_tile_bg = 2131165958;
  public static final int notify_panel_notification_icon_bg = 2131165959;
}
