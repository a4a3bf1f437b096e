/*
 * Binds one social feed item of 28 slots: avatar, title, date, follow and edit buttons, caption,
 * preview with loading indicators, like and not-funny counters, comment text, an ad area, hide
 * switches and the like, comment and not-funny action buttons. The public constructor maps the
 * views by id, and the private constructor passes all of them to the base class, clears the tags
 * on the two outer layouts and marks the binding dirty. The binding has no variables, so
 * executeBindings only clears dirtyFlags.
 */
package com.fennolor.art.studio.i;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cas.emoji.background.editor.R;

public class SocialBinding extends SocialBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * It starts at -1 so hasPendingBindings() reports pending changes until executeBindings() first clears it.
     */
    private long dirtyFlags = -1;

    static {
        // Ids map to slots 2 to 27; slots 0 and 1 have no id entry and are taken in the
        // constructor as the outer LinearLayout and RelativeLayout.
        sViewsWithIds.put(R.id.imv_social_avatar, 2);
        sViewsWithIds.put(R.id.txt_item_social_title, 3);
        sViewsWithIds.put(R.id.txt_social_date_time, 4);
        sViewsWithIds.put(R.id.btn_item_social_follow, 5);
        sViewsWithIds.put(R.id.imv_item_social_edit_post, 6);
        // The map is keyed by id, so listing slot 9 before slots 7 and 8 has no effect; only the
        // slot value decides where the view lands.
        sViewsWithIds.put(R.id.imv_item_social_gif_loading, 9);
        sViewsWithIds.put(R.id.txt_item_social_caption, 7);
        sViewsWithIds.put(R.id.imv_item_social_preview, 8);
        sViewsWithIds.put(R.id.lav_item_social_loading, 10);
        sViewsWithIds.put(R.id.imv_item_social_like_total, 11);
        sViewsWithIds.put(R.id.txt_item_social_like_total, 12);
        sViewsWithIds.put(R.id.ll_item_social_not_funny_total, 13);
        sViewsWithIds.put(R.id.txt_item_social_not_funny_total, 14);
        sViewsWithIds.put(R.id.txt_item_social_dot, 15);
        sViewsWithIds.put(R.id.txt_item_social_comment, 16);
        sViewsWithIds.put(R.id.ll_item_social_ad, 17);
        sViewsWithIds.put(R.id.btn_item_social_add_more_like, 18);
        sViewsWithIds.put(R.id.swc_item_social_hide, 19);
        sViewsWithIds.put(R.id.ll_item_social_hide_category, 20);
        sViewsWithIds.put(R.id.swc_item_social_hide_category, 21);
        sViewsWithIds.put(R.id.btn_item_social_like, 22);
        sViewsWithIds.put(R.id.imv_item_social_like_btn, 23);
        sViewsWithIds.put(R.id.txt_item_social_like_btn, 24);
        sViewsWithIds.put(R.id.btn_item_social_comment, 25);
        sViewsWithIds.put(R.id.btn_item_social_not_funny, 26);
        sViewsWithIds.put(R.id.imv_item_social_not_funny, 27);
    }

    public SocialBinding(DataBindingComponent bindingComponent, View root) {
        // 28 slots cover indices 0 to 27, one past the highest slot in the map.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is bound, so marking the binding clean is the whole rebind.
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the flag before requestRebind() so hasPendingBindings() is true once the rebind runs.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    private SocialBinding(DataBindingComponent bindingComponent, View root,
                            Object[] bindings) {
        // The argument order follows the base constructor's parameters, so slot numbers are
        // scattered: slot 18 comes first and slot 4 comes last; reordering this list would put
        // views into the wrong base fields.
        super(bindingComponent, root, 0
                , (android.widget.Button) bindings[18]
                , (android.widget.RelativeLayout) bindings[25]
                , (android.widget.Button) bindings[5]
                , (android.widget.RelativeLayout) bindings[22]
                , (android.widget.RelativeLayout) bindings[26]
                , (android.widget.ImageButton) bindings[6]
                , (android.widget.ImageView) bindings[9]
                , (android.widget.ImageView) bindings[23]
                , (android.widget.ImageView) bindings[11]
                , (android.widget.ImageView) bindings[27]
                , (android.widget.ImageView) bindings[8]
                , (de.hdodenhof.circleimageview.CircleImageView) bindings[2]
                , (com.airbnb.lottie.LottieAnimationView) bindings[10]
                , (android.widget.LinearLayout) bindings[17]
                , (android.widget.LinearLayout) bindings[20]
                , (android.widget.LinearLayout) bindings[13]
                , (android.widget.LinearLayout) bindings[0]
                , (android.widget.RelativeLayout) bindings[1]
                , (android.widget.Switch) bindings[19]
                , (android.widget.Switch) bindings[21]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[16]
                , (android.widget.TextView) bindings[15]
                , (android.widget.TextView) bindings[24]
                , (android.widget.TextView) bindings[12]
                , (android.widget.TextView) bindings[14]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[4]
        );
        // Unlike the other bindings, this class keeps no root field of its own and clears the tags
        // through the base-class layout fields.
        this.itemRootLayout.setTag(null);
        this.itemContentLayout.setTag(null);
        setRootTag(root);
        // The binding starts dirty, so the first rebind clears the flag.
        invalidateAll();
    }
}
