/*
 * Generic RecyclerView adapter whose rows share one swipe shell layout. Swiping reveals a bottom
 * view with a button that deletes the row, and a tap on the content either closes an open row or
 * reports a content click. onCreateViewHolder inflates the shell and hands it to the subclass's
 * onCreateViewHolderRoot, whose holder inserts its own content view into the shell's container.
 * Each bind configures the SwipeLayout, attaches the button and content handlers, and registers
 * the row with the swipe library's item manager. Open layouts are tracked in a set that swipe
 * callbacks fill and empty, and that content taps read.
 */
package com.bc.conmo.weigh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.interfaces.RecyclerItem;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 具有滑动删除项功能的RecyclerView泛型适配器
 * <p>
 * 该适配器可适配任何实体类，只需实现{@link com.bc.conmo.weigh.interfaces.RecyclerItem}
 * 并重写{@link #onCreateViewHolderRoot}，并通过该方法生成任意实体数据类的
 * RecyclerViewHolder
 * <p>
 */
public abstract class RecyclerItemSwipeAdapter<VH extends RecyclerItemSwipeAdapter
        .SimpleViewHolder, T extends RecyclerItem> extends RecyclerSwipeAdapter<VH> {

    // 该值改变列表项是否开启右滑删除功能
    protected boolean rightSwipeEnable = true;

    /**
     * SwipeLayouts whose onOpen has fired and whose onClose has not yet fired; closeOpenedItem
     * scans this set so that a tap can close an open row.
     */
    private HashSet<SwipeLayout> mOpenCache = new HashSet<>();

    private OnItemRemovedListener onItemRemovedListener;

    private OnItemContentClickListener onItemContentClickListener;

    protected LayoutInflater mInflater;

    protected List<T> mValues;

    public RecyclerItemSwipeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mValues = new ArrayList<>();
    }

    public void removeItem(int position) {
        mValues.remove(position);
        notifyItemRemoved(position);
        // Asks the rows from the removed position onward to rebind, so that the positions they
        // captured at bind time are updated.
        notifyItemRangeChanged(position, mValues.size());
    }

    public void addItem(int position, T item) {
        mValues.add(position, item);
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        // Replaces the whole list without any notify call, so callers must notify afterwards for
        // the rows to redraw.
        mValues.clear();
        mValues.addAll(items);
    }

    public void setOnItemRemovedListener(OnItemRemovedListener onItemRemovedListener) {
        this.onItemRemovedListener = onItemRemovedListener;
    }

    public void setOnItemContentClickListener(OnItemContentClickListener onItemContentClickListener) {
        this.onItemContentClickListener = onItemContentClickListener;
    }

    /**
     * 每一项布局文件中，需要用一个带有containerId(R.id.container)
     * 的FrameLayout容器，将用来显示View子类视图的根Layout作为子View，
     * 否则将无效
     */
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = mInflater.inflate(R.layout.item_swipe_layout, parent, false);
        return onCreateViewHolderRoot(root);
    }

    /**
     * 该方法只需返回一个VH对象即可，VH一般需继承自ViewHolder
     * 该方法将在{@link #onCreateViewHolder}方法中被调用
     *
     * @param root 要显示的具体内容的跟View对象
     */
    public abstract VH onCreateViewHolderRoot(View root);

    /**
     * 绑定VH
     * 重写该类可达到专属绑定效果
     */
    @Override
    public void onBindViewHolder(final VH holder, final int position) {

        holder.swipe.setRightSwipeEnabled(rightSwipeEnable);
        holder.swipe.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Registers the child tagged "Bottom" in the shell layout as the view pulled out from the
        // right edge.
        holder.swipe.addDrag(SwipeLayout.DragEdge.Right, holder.swipe.findViewWithTag("Bottom"));
        // The swipe listener reads nothing of the bound row, so a layout gets it on its first
        // bind only and a recycled layout does not build up listeners.
        if (!holder.hasSwipeListener) {
            holder.hasSwipeListener = true;
            holder.swipe.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    mOpenCache.add(layout);
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    mOpenCache.remove(layout);
                }
            });
        }
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the row bound at this position. The layout leaves the item manager's
                // shown set, the value is removed, and the view is told of the removal and of the
                // shift of later rows. All swipe rows are closed before the removal listener hears
                // the same position.
                mItemManger.removeShownLayouts(holder.swipe);
                mValues.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, mValues.size());
                mItemManger.closeAllItems();
                if (onItemRemovedListener != null) {
                    onItemRemovedListener.removed(position);
                    closeOpenedItem();
                }
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap first closes an open row if there is one; the content click is reported
                // only when no row was open.
                if (!closeOpenedItem()) {
                    if (onItemContentClickListener != null) {
                        onItemContentClickListener.itemContentClick(v, position);
                    }
                }
            }
        });
        // Lets the swipe library's item manager track this row's open state by its position.
        mItemManger.bindView(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Closes the first tracked layout that is still Open and returns true; returns false when none
     * is open, including when the set is empty.
     */
    private boolean closeOpenedItem() {
        for (SwipeLayout swipe : mOpenCache) {
            if (swipe.getOpenStatus() == SwipeLayout.Status.Open) {
                swipe.close();
                return true;
            }
        }
        return false;
    }

    public void setRightSwipeEnable(boolean enable) {
        this.rightSwipeEnable = enable;
        // Every row must be rebound for the new flag to apply, because setRightSwipeEnabled is
        // called only in onBindViewHolder.
        this.notifyDataSetChanged();
    }

    public class SimpleViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipe;
        TextView button;
        FrameLayout container;
        boolean hasSwipeListener;

        /**
         * itemView is the inflated shell holding the swipe, button and container ids; content is
         * the subclass view, which is given MATCH_PARENT size and added as the container's child.
         */
        public SimpleViewHolder(View itemView, View content) {
            super(itemView);
            swipe = (SwipeLayout) itemView.findViewById(R.id.swipe);
            button = (TextView) itemView.findViewById(R.id.button);
            container = (FrameLayout) itemView.findViewById(R.id.container);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup
                    .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            content.setLayoutParams(lp);
            container.addView(content);
        }
    }

    public interface OnItemRemovedListener {
        void removed(int position);
    }

    public interface OnItemContentClickListener {
        void itemContentClick(View view, int position);
    }
}
