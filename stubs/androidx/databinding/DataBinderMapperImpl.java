// Stand-in for the layout-to-binding mapper that the databinding compiler would generate: the app's
// data-binding layouts and their binding classes.
package androidx.databinding;

import android.view.View;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.i.LeaderboardBinding;
import com.fennolor.art.studio.i.NotificationBinding;
import com.fennolor.art.studio.i.SocialBinding;
import com.fennolor.art.studio.i.StickerFrameBinding;

class DataBinderMapperImpl {

    static ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.fragment_sticker_frame_pager) {
            return new StickerFrameBinding(component, view);
        } else if (layoutId == R.layout.fragment_leader_board) {
            return new LeaderboardBinding(component, view);
        } else if (layoutId == R.layout.fragment_notification) {
            return new NotificationBinding(component, view);
        } else if (layoutId == R.layout.item_social) {
            return new SocialBinding(component, view);
        }
        // An unmapped layout throws here, whereas the generated mapper returns null.
        throw new IllegalArgumentException("no binding for layout " + view.getResources().getResourceName(layoutId));
    }
}
