/*
 * System messages, kept in the same "message" database as Message, in table messages_system_v2.
 * fetchAll lists them newest created first, and getLast returns the newest one or null.
 */
package com.dalmebex.db.user;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

public class MessageSystem extends Base {

    public static final String TITLE = "title";
    public static final String MSG = "msg";
    public static final String SALES = "sale_id";
    public static final String READ = "read";

    static String[][] FIELDS = {
        {TITLE, ""},
        {MSG, ""},
        {SALES, "0"},
        {READ, "0"}
    };

    @Override
    protected void init() {
        dbName = "message";
        table = "messages_system_v2";
        fieldsWithDefault = FIELDS;
    }

    public MessageSystem(Context context) {
        super(context);
    }

    @Override
    public List<Bundle> fetchAll(int limit) {
        // SQLite column names ignore case, so "CREATED" sorts on the same created column used
        // elsewhere.
        return fetchAll(null, "CREATED desc", "" + limit);
    }

    public Bundle getLast() {
        // The limit "1" fetches only the newest row; an empty result means the table has no rows,
        // and null is returned.
        List<Bundle> messages = fetchAll("", "created desc", "1");
        if (messages.isEmpty()) {
            return null;
        }
        return messages.get(0);
    }

}
