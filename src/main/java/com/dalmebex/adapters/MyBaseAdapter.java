/*
 * A list adapter over a list of Bundles that adds four things: a confirmation dialog before a row
 * is removed, a fade-out on removal, a fade-in on an added or changed row, and callbacks when data
 * changes or a removal starts. Removal goes from confirmRemoveItem to removeItem, and the end of
 * the fade-out calls doRemoveItem, which subclasses extend to delete stored data before
 * notifyDataSetChanged. Subclasses inflate and fill row views themselves, then pass the view to
 * getView here, which runs the fade-in and clears the inflate marker.
 */
package com.dalmebex.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;

import com.dalmebex.R;
import com.dalmebex.misc.MyAnimation;

import java.util.List;

public class MyBaseAdapter extends BaseAdapter {
    List<Bundle> data;
    View.OnLongClickListener onLongClickListener;
    /**
     * Row index that getView fades in; it stays set until removeItem resets it to -1.
     */
    int fadeInPosition = -1; // 需要淡入动画的元素
    Context context;
    private OnDataSetChangedListener onDataSetChangeListener;
    private OnItemRemovedListener onItemRemoveListener;
    public int currentPosition = -1;
    LayoutInflater layoutInflater;

    MyBaseAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * 设置数据源
     *
     * @param data 数据源
     */
    public void initData(List<Bundle> data) {
        // A null list is ignored, and the previous data is kept.
        if (data == null) return;
        this.data = data;
        refresh();
    }

    /**
     * 设置长按监听
     *
     * @param onLongClickListener 监听器
     */
    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    /**
     * 添加数据改变监听器
     *
     * @param onDataSetChangedListener 事先定好的接口
     */
    public void setOnDataSetChangedListener(OnDataSetChangedListener onDataSetChangedListener) {
        this.onDataSetChangeListener = onDataSetChangedListener;
    }

    /**
     * 添加元素移除监听器
     *
     * @param onItemRemovedListener 事先定好的接口
     */
    public void setOnItemRemoveListener(OnItemRemovedListener onItemRemovedListener) {
        this.onItemRemoveListener = onItemRemovedListener;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (onDataSetChangeListener != null) {
            onDataSetChangeListener.onDataSetChanged();
        }
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data is set.
        return data == null ? 0 : data.size();
    }

    /**
     * 是否需要加载布局
     *
     * @param view 视图或空
     * @return 是否需要加载布局
     */
    protected boolean needInflate(View view) {
        // True for a new row, and for a view marked during removal: that view has been faded out
        // and must not be reused as it is.
        return view == null || view.getTag(R.id.tag_need_inflate) != null;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The view must be non-null here, because subclasses call this only after inflating or
        // reusing it.
        if (position == fadeInPosition) {
            MyAnimation.fadeIn(view, null);
        }
        // Clears the removal marker so the view can be recycled normally afterwards.
        view.setTag(R.id.tag_need_inflate, null);
        return view;
    }

    /**
     * 刷新数据
     */
    void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 移除之前做一些依赖执行确认操作
     *
     * @param confirmMessage 确认消息
     */
    public void confirmRemoveItem(final View view, String confirmMessage, final int position) {
        new AlertDialog.Builder(context)
                .setTitle(confirmMessage)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        removeItem(view, position);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * 移除某个元素的实际操作
     *
     * @param view     元素视图
     * @param position 元素位置
     */
    private void removeItem(final View view, final int position) {
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (onItemRemoveListener != null) {
                    onItemRemoveListener.onItemRemoved();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The data change waits until the fade-out has finished, so the row stays visible
                // while it animates.
                doRemoveItem(position);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        // Cancels any pending fade-in so that the row which moves into this position is not faded
        // in.
        fadeInPosition = -1;
        // Marks the faded view so that needInflate builds a fresh layout if the list recycles it.
        view.setTag(R.id.tag_need_inflate, new Object());
        MyAnimation.fadeOut(view, animationListener);
    }

    /**
     * 实际的移除元素操作，子类可重写
     *
     * @param index 移除的元素位置
     */
    protected void doRemoveItem(int index) {
        notifyDataSetChanged();
    }

    /**
     * 添加一项
     */
    public void addItem() {
        // With the data already appended, getCount() - 1 is the new last row; with 5 rows that is
        // index 4.
        fadeInPosition = getCount() - 1;
        refresh();
    }

    public void setItem(int position) {
        fadeInPosition = position;
        refresh();
    }

    /**
     * 数据源改变时触发的接口
     */
    public interface OnDataSetChangedListener {
        /**
         * 数据源改变时触发的方法，在notifyDataSetChanged中调用
         */
        void onDataSetChanged();
    }

    /**
     * 元素移除时触发的接口
     */
    public interface OnItemRemovedListener {
        /**
         * 元素移除时触发的方法，在移除动画开始时调用
         */
        void onItemRemoved();
    }

}
