// Stand-in for Play services' GoogleApiClient (not served here): connected to the APIs it was built with
// until it is disconnected.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.util.HashSet;
import java.util.Set;

public class GoogleApiClient {
    private final Set<Api<?>> apis;
    /**
     * Connected from construction, unlike the real client, which connects asynchronously or
     * through auto-manage.
     */
    private boolean connected = true;

    GoogleApiClient(Set<Api<?>> apis) {
        this.apis = apis;
    }

    public interface OnConnectionFailedListener {
    }

    public boolean hasConnectedApi(Api<?> api) {
        return connected && apis.contains(api);
    }

    public void clearDefaultAccountAndReconnect() {
        connected = true;
    }

    public void stopAutoManage(FragmentActivity activity) {
    }

    public void disconnect() {
        connected = false;
    }

    public static final class Builder {
        private final Set<Api<?>> apis = new HashSet<>();

        public Builder(Context context) {
        }

        /**
         * The activity and listener are ignored, so no lifecycle management happens in this stub.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O extends Api.ApiOptions> Builder addApi(Api<O> api, O options) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
