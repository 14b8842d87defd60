/*
 * Callbacks from VipAdDialog for a user who is already a member or who chose the ad.
 */
package com.lanlanix.pinyin.poetry.loginAndVip.ui;

public interface VipAdListener {
    void onVip();

    void onShowAd();
}
