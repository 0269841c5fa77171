/*
 * Local store of text and audio messages, in the "message" database, table messages. Upload state
 * is kept in a column that new rows set to "-1". fix() changes every "-1" row to "0", and
 * getLastUploaded() returns the newest row marked "1".
 */
package com.dalmebex.db.user;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

public class Message  extends Base {

    public static final String READ = "read";
    public static final String MSG = "msg";
    public static final String TYPE = "msg_type";
    public static final String LENGTH = "audio_len";
    public static final String SALES = "sale_id";
    public static final String UPLOADED = "uploaded";

    /**
     * TYPE values: "1" marks an audio message and "0" a text message; new rows default to text.
     */
    public static final String IS_AUDIO = "1";
    public static final String IS_TEXT = "0";

    static String[][] FIELDS = {
        {TYPE, IS_TEXT},
        {MSG, ""},
        {LENGTH, "0"},
        {SALES, "0"},
        {UPLOADED, "-1"},
        {READ, "0"}
    };

    @Override
    protected void init() {
        dbName = "message";
        table = "messages";
        fieldsWithDefault = FIELDS;
    }

    public Message(Context context) {
        super(context);
    }

    @Override
    public List<Bundle> fetchAll(int limit) {
        // Unlike the history stores, messages are listed oldest first by created.
        return fetchAll(null, "created", "" + limit);
    }

    public void fix() {
        Bundle init = new Bundle();
        init.putString(Message.UPLOADED, "0");
        // Only rows still at the default "-1" change; rows at "0" or "1" keep their value.
        updateAll(init, UPLOADED + " = '-1'");
    }

    public Bundle getLastUploaded() {
        // A limit of "1" with created desc gives the newest uploaded message, or null when none is
        // marked "1".
        List<Bundle> messages = fetchAll(UPLOADED + " = '1'", "created desc", "1");
        if (messages.isEmpty()) {
            return null;
        }
        return messages.get(0);
    }

}
