/*
 * Binds a list of other users, each with an avatar, nickname and gender, into the swipe-to-delete
 * rows of RecyclerItemSwipeAdapter. The base class inflates the swipe shell, and this class
 * supplies the inner item_other_user view, which the base holder places in the shell's container.
 * Binding first runs the base swipe and click wiring, then fills the avatar and the two text
 * fields.
 */
package com.bc.conmo.weigh.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.interfaces.RecyclerItem;
import com.bc.conmo.weigh.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OtherUsersAdapter
        extends RecyclerItemSwipeAdapter<OtherUsersAdapter.OtherUsersViewHolder,
        OtherUsersAdapter.OtherUsersItem> {

    /**
     * The shared ImageLoader instance, fetched once in the constructor and used in
     * onBindViewHolder to load remote avatars.
     */
    ImageLoader imageLoader;

    public OtherUsersAdapter(Context context) {
        super(context);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public OtherUsersViewHolder onCreateViewHolderRoot(View root) {
        // Inflated with no parent, so the layout's own root parameters are not kept;
        // SimpleViewHolder gives the content MATCH_PARENT parameters before adding it to the
        // container.
        return new OtherUsersViewHolder(root, mInflater.inflate(R.layout.item_other_user, null,
                false));
    }

    @Override
    public void onBindViewHolder(OtherUsersViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        OtherUsersItem item = mValues.get(position);
        // 加载用户头像
        if (item.iconUri.equals("Default")) {
            holder.icon.setImageResource(R.drawable.ic_default);
        } else {
            imageLoader.displayImage(item.iconUri, holder.icon,
                    ImageLoaderHelper.getCircleOptions());
        }
        holder.nickname.setText(item.nickname);
        holder.gender.setText(item.gender);
    }

    /**
     * 专属项对数据的装载类
     */
    public static class OtherUsersItem implements RecyclerItem {
        /**
         * 用户头像的网络路径
         * 若用户头像uri为"Default"，使用默认头像
         */
        public String iconUri;
        // 用户昵称
        public String nickname;
        // 用户性别
        public String gender;

        public OtherUsersItem(String iconUri, String nickname, String gender) {
            this.iconUri = iconUri;
            this.nickname = nickname;
            this.gender = gender;
        }

    }

    /**
     * 专属项视图元素收集和管理类
     */
    public class OtherUsersViewHolder extends SimpleViewHolder {

        public ImageView icon;
        public TextView nickname, gender;

        public OtherUsersViewHolder(View itemView, View content) {
            super(itemView, content);
            icon = (ImageView) content.findViewById(R.id.user_icon);
            nickname = (TextView) content.findViewById(R.id.user_nickname);
            gender = (TextView) content.findViewById(R.id.user_gender);
        }
    }
}
