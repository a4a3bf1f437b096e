/*
 * An abstract data-binding holder for the notification screen. A subclass passes in the views
 * already found in the inflated layout, and the constructor keeps each one in a public final field
 * so code can reach them directly without findViewById. bindingComponent, root and localFieldCount
 * go straight to ViewDataBinding.
 */
package com.fennolor.art.studio.i;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

/**
 * The views of fragment_notification.
 */
public abstract class NotificationBaseBinding extends ViewDataBinding {
    /**
     * Each field is assigned once in the constructor, from the parameter of the same name, and
     * never changes afterwards.
     */
    public final LottieAnimationView emptyAnimation;
    public final ImageButton backButton;
    public final ProgressBar progressBar;
    public final RecyclerView notificationList;
    public final RelativeLayout contentLayout;
    public final RelativeLayout emptyView;
    public final TextView headerText;
    public final FrameLayout toolBar;

    protected NotificationBaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                      LottieAnimationView emptyAnimation, ImageButton backButton, ProgressBar progressBar,
                                      RecyclerView notificationList, RelativeLayout contentLayout, RelativeLayout emptyView,
                                      TextView headerText, FrameLayout toolBar) {
        // The root view and the count of observed local fields are passed through unchanged for
        // ViewDataBinding to track.
        super(bindingComponent, root, localFieldCount);
        this.emptyAnimation = emptyAnimation;
        this.backButton = backButton;
        this.progressBar = progressBar;
        this.notificationList = notificationList;
        this.contentLayout = contentLayout;
        this.emptyView = emptyView;
        this.headerText = headerText;
        this.toolBar = toolBar;
    }
}
