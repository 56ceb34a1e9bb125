/*
 * Keeps the accounts that have logged in on this device in a SQLite table keyed by account_key,
 * behind one shared helper per application context. saveUser upserts a row with REPLACE, carrying
 * over the stored password when the new UserInfo has none. getAllUsers reads every row newest
 * first by rowid, and deleteUser drops one row by key. Each public method is synchronized on the
 * instance.
 */
package com.zenvono.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvono.pay.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：本机登录过的账号，最近保存的在前
 */
public class AccountStore extends SQLiteOpenHelper {

    private static final String TABLE = "accounts";
    private static AccountStore instance;
    private final Context appContext;

    private AccountStore(Context appContext) {
        super(appContext, "zenvono_accounts.db", null, 1);
        this.appContext = appContext;
    }

    public static synchronized AccountStore getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new helper is built only when none exists or the application context differs from the
        // one the current helper holds.
        if (instance == null || instance.appContext != appContext) {
            instance = new AccountStore(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // account_key is the primary key, so saving the same key again replaces the row instead of
        // adding a second one.
        db.execSQL("CREATE TABLE " + TABLE + " (account_key TEXT PRIMARY KEY, user_id TEXT, username TEXT,"
                + " password TEXT, token TEXT, phone TEXT, login_name TEXT, login_type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 保存或更新账号（替换后的行 rowid 最大，排在最前）；没有带密码时保留已存的密码
     */
    public synchronized void saveUser(UserInfo user) {
        SQLiteDatabase db = getWritableDatabase();
        String password = user.getPassword();
        // Only a null password triggers the lookup; an empty string is stored as given. If no row
        // exists for the key, the password stays null.
        if (password == null) {
            try (Cursor c = db.query(TABLE, new String[]{"password"}, "account_key = ?",
                    new String[]{user.getAccountKey()}, null, null, null)) {
                if (c.moveToFirst()) {
                    password = c.getString(0);
                }
            }
        }
        ContentValues values = new ContentValues();
        values.put("account_key", user.getAccountKey());
        values.put("user_id", user.getUserId());
        values.put("username", user.getUsername());
        values.put("password", password);
        values.put("token", user.getToken());
        values.put("phone", user.getPhone());
        values.put("login_name", user.getLoginName());
        values.put("login_type", user.getLoginType());
        // CONFLICT_REPLACE deletes the old row and inserts a new one with a new rowid, which is
        // what moves a re-saved account toward the front of getAllUsers.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized List<UserInfo> getAllUsers() {
        List<UserInfo> users = new ArrayList<>();
        // Sorting by rowid DESC puts the most recently inserted or replaced rows first; an empty
        // table gives an empty list.
        try (Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid DESC")) {
            while (c.moveToNext()) {
                UserInfo user = new UserInfo();
                user.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
                user.username = c.getString(c.getColumnIndexOrThrow("username"));
                user.password = c.getString(c.getColumnIndexOrThrow("password"));
                user.token = c.getString(c.getColumnIndexOrThrow("token"));
                user.phone = c.getString(c.getColumnIndexOrThrow("phone"));
                user.setLoginName(c.getString(c.getColumnIndexOrThrow("login_name")));
                // login_type is read with getInt, so a NULL column reads as 0.
                user.setLoginType(c.getInt(c.getColumnIndexOrThrow("login_type")));
                users.add(user);
            }
        }
        return users;
    }

    public synchronized void deleteUser(String accountKey) {
        getWritableDatabase().delete(TABLE, "account_key = ?", new String[]{accountKey});
    }
}
