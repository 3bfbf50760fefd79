/*
 * Renders a chat history of HistoryItems in a RecyclerView, picking a row layout from each item's
 * type, sender and status summary. getItemViewType maps every item to a code from 0 to 8, and
 * createHolder turns that code into a layout and holder. bindHolder passes each item along with
 * whether it is the final row. The list is changed through setMessages, addMessage, updateMessage
 * and removeMessage, and each of these notifies the RecyclerView. Items are matched by id, and the
 * view scrolls to the end after an add or a full replace.
 */
package com.teldevo.support.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldevo.support.R;
import com.teldevo.support.activity.ChatActivity;
import com.teldevo.support.ui.holder.ChatViewHolder;
import com.teldevo.support.ui.holder.EmptyRowHolder;
import com.teldevo.support.ui.holder.ReceivedImageHolder;
import com.teldevo.support.ui.holder.ReceivedTextHolder;
import com.teldevo.support.ui.holder.SentImageHolder;
import com.teldevo.support.ui.holder.SentTextHolder;
import com.teldevo.support.ui.holder.StartChatHolder;
import com.galnotra.sdk.HistoryItem;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter {
    /**
     * setMessages swaps in the caller's list object itself, so later changes made here act on that
     * same list.
     */
    private List<HistoryItem> messages = new ArrayList<HistoryItem>();
    private ChatActivity activity;
    private LayoutInflater inflater;
    /**
     * Kept so that adding or replacing messages can scroll to the newest row.
     */
    RecyclerView recyclerView;

    public ChatMessageAdapter(ChatActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.recyclerView = recyclerView;
    }

    private HistoryItem getMessage(int position) {
        return messages.get(position);
    }

    /**
     * Linear scan that compares ids with == and returns the first match. Null entries are skipped,
     * and a NullPointerException, such as one from a null item, yields -1.
     */
    private int indexOf(HistoryItem item) {
        int index = -1;
        for(int i = 0; i < messages.size(); i++)
            try {
                if (messages.get(i) != null && item.getId() == messages.get(i).getId()) {
                    index = i;
                    break;
                }
            } catch (NullPointerException e) {
                return -1;
            }

        if (index >= messages.size()) index = -1;

        return index;
    }

    /**
     * Maps view-type codes to layouts: 0 and 1 are sent and received text, 2 and 3 are sent and
     * received images, 4 is the waiting-for-user status row, 5 is the start-new-chat row, and 7 is
     * the ticket-created row. Type 8 is a bare empty view, type 6 is a hidden view, and any other
     * code returns null, which bindHolder skips.
     */
    public ChatViewHolder createHolder(ViewGroup parent, int viewType) {
        View layout;
        ChatViewHolder holder = null;
        switch(viewType) {
            case 0:
                layout = inflater.inflate(R.layout.dk__chat_row_text_sent, parent, false);
                holder = new SentTextHolder(this.activity, layout);
                break;
            case 1:
                layout = inflater.inflate(R.layout.dk__chat_row_text_received, parent, false);
                holder = new ReceivedTextHolder(this.activity, layout);
                break;
            case 2:
                layout = inflater.inflate(R.layout.dk__chat_row_image_sent, parent, false);
                holder = new SentImageHolder(this.activity, layout);
                break;
            case 3:
                layout = inflater.inflate(R.layout.dk__chat_row_image_received, parent, false);
                holder = new ReceivedImageHolder(this.activity, layout);
                break;
            case 4:
                layout = inflater.inflate(R.layout.dk__chat_row_close_rejected, parent, false);
                holder = new ChatViewHolder(this.activity, layout);
                break;
            case 5:
                layout = inflater.inflate(R.layout.dk__chat_row_start_new_chat, parent, false);
                // The start-new-chat button reports its clicks to the ChatActivity, which acts as
                // the click listener.
                layout.findViewById(R.id.dk__chat_start_new_chat).setOnClickListener(this.activity);
                holder = new StartChatHolder(this.activity, layout);
                break;
            case 7:
                layout = inflater.inflate(R.layout.dk__chat_row_ticket_create_message, parent, false);
                holder = new SentTextHolder(this.activity, layout);
                break;
            case 8:
                layout = new View(this.activity);
                holder = new EmptyRowHolder(this.activity, layout);
                break;
            case 6:
                layout = new View(this.activity);
                layout.setVisibility(View.GONE);
                holder = new ChatViewHolder(this.activity, layout);
                break;
            default:
                holder = null;
                break;
        }

        return holder;
    }

    public void bindHolder(ChatViewHolder holder, int position) {
        if (holder != null) {
            HistoryItem message = getMessage(position);
            // The second argument is true only for the final row; e.g. with 5 messages, only
            // position 4 gets true.
            holder.bind(message, position == getItemCount() - 1);
        }
    }

    public void addMessage(HistoryItem message) {
        // The current last message, if any, is read first.
        HistoryItem latest = messages.isEmpty() ? null : messages.get(messages.size() - 1);

        // A trailing "closed" status row is replaced by the new message
        if (latest != null && latest.getType().equals("change_status") && latest.getSummary().equals("closed")) {
            // The row count does not change here: e.g. with 5 rows ending in a closed status, the
            // list still has 5 rows and slot 4 is refreshed rather than inserted, with an instant
            // jump to the end.
            messages.remove(latest);
            messages.add(message);
            notifyItemChanged(messages.size() - 1);
            recyclerView.scrollToPosition(getItemCount() - 1);
        } else {
            // The new message becomes the last row, so its index is the new count minus one, and
            // the view scrolls there smoothly.
            messages.add(message);
            notifyItemInserted(getItemCount() - 1);
            recyclerView.smoothScrollToPosition(getItemCount() - 1);
        }
    }

    public void setMessages(List<HistoryItem> messages) {
        this.messages = messages;
        // A full refresh is used because the whole list may differ; the view then jumps to the
        // last row.
        notifyDataSetChanged();
        recyclerView.scrollToPosition(getItemCount() - 1);
    }

    /**
     * Replaces the item in place so its position stays the same; if no item has its id, nothing
     * changes.
     */
    public void updateMessage(HistoryItem item) {
        int index = indexOf(item);
        if (index != -1) {
            messages.remove(index);
            messages.add(index, item);
            notifyItemChanged(index);
        }
    }

    public void removeMessage(HistoryItem item) {
        int index = indexOf(item);
        if (index != -1) {
            messages.remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public int getItemCount() {
        // Treats a null list, which setMessages can store, as empty.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or a null item maps to 6, the hidden row.
        if (messages != null)
            if (getMessage(position) != null) {
                switch (getMessage(position).getType()) {
                    case "message":
                        return getMessage(position).getSender() == HistoryItem.Origin.REMOTE ?
                                1
                                :
                                0;
                    case "attachment":
                        return getMessage(position).getSender() == HistoryItem.Origin.REMOTE ?
                                3
                                :
                                2;

                    case "ticket_create":
                        return 7;
                    // Status rows with a summary other than waiting_for_user, confirmed or closed
                    // return nothing here and fall through to the default, giving the hidden row;
                    // e.g. a summary of "open" yields 6.
                    case "change_status":
                        if (getMessage(position).getSummary().equals("waiting_for_user")) {
                            return 4;
                        }
                        else if (getMessage(position).getSummary().equals("confirmed")) {
                            return 5;
                        } else if (getMessage(position).getSummary().equals("closed")) {
                            return 8;
                        }
                    default: return 6;
                }
            } else {
                return 6;
            }
        else {
            return 6;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every non-null holder from createHolder is a ChatViewHolder, so this cast holds.
        bindHolder((ChatViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
