/*
 * Shows users as rows with an avatar and a nickname, and reports row clicks with the clicked
 * adapter position. addItems replaces the whole list and redraws it. onBindViewHolder picks the
 * avatar from iconUri: an empty or null value shows an add-user drawable, "Default" shows the
 * bundled default drawable, and any other value is loaded as a circular image through the shared
 * ImageLoader.
 */
package com.bc.conmo.weigh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 每一项都有图片与文字的RecyclerView适配器
 */
public class UserRecyclerAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private ImageLoader imageLoader;

    private List<UserItem> mValues;

    public UserRecyclerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        mValues = new ArrayList<>();
    }

    public void addItems(List<UserItem> items) {
        mValues.clear();
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_user, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The position is read when the click happens, through getAdapterPosition, so it follows
        // later inserts and removals; it can be RecyclerView.NO_POSITION while the row is being
        // removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(UserRecyclerAdapter.this, holder.getAdapterPosition());
                }
            }
        });
        UserItem item = mValues.get(position);
        // The cast holds because onCreateViewHolder creates only MyHolder instances.
        MyHolder h = (MyHolder) holder;
        h.textView.setText(item.nickname);
        // TextUtils.isEmpty also accepts null, so this check keeps the equals call below from ever
        // seeing a null iconUri; the early return skips image loading.
        if (TextUtils.isEmpty(item.iconUri)) {
            h.imageView.setImageResource(R.drawable.ic_user_add);
            return;
        }
        if (item.iconUri.equals("Default")) {
            h.imageView.setImageResource(R.drawable.ic_default);
        } else {
            imageLoader.displayImage(item.iconUri, h.imageView, ImageLoaderHelper.getCircleOptions());
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Returns the stored item itself, and throws for any position outside 0..size-1, as List.get
     * does.
     */
    public UserItem getItem(int position) {
        return mValues.get(position);
    }

    private class MyHolder extends RecyclerView.ViewHolder {

        final ImageView imageView;
        final TextView textView;

        public MyHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.user_icon);
            textView = (TextView) itemView.findViewById(R.id.user_nickname);
        }
    }

    public static class UserItem {
        String iconUri, nickname;
        int userId;

        public UserItem(String iconUrl, String nickname) {
            this.iconUri = iconUrl;
            this.nickname = nickname;
            userId = Integer.MAX_VALUE;
        }

        public UserItem(String iconUri, String nickname, int userId) {
            this.iconUri = iconUri;
            this.nickname = nickname;
            this.userId = userId;
        }

        @Override
        public String toString() {
            // Formats as [userId, iconUri, nickname]; for example, an item built with id 7,
            // iconUri "Default" and nickname "nick" prints [7, Default, nick].
            return "[" + userId + ", " + iconUri + ", " + nickname + "]";
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.Adapter adapter, int position);
    }
}
