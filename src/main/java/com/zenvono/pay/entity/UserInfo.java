/*
 * Logged-in user state built by parse from the login JSON and later changed in place by other SDK
 * code; for example, RealNameDialog sets realNameBound. parse requires user_id, username and
 * token, and returns null if any is missing or the text is not a JSON object. The other parsed
 * fields fall back to defaults. password, loginType, facebookBound and role are never filled by
 * parse and come only from setters or direct assignment.
 */
package com.zenvono.pay.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 说明：登录用户
 */
public class UserInfo implements Serializable {

    /**
     * These five fields are public and written directly by other code as well as by parse.
     */
    public String username;
    public String password;
    public String token;
    public String phone;
    public boolean realNameBound;
    private String userId;
    private String loginName;
    private String avatarUrl;
    private String userSubId;
    /**
     * Kept as text, with "0.00" when the key is absent.
     */
    private String balance;
    private int type;
    private int registerType;
    private int status;
    private int loginType;
    private boolean facebookBound;
    private RoleInfo role;

    /**
     * 解析登录接口返回的用户数据，失败时返回 null
     */
    public static UserInfo parse(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            UserInfo user = new UserInfo();
            // These three keys are mandatory: getString throws for any of them, which sends parse
            // to the catch and a null result.
            user.userId = obj.getString("user_id");
            user.username = obj.getString("username");
            user.token = obj.getString("token");
            user.phone = obj.optString("phone");
            user.avatarUrl = obj.optString("avatar");
            user.type = obj.optInt("type");
            user.registerType = obj.optInt("register_type");
            user.status = obj.optInt("status");
            user.realNameBound = obj.optBoolean("real_name");
            user.userSubId = obj.optString("user_sub_id");
            // A numeric balance is turned into its string form, for example 12.5 becomes "12.5".
            user.balance = obj.optString("balance", "0.00");
            user.loginName = obj.optString("login_name");
            return user;
        } catch (JSONException e) {
            // Callers get null instead of an exception and must check for it before use.
            return null;
        }
    }

    /**
     * 本地账号存储的主键
     */
    public String getAccountKey() {
        // The key is the user id, so two logins with the same user id map to the same stored
        // account.
        return userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getUserSubId() {
        return userSubId;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public int getType() {
        return type;
    }

    public int getRegisterType() {
        return registerType;
    }

    public int getStatus() {
        return status;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public boolean isFacebookBound() {
        return facebookBound;
    }

    public void setFacebookBound(boolean facebookBound) {
        this.facebookBound = facebookBound;
    }

    public RoleInfo getRole() {
        return role;
    }

    public void setRole(RoleInfo role) {
        this.role = role;
    }

    @Override
    public String toString() {
        // Leaves out the token and password.
        return "UserInfo{userId=" + userId + ", username=" + username + ", phone=" + phone
                + ", loginType=" + loginType + "}";
    }
}
