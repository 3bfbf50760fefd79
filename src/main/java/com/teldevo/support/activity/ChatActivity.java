/*
 * Runs the live support chat screen: a message list, a text box with send button, an image picker
 * and a panel asking whether the problem is solved. onCreate builds the views and the EventStore.
 * onStart binds the chat Service through a connection object that is given this activity, onResume
 * registers for store events, reloads messages and shows the controls for the current status, and
 * onPause unregisters and marks everything read. Each action that talks to the server first checks
 * chatService and shows a network toast when it is null or, for most actions, not connected. Store
 * events are posted to the UI thread before they touch the list.
 */
package com.teldevo.support.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.teldevo.support.R;
import com.teldevo.support.adapter.ChatMessageAdapter;
import com.teldevo.support.dialog.RetryDialog;
import com.teldevo.support.service.Service;
import com.galnotra.sdk.ChatEditorActionListener;
import com.galnotra.sdk.ChatInputWatcher;
import com.galnotra.sdk.ChatServiceConnection;
import com.galnotra.sdk.ChatTouchListener;
import com.galnotra.sdk.AddMessageRunnable;
import com.galnotra.sdk.EventStore;
import com.galnotra.sdk.HistoryItem;
import com.galnotra.sdk.ImageUploadTask;
import com.galnotra.sdk.KeyboardUtils;
import com.galnotra.sdk.MessageLoadTask;
import com.galnotra.sdk.MetricsLogger;
import com.galnotra.sdk.RemoveMessageRunnable;
import com.galnotra.sdk.UpdateMessageRunnable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements View.OnClickListener, EventStore.Listener {

    private ImageView pickPictureButton;
    private View inputContainer;
    private EditText textInput;
    private RecyclerView messageList;
    private ImageView sendButton;
    private ChatMessageAdapter chatAdapter;

    private View closeRequest;

    /**
     * Created with the field, so it exists before onStart binds with it; it holds this activity,
     * which gives it access to the static setters below.
     */
    private ServiceConnection serviceConnection = new ChatServiceConnection(this);
    /**
     * Written only through setServiceBound and read only through isServiceBound.
     */
    private boolean serviceBound = false;

    /**
     * Null until setChatService stores a Service; every server action below checks for null before
     * using it.
     */
    private Service chatService;

    private EventStore eventStore;

    private void initViews() {
        inputContainer = findViewById(R.id.dk__chat_input_container);
        closeRequest = findViewById(R.id.dk__chat_close_request);
        pickPictureButton = (ImageView) findViewById(R.id.dk__chat_pick_picture);
        textInput = (EditText) findViewById(R.id.dk__chat_text_input);
        sendButton = (ImageView) findViewById(R.id.dk__chat_text_send_button);
        messageList = (RecyclerView) findViewById(R.id.dk__chat_recycler_view);

        pickPictureButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        closeRequest.findViewById(R.id.dk__chat_confirm_solved_yes).setOnClickListener(this);
        closeRequest.findViewById(R.id.dk__chat_confirm_solved_no).setOnClickListener(this);

        // Starts disabled, and this class never enables it again, so its later state is left to
        // code that reaches it through getSendButton.
        sendButton.setEnabled(false);
        textInput.addTextChangedListener(new ChatInputWatcher(ChatActivity.this));

        textInput.setOnEditorActionListener(new ChatEditorActionListener(ChatActivity.this));

        messageList.setOnTouchListener(new ChatTouchListener(ChatActivity.this));
        chatAdapter = new ChatMessageAdapter(ChatActivity.this, messageList);
        messageList.setAdapter(chatAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(ChatActivity.this);
        // stackFromEnd fills the list from the bottom, so a short conversation sits next to the
        // input box instead of at the top.
        manager.setStackFromEnd(true);
        messageList.setLayoutManager(manager);

        // onStart, onResume and onPause all use eventStore, so it must be created here in
        // onCreate.
        eventStore = new EventStore(ChatActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk__activity_chat);

        setupToolbar();

        initViews();
    }

    @Override
    protected boolean showChatButton() {
        return false;
    }

    @Override
    protected boolean showSubmitButton() {
        return false;
    }

    /**
     * Deleting needs only a Service instance; resend, image send, text send and confirmSolved also
     * require isChatConnected.
     */
    public void deleteMessage(long eventId) {
        if (chatService == null) {
            showNetworkWarning();
        } else {
            chatService.deleteMessage(eventId);
        }
    }

    public void resendMessage(long eventId) {
        if (chatService == null || !chatService.isChatConnected()) {
            showNetworkWarning();
        } else {
            chatService.resendMessage(eventId);
        }
    }

    /**
     * The upload runs as an async task with the image URI, and starts only if the chat is
     * connected at the moment of the call.
     */
    public void sendImage(Uri imageUri) {
        if (chatService == null || !chatService.isChatConnected()) {
            showNetworkWarning();
        } else {
            new ImageUploadTask(ChatActivity.this, imageUri).execute();
        }
    }

    /**
     * Without READ_EXTERNAL_STORAGE it asks for it with code 102 and returns;
     * onRequestPermissionsResult calls back here once it is granted, and the picker then opens
     * with code 101, which onActivityResult matches.
     */
    private void openImagePicker() {
        if (ContextCompat.checkSelfPermission(ChatActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ChatActivity.this, new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 102);
        } else {
            // Create intent to Open Image applications like Gallery, Google
            // Photos
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

            // Check if there is an app to support the intent
            if (galleryIntent.resolveActivity(getPackageManager()) != null) {
                // Start the image picker intent
                startActivityForResult(galleryIntent, 101);
            }
        }
    }

    private void showNetworkWarning() {
        Toast.makeText(this, R.string.dk__network_unavailable_warning, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the picker's code 101 that carries a data intent is
        // uploaded; a cancel or a null intent is ignored.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri imageUri = data.getData();
                sendImage(imageUri);
            }
        }
    }

    public static void startChatActivity(Activity activity) {
        Intent intent = new Intent(activity, ChatActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a ChatActivity already in the task and closes the
        // activities above it, instead of stacking a second chat screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // One listener serves several views, which are told apart by view id.
        int id = v.getId();
        if (id == R.id.dk__chat_pick_picture) {
            openImagePicker();

            // Besides opening the picker, this tap hides the keyboard and takes focus off the text
            // box.
            KeyboardUtils.hideKeyboard(ChatActivity.this);
            textInput.clearFocus();
        } else if (id == R.id.dk__chat_text_send_button) {
            // The send button goes through sendMessage, which sends the typed text.
            sendMessage();
        } else if (id == R.id.dk__icon_send_failed) {
            // A retry dialog is offered only while the status is "ongoing" or "waiting_for_user";
            // in any other status a tap on the failed icon does nothing.
            String currentStatus = eventStore.getCurrentStatus();
            if ("ongoing".equals(currentStatus)
                    || "waiting_for_user".equals(currentStatus)) {
                // The icon's tag must hold the event id as a Long; a tag of another type throws
                // ClassCastException here.
                Long eventId = (Long) v.getTag();
                RetryDialog dialogFragment =
                        RetryDialog.newInstance(eventId);
                dialogFragment.show(getSupportFragmentManager(), "RetryAlertFragment");
            }
        } else if (id == R.id.dk__chat_confirm_solved_yes) {
            try {
                MetricsLogger.getInstance().logEvent(
                        new JSONObject().put("name", "user.clicked.is_solved").put("clicked",
                                "yes"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            confirmSolved(true);
        } else if (id == R.id.dk__chat_confirm_solved_no) {
            try {
                MetricsLogger.getInstance().logEvent(
                        new JSONObject().put("name", "user.clicked.is_solved").put("clicked",
                                "no"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            confirmSolved(false);
            // After a "no" answer, focus returns to the text box so the user can go on typing.
            textInput.requestFocus();
        } else if (id == R.id.dk__chat_start_new_chat) {
            try {
                MetricsLogger.getInstance().logEvent(
                        new JSONObject().put("name",
                                "user.clicded.start_new_chat_after_ticket_close"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Opens the ticket form from the chat screen.
            TicketActivity.startTicket(ChatActivity.this);
        }
    }

    public void sendMessage() {
        if (chatService != null && chatService.isChatConnected()) {
            // The text is trimmed and the box cleared before sending; when not connected, the
            // typed text stays in the box and only the warning appears.
            String content = textInput.getText().toString().trim();
            textInput.setText("");
            chatService.sendChatMessage(content);
        } else {
            showNetworkWarning();
        }
    }

    @Override
    public void onEventsCleared() {
        // not listened
    }

    @Override
    public void onEventAdded(@NonNull final HistoryItem item) {
        // Each store callback wraps the item in a runnable that holds this activity and posts it
        // to the UI thread with runOnUiThread.
        runOnUiThread(new AddMessageRunnable(ChatActivity.this, item));
    }

    @Override
    public void onEventDeleted(final @NonNull HistoryItem item) {
        runOnUiThread(new RemoveMessageRunnable(ChatActivity.this, item));
    }

    @Override
    public void onEventUpdated(final @NonNull HistoryItem item) {
        runOnUiThread(new UpdateMessageRunnable(ChatActivity.this, item));
    }

    @Override
    protected void onPause() {
        // Pairs with onResume: the listener is removed here, and everything in the store is marked
        // read as the screen leaves the foreground.
        EventStore.removeListener(ChatActivity.this);
        eventStore.markAllRead();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 102 from openImagePicker is handled; an empty result array counts as a denial,
        // and a grant calls openImagePicker again, which now passes its permission check.
        if (102 == requestCode) {
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(ChatActivity.this, R.string.dk__failed_to_open_album,
                        Toast.LENGTH_SHORT).show();
            } else {
                openImagePicker();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and removing in onPause limits store callbacks to the foreground
        // period; the load task and applyStatus then bring the list and controls up to date.
        EventStore.addListener(ChatActivity.this);
        new MessageLoadTask(this).execute();
        applyStatus(eventStore.getCurrentStatus());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the Service if it is not running; binding here pairs with the
        // unbind in onStop once per visible period.
        bindService(new Intent(ChatActivity.this, Service.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
        // Marked read on start as well as on pause.
        eventStore.markAllRead();

        try {
            MetricsLogger.getInstance().logEvent(new JSONObject().put("name", "user.viewed.chat"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        unbindService(serviceConnection);
        super.onStop();
    }

    /**
     * true calls markConfirmed and false calls markWaitingForUser; both need a live connection.
     */
    public void confirmSolved(boolean solved) {
        if (chatService == null || !chatService.isChatConnected()) {
            showNetworkWarning();
        } else {
            if (solved) {
                chatService.markConfirmed();
            } else {
                chatService.markWaitingForUser();
            }
        }
    }

    /**
     * "closed" hides the input and shows the solved question, "confirmed" hides both and the
     * keyboard, and any other status, such as "ongoing", shows the input and hides the question.
     */
    private void applyStatus(String status) {
        switch (status) {
            case "closed":
                inputContainer.setVisibility(View.GONE);
                closeRequest.setVisibility(View.VISIBLE);
                break;
            case "confirmed":
                inputContainer.setVisibility(View.GONE);
                closeRequest.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(ChatActivity.this);
                break;
            default:
                inputContainer.setVisibility(View.VISIBLE);
                closeRequest.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * These static methods give code outside the class read and write access to private fields of
     * a given instance; getChatService returns null until setChatService has run.
     */
    public static Service getChatService(ChatActivity chatActivity) {
        return chatActivity.chatService;
    }

    /**
     * Stores the Service on the given activity and returns the same value.
     */
    public static Service setChatService(ChatActivity chatActivity, Service chatService) {
        chatActivity.chatService = chatService;
        return chatService;
    }

    /**
     * Static bridge to the private applyStatus, so code outside the class can refresh the controls
     * for a status.
     */
    public static void applyStatus(ChatActivity chatActivity, String currentStatus) {
        chatActivity.applyStatus(currentStatus);
    }

    /**
     * Stores the flag on the given activity and returns it.
     */
    public static boolean setServiceBound(ChatActivity chatActivity, boolean serviceBounded) {
        chatActivity.serviceBound = serviceBounded;
        return serviceBounded;
    }

    public static boolean isServiceBound(ChatActivity chatActivity) {
        return chatActivity.serviceBound;
    }

    public static EventStore getEventStore(ChatActivity chatActivity) {
        return chatActivity.eventStore;
    }

    public static EditText getTextInput(ChatActivity chatActivity) {
        return chatActivity.textInput;
    }

    public static ChatMessageAdapter getChatAdapter(ChatActivity chatActivity) {
        return chatActivity.chatAdapter;
    }

    public static ImageView getSendButton(ChatActivity chatActivity) {
        return chatActivity.sendButton;
    }
}
