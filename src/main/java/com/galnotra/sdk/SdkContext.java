package com.galnotra.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginManager;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galvadex.jijiagpob.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The publisher SDK's shared state: managers (0 login session, 1 Facebook), stores (0 accounts),
 * threads, the account server, and the LoginTasks that receive activity results.
 */
public final class SdkContext {

    public static final class WorkerThread {
        private final HandlerThread mThread = new HandlerThread("lilith-sdk-worker");
        private final Handler mHandler;

        WorkerThread() {
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }

        public Handler getHandler() {
            return mHandler;
        }
    }

    public static final class ThreadPool {
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        private final ExecutorService mBackgroundExecutor = Executors.newCachedThreadPool();

        public Handler getMainHandler() {
            return mMainHandler;
        }

        public ExecutorService getBackgroundExecutor() {
            return mBackgroundExecutor;
        }
    }

    private static final SdkContext sInstance = new SdkContext();

    private Context mContext;
    private Object[] mManagers;
    private Object[] mStores;
    private WorkerThread mWorkerThread;
    private ThreadPool mThreadPool;
    private ServerRequest mServerRequest;
    private final List<LoginTask> mTasks = new CopyOnWriteArrayList<>();

    public static SdkContext getInstance() {
        return sInstance;
    }

    /**
     * The account server address is the lilith_sdk_server_url setting, or the lilith.sdk.server
     * system property when set.
     */
    void init(Context context) {
        mContext = context.getApplicationContext();
        mWorkerThread = new WorkerThread();
        mThreadPool = new ThreadPool();
        mServerRequest = new ServerRequest(System.getProperty("lilith.sdk.server", mContext.getString(R.string.lilith_sdk_server_url)));
        mStores = new Object[]{new AccountStore(mContext)};
        mManagers = new Object[]{new LoginSession(), new FacebookLoginManager()};
        ((BaseLoginManager) mManagers[1]).onCreate();
    }

    void release() {
        ((BaseLoginManager) mManagers[1]).onDestroy();
        mWorkerThread.mThread.quit();
        mThreadPool.mBackgroundExecutor.shutdown();
        mTasks.clear();
    }

    public Context getContext() {
        return mContext;
    }

    public Object getManager(int index) {
        return mManagers[index];
    }

    public Object getStore(int index) {
        return mStores[index];
    }

    public WorkerThread getWorkerThread() {
        return mWorkerThread;
    }

    public ThreadPool getThreadPool() {
        return mThreadPool;
    }

    public ServerRequest getServerRequest() {
        return mServerRequest;
    }

    /**
     * App, channel, device and SDK version, and the current user's uid and token when logged in.
     */
    public void addCommonParams(Map<String, ? super String> params) {
        params.put("app_id", mContext.getString(R.string.lilith_sdk_app_id));
        params.put("channel_id", AppUtils.getChannelID(mContext));
        params.put("device_id", DeviceUtils.getAndroidId(mContext));
        params.put("sdk_version", String.valueOf(AppUtils.getSDKVersionCode(mContext)));
        LoginSession session = (LoginSession) mManagers[0];
        if (session.token != null) {
            params.put("app_uid", String.valueOf(session.userId));
            params.put("app_token", session.token);
        }
    }

    public void register(LoginTask task) {
        mTasks.add(task);
    }

    public void unregister(LoginTask task) {
        mTasks.remove(task);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (LoginTask task : mTasks) {
            task.onActivityResult(requestCode, resultCode, data);
        }
    }

    void releaseTasks() {
        for (LoginTask task : mTasks) {
            task.release();
        }
    }
}
