/*
 * Holds a user's uid and vid, each paired with a session key. The constructor checks that each id
 * and its key are both set or both empty, and throws HiveIAPException with code -1001 otherwise.
 */
package com.daldavel.module.hiveiap;

import android.text.TextUtils;

public class HiveIAPUser {
    String mUid;
    String mUidSessionkey;
    String mVid;
    String mVidSessionkey;
    
    public HiveIAPUser(String uid, String uidSessionkey, String vid, String vidSessionkey) throws HiveIAPException {
        this.mUid = uid;
        this.mUidSessionkey = uidSessionkey;
        this.mVid = vid;
        this.mVidSessionkey = vidSessionkey;
        checkValid();
    }
    
    // An id and its session key must be either both present or both empty.
    void checkValid() throws HiveIAPException {
        // Compares emptiness: uid "abc" with an empty key gives false != true and throws. Both
        // empty passes, so a user with no ids at all is valid.
        if (TextUtils.isEmpty(mUid) != TextUtils.isEmpty(mUidSessionkey))
            throw new HiveIAPException(-1001, "Invalid HiveIAPUser uid argument");
        if (TextUtils.isEmpty(this.mVid) != TextUtils.isEmpty(mVidSessionkey))
            throw new HiveIAPException(-1001, "Invalid HiveIAPUser vid argument");
    }

    public String getUid() {
        return mUid;
    }
    public String getUidSessionkey() {
        return mUidSessionkey;
    }
    public String getVid() {
        return mVid;
    }
    public String getVidSessionkey() {
        return mVidSessionkey;
    }
    
    /**
     * Runs the same check without throwing. The fields are package-private and can change after
     * construction, so the result can differ from the constructor's check.
     */
    public boolean isValid() {
        try {
            checkValid();
            return true;
        } catch(HiveIAPException e) {
        }
        return false;
    }
    
    @Override
    public String toString() {
        return "HiveIAPUser Info " +
                 "(Uid : " + mUid + ", " +
                 "Uid Sessionkey : " + mUidSessionkey + ", " +
                 "Vid : " + mVid + ", " +
                 "Vid Sessionkey : " + mVidSessionkey + ")";
    }
}
