package com.teldevo.support.activity;

import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.teldevo.support.R;
import com.galnotra.sdk.AppCache;
import com.galnotra.sdk.ChatMessageListener;
import com.galnotra.sdk.ChatMenuClickListener;
import com.galnotra.sdk.Sdk;
import com.galnotra.sdk.SubmitMenuClickListener;

/**
 * Base of the support screens: the framework Toolbar as action bar with up navigation, and the
 * menu's chat item (with the unread badge) and submit item, each shown as the screen asks.
 */
public abstract class BaseActivity extends FragmentActivity {

    public MenuItem chatMenuItem;
    public MenuItem submitMenuItem;
    protected ImageView submitIcon;
    private TextView unreadBadge;
    private final ChatMessageListener messageListener = new ChatMessageListener(this);

    protected abstract boolean showChatButton();

    protected abstract boolean showSubmitButton();

    protected void onSubmitTicketClicked() {
    }

    protected void setupToolbar() {
        setActionBar((Toolbar) findViewById(R.id.dk__toolbar));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dk__menu, menu);
        chatMenuItem = menu.findItem(R.id.dk__menu_chat).setVisible(showChatButton());
        submitMenuItem = menu.findItem(R.id.dk__menu_submit).setVisible(showSubmitButton());
        chatMenuItem.getActionView().setOnClickListener(new ChatMenuClickListener(this, menu));
        submitMenuItem.getActionView().setOnClickListener(new SubmitMenuClickListener(this, menu));
        unreadBadge = (TextView) chatMenuItem.getActionView().findViewById(R.id.dk__menu_unread);
        submitIcon = (ImageView) submitMenuItem.getActionView();
        updateUnreadBadge();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.dk__menu_chat) {
            openChatOrTickets();
        } else if (item.getItemId() == R.id.dk__menu_submit) {
            onSubmitTicketClicked();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void updateUnreadBadge() {
        if (unreadBadge != null) {
            int count = Sdk.getUnreadCount();
            unreadBadge.setText(String.valueOf(count));
            unreadBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The chat opens while a ticket is ongoing; otherwise the ticket form opens to start one.
     */
    protected void openChatOrTickets() {
        if (AppCache.getBoolean("has_ongoing_ticket")) {
            ChatActivity.startChatActivity(this);
        } else {
            TicketActivity.startTicket(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sdk.addListener(messageListener);
        updateUnreadBadge();
    }

    @Override
    protected void onPause() {
        Sdk.removeListener(messageListener);
        super.onPause();
    }
}
