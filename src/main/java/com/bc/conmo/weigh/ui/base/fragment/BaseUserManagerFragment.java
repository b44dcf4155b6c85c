/*
 * Backs a user-management screen that shows one current user in a card and the other users in a
 * swipeable list. On every resume, the subclass's initUser must fill mUser and mOtherUsers before
 * the card is drawn and a fresh adapter is built from mOtherUsers. Positions in mOtherUsers and in
 * the adapter are kept in step by hand. Swiping an item away deletes that user, while tapping one
 * swaps it with the current user. The toolbar menu opens UserActivity to add a user, and tapping
 * the card opens it to edit the current user.
 */
package com.bc.conmo.weigh.ui.base.fragment;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.adapter.OtherUsersAdapter;
import com.bc.conmo.weigh.adapter.RecyclerItemSwipeAdapter;
import com.bc.conmo.weigh.data.BabyUserData;
import com.bc.conmo.weigh.data.UserData;
import com.bc.conmo.weigh.ui.common.UserActivity;
import com.bc.conmo.weigh.ui.common.UserManagerActivity;
import com.bc.conmo.weigh.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseUserManagerFragment<T extends UserData> extends BaseFragment<UserManagerActivity> {

    protected T mUser;
    /**
     * Index i here must always describe adapter item i, because the listeners look users up by
     * adapter position.
     */
    protected List<T> mOtherUsers;
    protected OtherUsersAdapter mAdapter;

    private CardView userCard;
    private ImageView iconImage;
    private TextView nicknameTv;
    private TextView genderTv;
    private RecyclerView mRecycler;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_user_manager;
    }

    @Override
    protected void findViews(View v) {
        userCard = (CardView) v.findViewById(R.id.userCard);
        iconImage = (ImageView) v.findViewById(R.id.user_icon);
        nicknameTv = (TextView) v.findViewById(R.id.user_nickname);
        genderTv = (TextView) v.findViewById(R.id.user_gender);
        mRecycler = (RecyclerView) v.findViewById(R.id.recyclerOtherUser);
    }

    @Override
    protected void initToolbar(View v) {
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ((TextView) v.findViewById(R.id.bar_title)).setText(R.string.user_manager);
    }

    @Override
    protected void init(View v) {
        super.init(v);

        userCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPersonalModify();
            }
        });

        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.divider_line));
        mRecycler.addItemDecoration(decoration);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Must come first: refreshCurrentUser and initAdapter read mUser and mOtherUsers without
        // null checks.
        initUser();
        refreshCurrentUser();
        initAdapter();
    }

    private void initAdapter() {
        // A new adapter replaces any earlier one, so items are never added twice across resumes.
        mAdapter = new OtherUsersAdapter(getContext());
        mAdapter.setOnItemRemovedListener(new RecyclerItemSwipeAdapter.OnItemRemovedListener() {
            @Override
            public void removed(int position) {
                // Only the backing list is trimmed here, at the same position the adapter reports,
                // which keeps both aligned.
                T user = mOtherUsers.get(position);
                mOtherUsers.remove(user);
                deleteUserLocal(user);
            }
        });
        mAdapter.setOnItemContentClickListener(new RecyclerItemSwipeAdapter.OnItemContentClickListener() {
            @Override
            public void itemContentClick(View v, int position) {
                // The tapped user leaves the list and the adapter, and the current user is
                // inserted by id order; e.g. ids [2,5,9] with current id 6 puts the current user's
                // item at index 2. The tapped user is then handed to notifyUserChanged; mUser is
                // not reassigned in this class.
                T user = mOtherUsers.get(position);
                mAdapter.removeItem(position);
                mOtherUsers.remove(user);

                //remove的currOption的位置可能需要改变
                int index = updateOtherUsers(mUser);
                mAdapter.addItem(index, getCurrOptionItem());

                notifyUserChanged(user);
            }
        });

        mAdapter.addItems(getOptionItems());
        mRecycler.setAdapter(mAdapter);
    }

    protected void refreshCurrentUser() {
        OtherUsersAdapter.OtherUsersItem item
                = new OtherUsersAdapter.OtherUsersItem(mUser.getIconUri(), mUser.getNickname(), getGenderString(mUser.getGender()));
        String iconUri = item.iconUri;
        ImageLoader imageLoader = ImageLoader.getInstance();
        // "Default" selects the bundled placeholder icon; any other value is loaded as a circular
        // image through Universal Image Loader.
        if (iconUri.equals("Default")) {
            iconImage.setImageResource(R.drawable.ic_default);
        } else {
            imageLoader.displayImage(iconUri, iconImage, ImageLoaderHelper.getCircleOptions());
        }

        nicknameTv.setText(item.nickname);
        genderTv.setText(item.gender);
    }

    protected abstract void initUser();

    protected abstract void deleteUserLocal(T user);

    protected abstract void notifyUserChanged(T user);

    protected OtherUsersAdapter.OtherUsersItem getCurrOptionItem() {
        return new OtherUsersAdapter.OtherUsersItem(mUser.getIconUri(), mUser.getNickname(), getGenderString(mUser.getGender()));
    }

    protected List<OtherUsersAdapter.OtherUsersItem> getOptionItems() {
        List<OtherUsersAdapter.OtherUsersItem> items = new ArrayList<>();

        for (T user : mOtherUsers) {
            OtherUsersAdapter.OtherUsersItem item = new OtherUsersAdapter.OtherUsersItem(user.getIconUri(), user.getNickname(),
                    getGenderString(user.getGender()));
            items.add(item);
        }
        return items;
    }

    /**
     * A gender of 1 maps to boy or male; every other value, including 0 and unknown codes, maps to
     * girl or female. Baby users get the child wording.
     */
    protected String getGenderString(int gender) {
        return mUser instanceof BabyUserData
                ? getString(gender == 1 ? R.string.boy : R.string.girl)
                : getString(gender == 1 ? R.string.male : R.string.female);
    }

    /**
     * Inserts user so ascending userId order is kept, assuming the list is already sorted, and
     * returns the index used. Example with ids [2,5,9]: id 6 stops at i=2 and goes to index 2; id
     * 12 finds nothing, so the last i (2) becomes 3 and the user is appended. An empty list gives
     * index 0. An equal id goes after its match because the comparison is strict.
     */
    protected int updateOtherUsers(T user) {
        int size = mOtherUsers.size();
        int index = 0;
        boolean isFound = false;
        for (int i = 0; i < size; i++) {
            index = i;
            if (user.getUserId() < mOtherUsers.get(i).getUserId()) {
                isFound = true;
                break;
            }
        }
        if (size != 0 && !isFound) {
            index = index + 1;
        }
        mOtherUsers.add(index, user);
        return index;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add:
                // Adding is refused once the stored count reaches 9.
                if ((mUser instanceof BabyUserData ? mActivity.getDatabaseManager().getBabyUserCounts() : mActivity.getDatabaseManager().getFatUserCounts()) >= 9) {
                    Toast.makeText(getContext(), getString(R.string.user_counts_limit), Toast.LENGTH_LONG).show();
                } else {
                    startPersonalSet();
                }
                break;
        }
        // The superclass result is returned even after menu_add was handled here.
        return super.onOptionsItemSelected(item);
    }

    protected void startPersonalSet() {
        Intent intent = new Intent(getContext(), UserActivity.class);
        // The "ExtraPersonal" flag marks the add-user path; the edit path opens UserActivity with
        // no extras.
        intent.putExtra("ExtraPersonal", true);
        startActivity(intent);
    }

    private void startPersonalModify() {
        Intent intent = new Intent(getContext(), UserActivity.class);
        startActivity(intent);
    }
}
