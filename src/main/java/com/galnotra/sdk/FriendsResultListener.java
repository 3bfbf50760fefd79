package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Receives the friends query page by page: pageIndex, hasNext, and userInfoList or errMsg.
 */
public interface FriendsResultListener {

    void onResult(boolean success, int code, Bundle data) throws RemoteException;
}
