/*
 * Persists support ticket events in the events table of SupportDatabase and tells registered
 * listeners about inserts, updates, deletions and bulk read-marking. A static read-write lock and
 * a static listener list are shared by every EventStore instance, so writers in any instance
 * exclude each other and every listener receives notifications from all instances. Each event
 * carries an integer status: saved events take the caller's status, imported ones get 2,
 * markAllRead turns 1 and 2 into 3, and failed or stale status-0 rows become 4. Callbacks run on
 * the thread that made the change.
 */
package com.galnotra.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores support events and notifies listeners of changes.
 */
public final class EventStore {
    private final SupportDatabase database;
    /**
     * Copy-on-write, so adding or removing a listener during a notification loop neither throws
     * nor alters the loop in progress.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    /**
     * Static rather than per instance, because all instances write to the same singleton database.
     */
    private static final ReadWriteLock lock = new ReentrantReadWriteLock();


    /**
     * Columns read for every HistoryItem; markFailed looks up status by name.
     */
    private static final String[] EVENT_COLUMNS = {
            "_id", "type", "timestamp", "json", "status"
    };

    public EventStore(final Context context) {
        this.database = SupportDatabase.getInstance(context);
    }

    private static void insertIfMissing(final SQLiteDatabase db, final JSONObject event) throws JSONException {
        final Cursor itemCursor = db.query("events", new String[]{"_id", "status"}, "ticket_id = ? AND timestamp = ?",
                new String[]{event.getString("ticket_id"), event.getString("timestamp")}, null, null, null);
        try {
            if (!itemCursor.moveToFirst()) { // item does not exist
                final ContentValues cv = new ContentValues();
                cv.put("ticket_id", event.getString("ticket_id"));
                cv.put("timestamp", event.getString("timestamp"));
                cv.put("type", event.getString("type"));
                cv.put("status", 2);
                cv.put("json", event.toString());
                db.insert("events", null, cv);
            }
        } finally {
            itemCursor.close();
        }
    }

    /**
     * For any status other than 1, inserts a new row and returns its row id. Status 1 instead
     * overwrites the row whose id is the message's reply_to and returns reply_to; for example
     * status 1 with reply_to 42 updates row 42, returns 42 and fires onEventUpdated. Returns -1 if
     * the insert fails or a JSON field it reads is missing.
     */
    public long saveEvent(final JSONObject message, final int status) {
        final SQLiteDatabase db = database.getWritableDatabase();
        final ContentValues cv = new ContentValues();

        boolean updating = false;
        long result = -1;
        Lock wLock = lock.writeLock();
        wLock.lock();
        try {
            cv.put("ticket_id", message.getString("ticket_id"));
            cv.put("timestamp", message.getString("timestamp"));
            cv.put("type", message.getString("type"));
            cv.put("json", message.toString());
            cv.put("status", status);

            switch (status) {
                case 1:
                    if (!message.has("reply_to")) {
                        // The exception still passes through the finally block, which unlocks;
                        // result is still -1, so no listener is notified.
                        throw new IllegalStateException("set STATUS_SENT with no reply_to provided");
                    } else {
                        result = message.getLong("reply_to");
                        db.update("events", cv, "_id = " + message.getInt("reply_to"), null);
                        updating = true;
                    }
                    break;
                case 0:
                    result = db.insert("events", null, cv);
                    break;
                default:
                    result = db.insert("events", null, cv);
                    break;
            }
        } catch (final JSONException x) {
            x.printStackTrace();
        } finally {
            wLock.unlock();
            if (result != -1) {
                if (updating) {
                    notifyUpdated(result, status, message);
                } else {
                    notifyInserted(result, status, message);
                }
            }
        }
        return result;
    }

    /**
     * Removes the event with the given row id and returns it.
     *
     * @param id The row id of the item.
     * @return The consumed HistoryItem, or null if there is none.
     */
    public HistoryItem consume(final long id) {
        HistoryItem item = null;
        final SQLiteDatabase db = database.getWritableDatabase();
        Lock wLock = lock.writeLock();
        wLock.lock();
        // The row is read and deleted under the write lock, so no other writer can change it
        // between the query and the delete; onEventDeleted is called while the lock is still held.
        final Cursor itemCursor = db.query("events", EVENT_COLUMNS, "_id = " + id, null, null, null, null);
        try {
            if (itemCursor.moveToFirst()) {
                item = HistoryItemFactory.fromCursor(itemCursor);
                db.delete("events", "_id = " + id, null);
                notifyDeleted(item);

            }
        } finally {
            itemCursor.close();
            wLock.unlock();
        }
        return item;
    }

