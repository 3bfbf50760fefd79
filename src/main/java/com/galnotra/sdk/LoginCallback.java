package com.galnotra.sdk;

import android.os.Bundle;

public interface LoginCallback {

    void onCallback(boolean success, int code, Bundle data);
}
