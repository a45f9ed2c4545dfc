// Stand-in for Play services' GoogleApiClient: built connected, holding the sign-in options it was
// given; disconnecting drops the connection. No Play services are called.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Object options;
    private FragmentActivity autoManaged;
    private boolean connected = true;

    private GoogleApiClient(Object options, FragmentActivity autoManaged) {
        this.options = options;
        this.autoManaged = autoManaged;
    }

    public Object getOptions() {
        return options;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Only forgets the activity and leaves the client connected, whereas Play services'
     * stopAutoManage also disconnects the client.
     */
    public void stopAutoManage(FragmentActivity activity) {
        if (autoManaged == activity) {
            autoManaged = null;
        }
    }

    /**
     * Disconnects.
     */
    public void g() {
        connected = false;
    }

    public static class Builder {
        private Object options;
        private FragmentActivity autoManaged;

        public Builder(Context context) {
        }

        /**
         * The listener is kept nowhere and never called, because the client cannot fail to connect
         * here; Play services reports connection failures to it.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManaged = activity;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            this.options = options;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(options, autoManaged);
        }
    }
}
