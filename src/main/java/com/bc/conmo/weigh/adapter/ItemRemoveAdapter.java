package com.bc.conmo.weigh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.view.SwipeItemView;

import java.util.List;

/**
 * Base for rows that can be deleted: every row is inflated from item_remove_layout, and subclasses
 * put their own content inside that root's container, beside its delete view.
 */
public abstract class ItemRemoveAdapter<VH extends ItemRemoveAdapter.ItemRemoveViewHolder, T extends RecyclerAdapter.Item> extends RecyclerAdapter<VH, T>{

	private OnItemRemovedListener onItemRemovedListener;

	protected ItemRemoveAdapter(Context context) {
		this(context, null);
	}

	protected ItemRemoveAdapter(Context context, OnItemRecyclerClickListener onItemRecyclerClickListener) {
		super(context, onItemRecyclerClickListener);
	}

	/**
	 * Does not notify the view; callers must refresh it themselves after replacing the list.
	 */
	public void setItems(List<T> items){
		mValues.clear();
		mValues.addAll(items);
	}

	/**
	 * Inserts at position and shifts the later items down; it does not replace.
	 */
	public void insertItem(int position, T item){
		mValues.add(position, item);
		notifyItemInserted(position);
	}

	public void removeItem(int position){
		mValues.remove(position);
		notifyItemRemoved(position);
	}

	@Override
	public VH onCreateViewHolder(ViewGroup parent, int viewType) {
		View root = mInflater.inflate(R.layout.item_remove_layout, parent, false);
		return onCreateViewHolder(root);
	}

	@Override
	public void onBindViewHolder(final VH holder, final int position) {
		// Listeners read the holder's position at the click, so an insert or remove without a
		// rebind still reaches the row tapped.
		holder.setItemClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onItemRecyclerClickListener != null){
					onItemRecyclerClickListener.onItemClick(ItemRemoveAdapter.this, holder.itemView, holder.getAdapterPosition());
				}
			}
		});

		holder.setItemRemovedClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onItemRemovedListener != null){
					int at = holder.getAdapterPosition();
					// itemRemoved runs before mValues.get, so a listener that removes the item
					// from the list inside itemRemoved changes what removedItem receives.
					onItemRemovedListener.itemRemoved(at);
					onItemRemovedListener.removedItem(ItemRemoveAdapter.this, mValues.get(at));
				}
			}
		});
	}

	public void setOnItemRemovedListener(OnItemRemovedListener onItemRemovedListener){
		this.onItemRemovedListener = onItemRemovedListener;
	}

	protected abstract VH onCreateViewHolder(View root);

	public interface OnItemRemovedListener{

		void itemRemoved(int position);

		void removedItem(RecyclerAdapter adapter, Item item);

	}

	public static class ItemRemoveViewHolder extends RecyclerView.ViewHolder{

		private FrameLayout layoutContent;
		private TextView textDelete;
		private SwipeItemView mSwipeItemView;

		/**
		 * Puts the content into the row's container and finds its delete view; mSwipeItemView is
		 * not assigned.
		 */
		public ItemRemoveViewHolder(View itemView, View content) {
			super(itemView);
			layoutContent = (FrameLayout) itemView.findViewById(R.id.container);
			textDelete = (TextView) itemView.findViewById(R.id.button);
			layoutContent.addView(content);
		}

		public SwipeItemView getSwipeItemView(){
			return mSwipeItemView;
		}

		public void setItemRemovedClick(View.OnClickListener click){
			textDelete.setOnClickListener(click);
		}

		public void setItemClick(View.OnClickListener click){
			layoutContent.setOnClickListener(click);
		}
	}
}
