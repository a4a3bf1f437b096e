// Stand-in for Play services' Api (not served here).
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
    public interface ApiOptions {
    }
}
