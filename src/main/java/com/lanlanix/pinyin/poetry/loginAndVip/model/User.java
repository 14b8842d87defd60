/*
 * Carries one account's profile, login and membership data as plain fields, each with a getter and
 * a setter and no checks or conversions. The login and change-password screens fill it from the
 * server reply. They overwrite the password with the encoded form they sent and then hand the user
 * to UserManager to save. The login screen also reads isVip to decide whether to add the
 * membership step.
 */
package com.lanlanix.pinyin.poetry.loginAndVip.model;

public class User {
    private String nickName; //昵称
    /**
     * Holds the encoded password, not the typed text: both screens call setPassword with the
     * PasswordEncoder output before saving the user.
     */
    private String password;//用户密码
    private String state;
    private String email;
    private String orderNo;
    private String loginType;//登录类型
    private String isOldUser; //是否是老用户
    private String fromType;  //用户来源
    private String appid;//所属项目
    /**
     * Starts as false until setOpenVipFaild changes it; the getter uses the is prefix, so it is
     * read through isOpenVipFaild.
     */
    private boolean openVipFaild;

    private String vipType; //会员类型
    /**
     * This date and updateDate and createDate are kept as strings, so any date arithmetic has to
     * parse them first.
     */
    private String vipDeadline; //会员到期时间
    private String remark; //备注
    private String vipDay; //开通会员天数
    /**
     * Only 0 counts as not a member in the login flow: a buy-mode login with isVip == 0 goes on to
     * VipActivity, and any other value skips that step.
     */
    private int isVip; //是否是会员：0 表示否
    private String mobilePhoneNumber;

    /**
     * Sent as the username field to api/updatePsw when the password is changed; on login the typed
     * account is sent under the same key.
     */
    private String username;
    /**
     * Verification flags are strings rather than booleans, so read them as text; the class never
     * turns them into true or false.
     */
    private String mobilePhoneNumberVerified;
    private String updateDate;
    private String createDate;
    private String emailVerified;

    public String getAppid() {
        return appid;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailVerified() {
        return emailVerified;
    }

    public String getFromType() {
        return fromType;
    }

    public String getIsOldUser() {
        return isOldUser;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public String getMobilePhoneNumberVerified() {
        return mobilePhoneNumberVerified;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPassword() {
        return password;
    }

    public String getRemark() {
        return remark;
    }

    public String getState() {
        return state;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getUsername() {
        return username;
    }

    public String getVipDay() {
        return vipDay;
    }

    public String getVipDeadline() {
        return vipDeadline;
    }

    public String getVipType() {
        return vipType;
    }

    public boolean isOpenVipFaild() {
        return openVipFaild;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailVerified(String emailVerified) {
        this.emailVerified = emailVerified;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setIsOldUser(String isOldUser) {
        this.isOldUser = isOldUser;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public void setMobilePhoneNumberVerified(String mobilePhoneNumberVerified) {
        this.mobilePhoneNumberVerified = mobilePhoneNumberVerified;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenVipFaild(boolean openVipFaild) {
        this.openVipFaild = openVipFaild;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVipDay(String vipDay) {
        this.vipDay = vipDay;
    }

    public void setVipDeadline(String vipDeadline) {
        this.vipDeadline = vipDeadline;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }
}
