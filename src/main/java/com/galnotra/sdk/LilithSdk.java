/*
 * Static entry point for an app. initialize stores the application context once and passes the app
 * and user ids to Sdk, and the other methods forward to Sdk. Methods that call checkInitialized
 * throw IllegalStateException if initialize has not run. The listener, unread-count, message and
 * ticket-id methods skip that check. EventProperties collects key/value pairs in a JSONObject for
 * setProperties, and Message holds a sender and a text.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class LilithSdk
{
  /**
   * Null until initialize runs, and checkInitialized uses it as the initialized flag.
   */
  private static Context context;

  private LilithSdk() {}

  public static Context getContext()
  {
    checkInitialized("getContext");
    return context;
  }

  /**
   * Opens the same home screen as startFaqs.
   */
  @Deprecated
  public static void start(Activity activity)
  {
    checkInitialized("start");
    Sdk.startHome(activity);
  }

  public static String getVersion() {
    return "1.6.3";
  }

  public static void initialize(Application application, String appId, String userId, String username) {
    // Later calls are ignored, so the app id and user from the first call stay in place.
    if (context == null)
    {
      context = application.getApplicationContext();

      Sdk.init(application, appId, userId, username);
    }
  }

  public static void setMessageListener(MessageListener listener) {
    Sdk.addListener(listener);
  }

  public static void setProperties(EventProperties props)
  {
    checkInitialized("setProperties");
    // props must not be null; a null argument throws NullPointerException after the initialization
    // check passes.
    Sdk.setProperties(props.getProperties());
  }

  private static void checkInitialized(String method)
  {
    if (context == null) {
      // For example, checkInitialized("start") throws with the message "start called before
      // initialize".
      throw new IllegalStateException(method.trim() + " called before initialize");
    }
  }

  private static void login(String userId, String username, String token)
  {
    checkInitialized("login");
    Sdk.login(userId, username, token);
  }

  private static void startFaqs(Activity activity)
  {
    checkInitialized("startFAQs");
    Sdk.startHome(activity);
  }

  private static void removeMessageListener(MessageListener listener)
  {
    Sdk.removeListener(listener);
  }

  private static int getUnreadCount()
  {
    return Sdk.getUnreadCount();
  }

  private static void startConversation(Activity activity)
  {
    checkInitialized("startConversation");
    Sdk.openHelp(activity);
  }

  private static List<Message> getMessages() {
    return Sdk.getPreviews();
  }

  private static String getLastTicketId()
  {
    return Sdk.getLastTicketId();
  }

  public static abstract interface MessageListener
  {
    public abstract void onMessageReceived(Message message, int unreadCount);
  }

  public static final class EventProperties
  {
    JSONObject properties = new JSONObject();

    public final void putString(String key, String value)
    {
      // A JSONException is only printed, so a failed put is silently dropped as far as the caller
      // can tell.
      try {
        this.properties.put(key, value);
      }
      catch (JSONException e) {
        e.printStackTrace();
      }
    }

    public final void putInt(String key, int value)
    {
      try {
        this.properties.put(key, value);
      }
      catch (JSONException e) {
        e.printStackTrace();
      }
    }

    public final void putFloat(String key, float value)
    {
      try {
        // JSONObject throws for NaN or infinite values, so such floats are printed as errors and
        // not stored.
        this.properties.put(key, value);
      }
      catch (JSONException e) {
        e.printStackTrace();
      }
    }

    private void remove(String key)
    {
      this.properties.remove(key);
    }

    private long size()
    {
      return this.properties.length();
    }

    private JSONObject getProperties()
    {
      return this.properties;
    }

    private String toJsonString()
    {
      return this.properties.toString();
    }

    @Override
    public final String toString()
    {
      return this.properties.toString();
    }
  }

  public static final class Message {
    public final String text;
    private final String sender;

    private String getSender() {
      return this.sender;

    }
    public Message(String sender, String text)
    {
      // The sender is read only by the private getSender; public callers see only the text.
      this.sender = sender;

      this.text = text;
    }

    public final String getText()
    {
      return this.text;
    }
  }
}