    /**
     * Return the ticket Id of the last stored event.
     *
     * @return The ticket Id, or null if there are no events.
     */
    public String getLastTicketId() {
        final SQLiteDatabase db = database.getReadableDatabase();
        String result = null;
        Lock rLock = lock.readLock();
        rLock.lock();
        // The highest _id is the most recently inserted row, which is not necessarily the newest
        // by timestamp.
        final Cursor itemCursor = db.query("events", new String[]{"ticket_id"}, null, null, null, null, "_id" + " DESC", "1");
        try {
            if (itemCursor.moveToFirst()) {
                result = itemCursor.getString(0);
            }
        } finally {
            itemCursor.close();
            rLock.unlock();
        }

        return result;
    }

    /**
     * Inserts each entry of the "events" array with status 2 unless a row with the same ticket_id
     * and timestamp already exists, so importing the same payload twice adds nothing; no listener
     * is notified.
     */
    public void importEvents(final JSONObject eventsJson) {
        final SQLiteDatabase db = database.getWritableDatabase();
        Lock wLock = lock.writeLock();
        wLock.lock();
        try {
            // insert all events in a single transaction
            db.beginTransaction();
            final JSONArray events = eventsJson.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                final JSONObject event = events.getJSONObject(i);
                final Cursor itemCursor = db.query("events", new String[]{"_id", "status"}, "ticket_id = ? AND timestamp = ?",
                        new String[]{event.getString("ticket_id"), event.getString("timestamp")}, null, null, null);
                try {
                    if (!itemCursor.moveToFirst()) { // item does not exist
                        final ContentValues cv = new ContentValues();
                        cv.put("ticket_id", event.getString("ticket_id"));
                        cv.put("timestamp", event.getString("timestamp"));
                        cv.put("type", event.getString("type"));
                        cv.put("status", 2);
                        cv.put("json", event.toString());
                        db.insert("events", null, cv);
                    } // item exists
                } finally {
                    itemCursor.close();
                }
            }
            // Reached only if every entry parsed; a JSONException skips it, so endTransaction
            // rolls back every row inserted in this call.
            db.setTransactionSuccessful();
        } catch (final JSONException x) {
            x.printStackTrace();
        } finally {
            db.endTransaction();
            wLock.unlock();
        }
    }

    /**
     * Keeps only the events of the given tickets; null or empty input deletes every event.
     */
    public void deleteByTicketIds(final String[] ticketIds) {
        if (ticketIds == null || ticketIds.length == 0) {
            // Perform a full reset
            deleteAll();
            return;
        }
        final SQLiteDatabase db = database.getWritableDatabase();

        // Builds one placeholder per id for the NOT IN list; three ids give "?,?,?", which is
        // 3*2-1 = 5 characters.
        StringBuilder placeholders = new StringBuilder(ticketIds.length * 2 - 1);
        placeholders.append("?");
        for (int i = 1; i < ticketIds.length; i++) {
            placeholders.append(",?");
        }
        Lock wLock = lock.writeLock();
        wLock.lock();
        // Deletes every row whose ticket_id is not among the given ids, without telling listeners.
        db.delete("events", "ticket_id NOT IN (" + placeholders.toString() + ")", ticketIds);
        wLock.unlock();
    }

    public void markAllRead() {
        final ContentValues cv = new ContentValues();
        cv.put("status", 3);
        final SQLiteDatabase db = database.getWritableDatabase();
        Lock wLock = lock.writeLock();
        wLock.lock();
        // Rows in status 2 or 1 become 3 and all other statuses stay as they are; listeners get a
        // single onEventsCleared call instead of per-row updates.
        db.update("events", cv,
                "status IN (2, 1)", null);
        wLock.unlock();

        notifyCleared();
    }

    /**
     * Moves a row from status 0 to 4 and reports it as updated; a row in any other status, or a
     * missing id, is left alone without notification.
     */
    public void markFailed(final long eventId) {
        final SQLiteDatabase db = database.getWritableDatabase();
        Lock wLock = lock.writeLock();
        wLock.lock();
        final Cursor cursor = db.query("events", EVENT_COLUMNS,
                "_id = " + eventId, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                final int status = cursor.getInt(cursor.getColumnIndex("status"));
                if (status == 0) {
                    final ContentValues cv = new ContentValues();
                    cv.put("status", 4);
                    db.update("events", cv, "_id = " + eventId, null);

                    // The cursor still holds the row as it was before the update, so
                    // notifyStatusChanged overwrites the item's status with 4 before listeners see
                    // it.
                    notifyStatusChanged(4, cursor);
                }
            }
        } finally {
            cursor.close();
            wLock.unlock();
        }
    }

    /**
     * Drops change_status events still at status 0 and moves message events at status 0 to 4;
     * listeners are not notified.
     */
    public void purgeStaleEvents() {
        final SQLiteDatabase db = database.getWritableDatabase();
        Lock wLock = lock.writeLock();
        wLock.lock();
        try {
            db.delete("events", "type = ? AND status = ?", new String[]{
                    "change_status", "0"
            });
            final ContentValues cv = new ContentValues();
            cv.put("status", 4);
            db.update("events", cv, "type = ? AND status = ?", new String[]{
                    "message", "0"
            });
        } finally {
            wLock.unlock();
        }
    }

    public List<HistoryItem> listAll() {
        final SQLiteDatabase db = database.getReadableDatabase();
        Lock rLock = lock.readLock();
        rLock.lock();

        // timestamp is a TEXT column, so this ordering is lexical and matches time order only when
        // all stored strings share one format.
        final Cursor itemsCursor = db.query("events", EVENT_COLUMNS, null, null, null, null, "timestamp ASC");
        final List<HistoryItem> items = new ArrayList<HistoryItem>();
        while (itemsCursor.moveToNext()) {
            // Rows that HistoryItemFactory maps to null are skipped.
            final HistoryItem item = HistoryItemFactory.fromCursor(itemsCursor);
            // filter closed status in history list unless last status update event
            if (item != null && (itemsCursor.isLast() || !item.getType().equals("change_status") || !item.getSummary().equals("closed"))) {
                items.add(item);
            }
        }
        itemsCursor.close();
        rLock.unlock();
        return items;
    }

    /**
     * Returns status-2 events that are conversational and not from the local sender, oldest first
     * by timestamp text; rows the factory maps to null are skipped.
     */
    public List<HistoryItem> listPending() {
        final SQLiteDatabase db = database.getReadableDatabase();
        Lock rLock = lock.readLock();
        rLock.lock();

        final Cursor itemsCursor = db.query("events", EVENT_COLUMNS, "status = 2", null, null, null, "timestamp ASC");
        final List<HistoryItem> items = new ArrayList<HistoryItem>();
        while (itemsCursor.moveToNext()) {
            final HistoryItem item = HistoryItemFactory.fromCursor(itemsCursor);
            if (item != null && item.getSender() != HistoryItem.Origin.LOCAL && item.isConversational()) {
                items.add(item);
            }
        }

        itemsCursor.close();
        rLock.unlock();
        return items;
    }

    /**
     * Looks only at the single newest row by timestamp: if it is a StatusMessage, its summary is
     * returned; otherwise, and for an empty table, the result is "ongoing".
     */
    public String getCurrentStatus() {
        final SQLiteDatabase db = database.getReadableDatabase();
        Lock rLock = lock.readLock();
        rLock.lock();

        final Cursor itemsCursor = db.query("events", EVENT_COLUMNS, null, null, null, null, "timestamp DESC", "1");
        try {
            if (itemsCursor.moveToFirst()) {
                final HistoryItem item = HistoryItemFactory.fromCursor(itemsCursor);
                if (item != null && item instanceof StatusMessage) {
                    return item.getSummary();
                }
            }
        } finally {
            itemsCursor.close();
            rLock.unlock();
        }
        return "ongoing";
    }

    /**
     * Removes every row without notifying listeners; deleteByTicketIds relies on it for null or
     * empty input.
     */
    public void deleteAll() {
        final SQLiteDatabase db = database.getWritableDatabase();
        Lock wLock = lock.writeLock();
        wLock.lock();
        db.delete("events", null, null);
        wLock.unlock();
    }

    // EventStore changes listeners

    /**
     * EventStore listener interface.
     */
    public interface Listener {
        void onEventAdded(HistoryItem item);

        void onEventUpdated(HistoryItem item);

        void onEventDeleted(HistoryItem item);

        void onEventsCleared();
    }


    private static void notifyStatusChanged(final int status, final Cursor cursor) {
        final HistoryItem item = HistoryItemFactory.fromCursor(cursor);
        if (item != null) {
            item.setStatus(4);
            for (Listener listener : listeners) {
                listener.onEventUpdated(item);
            }
        }
    }

    /**
     * Builds the HistoryItem from the saved payload and id instead of rereading the row; a payload
     * the factory maps to null yields no callback, and a JSONException is printed and swallowed.
     */
    private static void notifyInserted(final long id, final int status, final JSONObject payload) {
        try {
            final HistoryItem item = HistoryItemFactory.create(id, status, payload);
            if (item != null) {
                for (Listener listener : listeners) {
                    listener.onEventAdded(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private static void notifyUpdated(final long id, final int status, final JSONObject payload) {
        try {
            final HistoryItem item = HistoryItemFactory.create(id, status, payload);
            if (item != null) {
                for (Listener listener : listeners) {
                    listener.onEventUpdated(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void notifyDeleted(final HistoryItem item) {
        for (Listener listener : listeners) {
            listener.onEventDeleted(item);
        }
    }

    private static void notifyCleared() {
        for (Listener listener : listeners) {
            listener.onEventsCleared();
        }
    }

    public static void addListener(final Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(final Listener listener) {
        listeners.remove(listener);
    }
}
