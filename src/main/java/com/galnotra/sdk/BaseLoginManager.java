package com.galnotra.sdk;

/**
 * A login manager kept by SdkContext; commands are sent to it by name.
 */
public abstract class BaseLoginManager {

    public abstract void onCreate();

    public abstract void onDestroy();

    public abstract Object handleCommand(String command, Object... inputMsgs);
}
