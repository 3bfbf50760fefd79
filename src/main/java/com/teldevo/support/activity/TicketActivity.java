/*
 * Form for sending a support ticket, with problem text, name, email and a grid of image
 * attachments. onStart fills empty name and email fields from AppCache and syncs the submit menu
 * button, which is enabled only when both problem and name are non-blank. The text watchers, built
 * with this activity, can rerun that check through the static updateSubmitButton. Submitting hands
 * the trimmed name, email and problem to TicketSubmitTask, and image and storage permission
 * results for codes 101 and 102 go to the attachment adapter.
 */
package com.teldevo.support.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Toast;

import com.teldevo.support.R;
import com.teldevo.support.adapter.TicketImageAdapter;
import com.galnotra.sdk.AppCache;
import com.galnotra.sdk.MetricsLogger;
import com.galnotra.sdk.SearchKeyListener;
import com.galnotra.sdk.TicketNameWatcher;
import com.galnotra.sdk.TicketProblemWatcher;
import com.galnotra.sdk.TicketSubmitTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketActivity extends BaseActivity {

    private EditText problemInput;
    private EditText nameInput;
    private EditText emailInput;

    private RecyclerView attachmentList;
    private TicketImageAdapter attachmentAdapter;

    private String userName;
    private String userEmail;

    private void initViews() {
        problemInput = (EditText) findViewById(R.id.dk__ticket_problem_input);
        emailInput = (EditText) findViewById(R.id.dk__ticket_email_input);
        nameInput = (EditText) findViewById(R.id.dk__ticket_name_input);
        attachmentList = (RecyclerView) findViewById(R.id.dk__ticket_recycler_view);

        // The same key listener type is attached to each of the three fields.
        problemInput.setOnKeyListener(new SearchKeyListener(TicketActivity.this));
        emailInput.setOnKeyListener(new SearchKeyListener(TicketActivity.this));
        nameInput.setOnKeyListener(new SearchKeyListener(TicketActivity.this));

        // Only problem and name get watchers, matching the two fields the submit check reads;
        // email is not required to submit.
        problemInput.addTextChangedListener(new TicketProblemWatcher(TicketActivity.this));
        nameInput.addTextChangedListener(new TicketNameWatcher(TicketActivity.this));

        attachmentAdapter = new TicketImageAdapter(TicketActivity.this);
        attachmentList.setAdapter(attachmentAdapter);
        // Attachments are laid out three per row.
        attachmentList.setLayoutManager(new GridLayoutManager(TicketActivity.this, 3));
    }

    @Override
    protected boolean showChatButton() {
        return false;
    }

    @Override
    protected boolean showSubmitButton() {
        return true;
    }

    /**
     * The menu is made after onStart, so the submit button is brought in line with the fields here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        updateSubmitButton();
        return true;
    }

    @Override
    protected void onSubmitTicketClicked() {
        // The task receives its arguments in the order name, email, problem.
        new TicketSubmitTask(TicketActivity.this).execute(
                nameInput.getText().toString().trim(),
                emailInput.getText().toString().trim(),
                problemInput.getText().toString().trim());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk__activity_ticket);

        setupToolbar();

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        AppCache appCache = AppCache.getInstance();
        userName = appCache.getString("name");
        // A field is prefilled only when it is empty and the cached value is not, so text already
        // in the field is never overwritten; the cached value is kept in userName either way.
        if (TextUtils.isEmpty(nameInput.getText().toString()) && !TextUtils.isEmpty(userName)) {
            nameInput.setText(userName);
        }
        userEmail = appCache.getString("email");
        if (TextUtils.isEmpty(emailInput.getText().toString()) && !TextUtils.isEmpty(userEmail)) {
            emailInput.setText(userEmail);
        }

        try {
            MetricsLogger.getInstance()
                    .logEvent(new JSONObject().put("name", "user.viewed.ticket_form"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Runs after the prefill, so a cached name counts toward enabling submit.
        updateSubmitButton();
    }

    public static void startTicket(Activity activity) {
        Intent intent = new Intent(activity, TicketActivity.class);
        activity.startActivity(intent);
    }

    public static void updateSubmitButton(TicketActivity ticketActivity) {
        ticketActivity.updateSubmitButton();
    }

    private void updateSubmitButton() {
        // The inherited menu item and icon are null until the options menu exists, so calls before
        // then return early; onCreateOptionsMenu calls this again once they are set.
        if (submitMenuItem == null || submitIcon == null) {
            return;
        }
        // Submitting is enabled only when both the problem and the name are filled in.

        String problem = problemInput.getText().toString().trim();
        String name = nameInput.getText().toString().trim();
        // Example: problem "  " and name "a" trim to "" and "a", so the problem is empty and the
        // button is disabled; both fields need non-space text to enable it.
        if (!TextUtils.isEmpty(problem) && !TextUtils.isEmpty(name)) {
            submitIcon.setImageResource(R.drawable.dk__btn_commit_enabled);
            submitMenuItem.getActionView().setEnabled(true);
        } else {
            submitIcon.setImageResource(R.drawable.dk__btn_commit_disabled);
            submitMenuItem.getActionView().setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful code 101 result with a data intent adds its URI to the attachment grid; a
        // cancel is ignored.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri imageUri = data.getData();
                attachmentAdapter.addImage(imageUri);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (102 == requestCode) {
            // A null or empty result array counts as a denial; a grant lets the adapter start
            // picking an image.
            if (grantResults == null || grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(TicketActivity.this, R.string.dk__failed_to_open_album,
                        Toast.LENGTH_SHORT).show();
            } else {
                attachmentAdapter.pickImage();
            }
        }
    }

    /**
     * Returns the values read from AppCache on the last onStart, which may be null, not the
     * current text of the fields.
     */
    public static String getUserName(TicketActivity ticketActivity) {
        return ticketActivity.userName;
    }

    public static String getUserEmail(TicketActivity ticketActivity) {
        return ticketActivity.userEmail;
    }

    public static TicketImageAdapter getAttachmentAdapter(TicketActivity ticketActivity) {
        return ticketActivity.attachmentAdapter;
    }

}
