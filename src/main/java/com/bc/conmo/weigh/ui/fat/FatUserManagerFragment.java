/*
 * Fat-scale version of the base user-manager steps: load the current user and the others, make
 * another user current, and delete a user locally. Deletion removes the user's row, their
 * measurements and any local icon file. For ids below 1073741823, it also adds the id to a JSON
 * set in shared preferences under "DeletedUserIdCache".
 */
package com.bc.conmo.weigh.ui.fat;

import android.net.Uri;

import com.bc.conmo.weigh.data.AppManager;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.ui.base.fragment.BaseUserManagerFragment;
import com.norrilor.lib.log.Logger;
import com.norrilor.lib.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.lang.reflect.Type;
import java.util.HashSet;

public class FatUserManagerFragment extends BaseUserManagerFragment<FatUserData> {

    @Override
    protected void initUser() {
        mUser = AppManager.getInstance().getFatUser();
        mOtherUsers = mActivity.getDatabaseManager()
                .queryFatUsers(mUser.getAccountId(), mUser.getUserId());
        Logger.d("User - " + mUser + ", Other Users - " + mOtherUsers);
    }

    @Override
    protected void notifyUserChanged(FatUserData user) {
        AppManager.getInstance().setFatUser(user);
        mUser = user;
        refreshCurrentUser();
        // Same "LastUser" key, prefixed with the scale name, that FatScaleFragment writes when a
        // user is picked.
        mAppSharedPref.edit()
                .putInt(mActivity.getScale().concat("LastUser"), user.getUserId())
                .apply();
    }

    @Override
    protected void deleteUserLocal(FatUserData user) {
        mActivity.getDatabaseManager().deleteFatUser(user.getAccountId(), user.getUserId());
        mActivity.getDatabaseManager().deleteFatDataByUser(user.getAccountId(), user.getUserId());
        if (isLocal(user.getIconUri())) {
            FileUtils.deleteLocalFile(Uri.parse(user.getIconUri()));
        }
        // Ids at or above 1073741823 are not cached; FatScaleFragment treats the same threshold
        // specially when sending ids to the scale module.
        if (user.getUserId() < 1073741823) {
            String json = mAppSharedPref.getString("DeletedUserIdCache", "");
            HashSet<Integer> idSet;
            // An empty string means no cache exists yet, so a new set is started.
            if (json.isEmpty()) {
                idSet = new HashSet<>();
            } else {
                Type type = new TypeToken<HashSet<Integer>>() {}.getType();
                idSet = new Gson().fromJson(json, type);
            }
            // A HashSet keeps each id once, even when the same id is deleted twice.
            idSet.add(user.getUserId());
            mAppSharedPref.edit().putString("DeletedUserIdCache", new Gson().toJson(idSet)).apply();
        }
    }

    private boolean isLocal(String uriStr) {
        boolean local = false;
        // "Default" marks the built-in icon, which has no file. Only file-scheme URIs are deleted.
        if (!uriStr.equals("Default")) {
            // Only file-scheme URIs count as local; any other scheme leaves the icon in place.
            if (ImageDownloader.Scheme.ofUri(uriStr) == ImageDownloader.Scheme.FILE) {
                local = true;
            }
        }
        return local;
    }
}
