/*
 * A list adapter whose rows come from a local database object that the subclass picks in initDB.
 * Each notifyDataSetChanged reloads the rows with fetchAll(limit) before the list is told to
 * redraw. Single removals and the clear-all action change the database first and then trigger that
 * reload, so the list is rebuilt from the stored rows.
 */
package com.dalmebex.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dalmebex.db.user.Base;

public abstract class LocalDbBasedAdapter extends MyBaseAdapter {
    Base db;
    /**
     * Passed unchanged to fetchAll; it stays 0 unless the second constructor sets it.
     */
    int limit = 0;

    public LocalDbBasedAdapter(Context context) {
        super(context);
        init();
    }

    public LocalDbBasedAdapter(Context context, int limit) {
        super(context);
        this.limit = limit;
        init();
    }

    abstract void initDB();

    protected void initDataSource() {
        data = db.fetchAll(limit);
    }

    protected void init() {
        initDB();
    }

    @Override
    protected void doRemoveItem(int position) {
        // The row is deleted from the database before the base removal runs, and the base
        // removal's notifyDataSetChanged then refetches the list without it.
        Bundle bundle = (Bundle) super.getItem(position);
        db.delete(bundle);
        super.doRemoveItem(position);
    }

    @Override
    public void notifyDataSetChanged() {
        initDataSource();
        super.notifyDataSetChanged();
    }

    /**
     * 清空数据之前，做一些依赖执行确认操作
     *
     * @param confirmMessage 确认消息
     */
    public void confirmEmpty(String confirmMessage) {
        new AlertDialog.Builder(context)
                .setTitle(confirmMessage)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        emptyData();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * 实际的清空数据操作
     */
    private void emptyData() {
        db.empty();
        refresh();
    }
}
