package com.solmeNix;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Delivers string events to one callback on the thread whose Looper built this object.
 */
public class obbEventSource{
	protected obbEventSourceCB mCB;
	protected boolean mCancel = false;
	
	public interface obbEventSourceCB {
		void onEvent(obbEventSource src, String event);    //回调函数
	}
	
	final int MSG_FIRE_EVENT = 1;
	public int mEventTimeout = 5 * 1000; 
	
	protected static String TAG = "obb/EventSource";
	/**
	 * The no-arg Handler binds to the constructing thread's Looper, so onEvent runs there and not
	 * on the worker thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case MSG_FIRE_EVENT:
				String event = msg.getData().getString("msg");													//获取Msg信息
				if (mCB != null) {
					mCB.onEvent(obbEventSource.this, event);
				}
				break;
			}
		}				
	};

	public void setCB(obbEventSourceCB cb) {
		mCB = cb;
	}
	
	/**
	 * Drops the event after cancel or when there is no callback.
	 */
	protected void fireEvent(String event) {
		if (!mCancel && mCB != null) {
			Message msg = new Message();																	//向线程发送消息
			msg.what = MSG_FIRE_EVENT;
			
			Bundle b = new Bundle();
			b.putString("msg", event);
			
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
	
	protected void dumpMessage(String msg) {
		String info = String.format("event=EVT_DumpMessage\r\nmsg=%s\r\n", msg);
		fireEvent(info);
	}
	
	public void cancel() {
		// Sent before mCancel is set, because fireEvent drops everything after that.
		fireEvent("event=EVT_Cancel\r\n");
		mCancel = true;
	}
}
