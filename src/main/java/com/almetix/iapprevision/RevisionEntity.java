/*
 * Value holder that pairs a user name with a sign bitmap, plus a user sort string and per-user
 * bitmap lists; it only stores and returns references.
 */
package com.almetix.iapprevision;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RevisionEntity {

    private String userName;
    private String userSort;
    private Map<String, List<Bitmap>> bitmapsByUser = new HashMap<>();
    private Bitmap signBitmap;

    public static final String SIGN_FLAG = "0";
    public static final String WORD_FLAG = "1";
    public static final String UNKNOW_FLAG = "2";

    public RevisionEntity() {
    }
    public RevisionEntity(String userName, Bitmap userBmp) {
        this.userName = userName;
        this.signBitmap = userBmp;
    }

    public String getUser_name() {
        return userName;
    }

    public String getUser_sort() {
        return userSort;
    }

    /**
     * Plain HashMap.get, so a name with no entry, null included, gives null rather than an empty
     * list.
     */
    public List<Bitmap> getBitmapByUser(String userName) {
        return bitmapsByUser.get(userName);
    }


    public Bitmap getSign_bitmap() {
        return signBitmap;
    }

}
