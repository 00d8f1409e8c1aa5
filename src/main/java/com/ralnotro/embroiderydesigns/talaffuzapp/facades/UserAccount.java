/*
 * Holds a user's account data, filled either with fixed defaults by the no-argument constructor or
 * from a JSON object by the other. The JSON constructor maps each snake_case key to a field. It
 * substitutes 0, 0.00, an empty string or "default.png" when a key is null or missing, and trims
 * most string values. Instances are Serializable, so these fields make up the default serialized
 * form.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp.facades;

import java.io.Serializable;

import org.json.JSONObject;

public class UserAccount implements Serializable{

    private Integer uid;
    private Integer status;
    private String password;
    private String profilePic;
    private String name;
    private String mobile;
    private String email;
    private String tag;
    private String devToken;
    private Integer devType;
    private Integer isMember;
    private Integer isMaster;

    private Double balance;
    private Integer isExpired;
    private String expiryStr;


    /**
     * tag is given a value only here, as an empty string; no other shown code sets it.
     */
    public UserAccount() {
        this.uid = 0;
        this.status = 0;
        this.password = "";
        this.profilePic = "default.png";
        this.name = "";
        this.mobile = "";
        this.email = "";
        this.tag = "";
        this.devToken = "";
        this.devType = 0 ;
        this.isMember = 0 ;
        this.balance = 0.00 ;
        this.isExpired = 1 ;
        this.expiryStr = "" ;
        this.isMaster = 0 ;

    }

    /**
     * This does not chain to the no-argument constructor, so tag stays null. If any read throws,
     * the exception is printed and each field after the failing one is left null. name, mobile,
     * email, dev_token and expiry_str are trimmed, so " 0555 " is stored as "0555", whereas
     * password is stored exactly as sent.
     */
    public UserAccount(JSONObject userJson) {
        try {
            setUid(userJson.isNull("uid") ? 0 : userJson.getInt("uid"));
            setStatus(userJson.isNull("status") ? 0 : userJson.getInt("status"));
            setPassword(!userJson.isNull("password") ? userJson.getString("password") : "");
            // Empty or "NULL" profile pictures fall back to the default image
            setProfilePic(!userJson.isNull("profile_pic") && !userJson.getString("profile_pic").trim().equals("") && !userJson.getString("profile_pic").trim().equals("NULL") ? userJson.getString("profile_pic").trim() : "default.png");
            setName(!userJson.isNull("name") ? userJson.getString("name").trim() : "");
            setMobile(!userJson.isNull("mobile") ? userJson.getString("mobile").trim() : "");
            setEmail(!userJson.isNull("email") ? userJson.getString("email").trim() : "");
            setDevToken(!userJson.isNull("dev_token") ? userJson.getString("dev_token").trim() : "");
            setDevType(userJson.isNull("dev_type") ? 0 : userJson.getInt("dev_type"));
            setIsMember(userJson.isNull("is_member") ? 0 : userJson.getInt("is_member"));
            setIsMaster(userJson.isNull("is_master") ? 0 : userJson.getInt("is_master"));
            // getDouble also accepts integral JSON numbers, so "balance": 5 is stored as 5.0.
            setBalance(userJson.isNull("balance") ? 0.00 : userJson.getDouble("balance"));
            // A missing or null "is_expired" is read as 0, the opposite of the no-argument
            // constructor, which sets isExpired to 1.
            setIsExpired(userJson.isNull("is_expired") ? 0 : userJson.getInt("is_expired"));
            setExpiryStr(!userJson.isNull("expiry_str") ? userJson.getString("expiry_str").trim() : "");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public String getPassword() {
        return this.password;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getUid() {
        return this.uid;
    }

    public void setIsMember(Integer isMember) {
        this.isMember = isMember;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public Double getBalance() {
        return this.balance;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIsExpired() {
        return this.isExpired;
    }

    public void setDevType(Integer devType) {
        this.devType = devType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIsExpired(Integer isExpired) {
        this.isExpired = isExpired;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setIsMaster(Integer isMaster) {
        this.isMaster = isMaster;
    }


    public void setDevToken(String devToken) {
        this.devToken = devToken;
    }

    public void setExpiryStr(String expiryStr) {
        this.expiryStr = expiryStr;
    }
}
