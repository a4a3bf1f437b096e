/*
 * Gives typed access to two layouts of a social feed item. A concrete subclass inflates the
 * layout, finds each view and passes them all, in their id order, to this constructor. The
 * constructor hands the root view and the local field count on to ViewDataBinding and stores the
 * two layouts in public final fields.
 */
package com.fennolor.art.studio.i;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The views of item_social, in the order of their ids.
 */
public abstract class SocialBaseBinding extends ViewDataBinding {
    /**
     * Set once in the constructor and read directly by callers, so they need no findViewById
     * lookup; being final, it always refers to the view found at binding time.
     */
    public final LinearLayout itemRootLayout;
    public final RelativeLayout itemContentLayout;

    protected SocialBaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                Button addMoreLike, RelativeLayout commentButton, Button followButton,
                                RelativeLayout likeButton, RelativeLayout notFunnyButton, ImageButton editPost,
                                ImageView gifLoading, ImageView likeIcon, ImageView likeTotalIcon, ImageView notFunnyIcon,
                                ImageView preview, CircleImageView avatar, LottieAnimationView loading, LinearLayout ad,
                                LinearLayout hideCategory, LinearLayout notFunnyTotal, LinearLayout itemRootLayout,
                                RelativeLayout itemContentLayout, Switch hide, Switch hideCategorySwitch, TextView caption,
                                TextView comment, TextView dot, TextView likeText, TextView likeTotal, TextView notFunnyTotalText,
                                TextView title, TextView dateTime) {
        // Java requires super to run first; ViewDataBinding keeps the root and sizes its tracking
        // of observable local fields from localFieldCount.
        super(bindingComponent, root, localFieldCount);
        this.itemRootLayout = itemRootLayout;
        this.itemContentLayout = itemContentLayout;
    }
}
