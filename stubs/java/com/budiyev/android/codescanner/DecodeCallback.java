// Stand-in for the budiyev code-scanner library (not served here): called with each decoded code,
// off the main thread.
package com.budiyev.android.codescanner;

import androidx.annotation.NonNull;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(@NonNull Result result);
}
