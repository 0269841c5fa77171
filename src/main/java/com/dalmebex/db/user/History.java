/*
 * Stores search and viewing history through Base, trims old rows, and sends each newly created
 * record to a remote endpoint. create() writes the row locally first and then calls
 * updateRemote(), which builds a RemoteData from remoteUri, appends the record's values and
 * fetches. remoteUri is set in subclass init() methods. Both fetchAll variants sort by the
 * modified column, newest first.
 */
package com.dalmebex.db.user;

import android.content.Context;
import android.os.Bundle;

import com.dalmebex.db.remote.DefaultRemoteData;
import com.dalmebex.db.remote.RemoteData;

import java.util.List;

public class History extends Base {

    public static final int MAX_RECORDS = 100;
    public static final String TITLE = "title";
    public static final String ITEM = "item";
    public static final String REGION = "region";
    public static final String CATE = "cate";
    public static final String DATE = "date";

    protected String remoteUri;

    RemoteData remoteData;

    History(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        dbName = "history";
    }

    public boolean deleteExceedMaxRecords() {
        open();
        // LIMIT offset, count skips the newest 100 rows by _id and selects the next 100, so one
        // call deletes at most 100 rows; e.g. with 250 rows, those ranked 101–200 from the newest
        // go and the oldest 50 stay.
        String where = "_id in (select _id from " +  table + " order by _id desc limit " + MAX_RECORDS + ", " + MAX_RECORDS + ")";
        boolean result = db.delete(table, where, null) > 0;
        close();
        return result;
    }

    @Override
    public List<Bundle> fetchAll() {
        return fetchAll(0);
    }

    @Override
    public List<Bundle> fetchAll(int limit) {
        return super.fetchAll(null, "modified desc", "" + limit);
    }

    protected void initRemoteData() {
        remoteData = new DefaultRemoteData(remoteUri);
    }

    public void updateRemote(Bundle init) {
        // A new RemoteData is built on every call, so parameters appended for an earlier record
        // are not reused.
        initRemoteData();
        remoteData.appendParams(init);
        remoteData.fetch();
    }

    @Override
    public long create(Bundle init) {
        // The local row is written before the remote call, and its id is returned whatever the
        // remote fetch does.
        long id = super.create(init);
        updateRemote(init);

        return id;
    }
}
