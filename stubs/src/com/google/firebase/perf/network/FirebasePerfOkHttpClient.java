// Stand-in for Firebase Performance's OkHttp wrapper: runs the call with OkHttp itself (nothing is measured or sent).
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
