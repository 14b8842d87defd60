/*
 * Runs a VIP purchase screen. It loads the membership price list from the server, shows the three
 * tiers and lets the user pick one. It then pays through a WeChat unified order and reports the
 * paid order to the server. `initData` sets the default `curVipType` before `loadVipPrices` runs,
 * and `bindPriceViews` and `viewClick` both read that field. A successful payment leads to
 * `requestVipUpdate`, which uses `retryCount` to limit retries. Every outcome that ends in
 * `finishWithVip` saves the user as VIP, turns ads off and closes the screen with `RESULT_OK`.
 */
package com.lanlanix.pinyin.poetry.loginAndVip.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlanix.pinyin.poetry.App;
import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.ViewIds;
import com.lanlanix.pinyin.poetry.activity.PrivacyActivity;
import com.lanlanix.pinyin.poetry.base.AdConfig;
import com.lanlanix.pinyin.poetry.util.UserManager;
import com.lanlanix.pinyin.poetry.util.VipTypeUtils;
import com.lanlanix.pinyin.poetry.loginAndVip.model.ApiModel;
import com.lanlanix.pinyin.poetry.loginAndVip.model.User;
import com.lanlanix.pinyin.poetry.loginAndVip.model.VipConfigModel;
import com.lanlanix.pinyin.poetry.loginAndVip.model.VipGoodsModel;
import com.lanlanix.pinyin.poetry.loginAndVip.wechatpay.OnRequestListener;
import com.lanlanix.pinyin.poetry.loginAndVip.wechatpay.WechatModel;
import com.lanlanix.pinyin.poetry.loginAndVip.wechatpay.WechatPayTools;
import com.lanlanix.pinyin.poetry.media.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.h_2;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

import i.f.i.p;
import i.f.i.r;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class VipActivity extends BaseActivity {
    /**
     * Lazily created map from view id to the view found for it, so repeated `findViewCached` calls
     * skip `findViewById`.
     */
    private HashMap viewCache;
    /**
     * The product name of the selected tier, compared with `VipGoodsModel.getProductName()`. It
     * must be set before price lookup, payment or update. `initData` sets it to "永久会员" and
     * `viewClick` changes it.
     */
    private String curVipType;
    /**
     * Goods returned by the price query. `bindPriceViews` only runs when it holds exactly three
     * entries.
     */
    private final ArrayList<VipGoodsModel> vipList = new ArrayList<>();
    /**
     * Update retries left for the current payment. `startWechatPay` resets it to 3, and each
     * failed `requestVipUpdate` response or error takes one. That allows one first attempt plus
     * three retries before the local fallback runs.
     */
    private int retryCount = 3;

    /**
     * Builds an order number from the current time in milliseconds, a four-digit random part and
     * the channel string resource.
     */
    private final String generateOrderNo() {
        // `Math.random()` is in [0, 1), so the product lies in [1000, 10000) and the cast gives
        // 1000 to 9999. For example, 0.5 gives (4.5 + 1) * 1000 = 5500.
        int random = (int) ((Math.random() * 9 + 1) * 1000);
        return System.currentTimeMillis() + "_" + random + "_" + getString(R.string.channel);
    }

    /**
     * Click handler for the three tier layouts, the pay button and the privacy link. Views are
     * matched by identity against the cached views.
     */
    @SuppressLint("SetTextI18n")
    public final void viewClick(View view) {
        TextView openVip;
        TextView price;
        StringBuilder content;
        // Selecting a tier does three things: it sets `curVipType`, copies that tier's price text
        // into the pay button, and marks only the chosen layout as selected. The first tier uses
        // its own `check1`/`normal1` backgrounds, while the other two share `check`/`normal`.
        if (view == findViewCached(ViewIds.vipLayout1)) {
            this.curVipType = "永久会员";
            openVip = (TextView) findViewCached(ViewIds.openVip);
            content = new StringBuilder();
            price = (TextView) findViewCached(ViewIds.price1);
            // The price view already holds the "¥" prefix written by `bindPriceViews`, so the
            // button reads, for example, "¥30  开通VIP".
            openVip.setText(content.append(price.getText()).append("  开通VIP").toString());
            LinearLayout linearLayout = (LinearLayout) findViewCached(ViewIds.vipLayout1);
            linearLayout.setSelected(true);
            LinearLayout linearLayout2 = (LinearLayout) findViewCached(ViewIds.vipLayout2);
            linearLayout2.setSelected(false);
            LinearLayout linearLayout3 = (LinearLayout) findViewCached(ViewIds.vipLayout3);
            linearLayout3.setSelected(false);
            findViewCached(ViewIds.vipLayout1).setBackgroundResource(R.mipmap.login_vip_price_check1);
            findViewCached(ViewIds.vipLayout2).setBackgroundResource(R.mipmap.login_vip_price_normal);
            ((LinearLayout)findViewCached(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (view == findViewCached(ViewIds.vipLayout2)) {
            this.curVipType = "年度会员";
            openVip = (TextView) findViewCached(ViewIds.openVip);
            content = new StringBuilder();
            price = (TextView) findViewCached(ViewIds.price2);
            openVip.setText(content.append(price.getText()).append("  开通VIP").toString());
            LinearLayout linearLayout4 = (LinearLayout) findViewCached(ViewIds.vipLayout1);
            linearLayout4.setSelected(false);
            LinearLayout linearLayout5 = (LinearLayout) findViewCached(ViewIds.vipLayout2);
            linearLayout5.setSelected(true);
            LinearLayout linearLayout6 = (LinearLayout) findViewCached(ViewIds.vipLayout3);
            linearLayout6.setSelected(false);
            findViewCached(ViewIds.vipLayout1).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            findViewCached(ViewIds.vipLayout2).setBackgroundResource(R.mipmap.login_vip_price_check);
            ((LinearLayout)findViewCached(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (view == findViewCached(ViewIds.vipLayout3)) {
            this.curVipType = "月度会员";
            openVip = (TextView) findViewCached(ViewIds.openVip);
            content = new StringBuilder();
            price = (TextView) findViewCached(ViewIds.price3);
            openVip.setText(content.append(price.getText()).append("  开通VIP").toString());
            LinearLayout linearLayout7 = (LinearLayout) findViewCached(ViewIds.vipLayout1);
            linearLayout7.setSelected(false);
            LinearLayout linearLayout8 = (LinearLayout) findViewCached(ViewIds.vipLayout2);
            linearLayout8.setSelected(false);
            LinearLayout linearLayout9 = (LinearLayout) findViewCached(ViewIds.vipLayout3);
            linearLayout9.setSelected(true);
            findViewCached(ViewIds.vipLayout1).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            findViewCached(ViewIds.vipLayout2).setBackgroundResource(R.mipmap.login_vip_price_normal);
            findViewCached(ViewIds.vipLayout3).setBackgroundResource(R.mipmap.login_vip_price_check);
        } else if (view == findViewCached(ViewIds.openVip)) {
            UserManager instance = UserManager.getInstance();
            if (instance.isVip()) {
                QMUITopBarLayout topBarLayout = (QMUITopBarLayout) findViewCached(ViewIds.topBar);
                showErrorTip(topBarLayout, "您已经是会员了");
                return;
            }
            // Returns null when the prices have not loaded or no item's product name matches the
            // selected tier. Both cases end in the load-failure tip below.
            String selectedPrice = this.findSelectedPrice();
            // `parseInt` needs a whole-number price string. A price such as "30" becomes an amount
            // of 3000.
            if (selectedPrice != null && selectedPrice.length() != 0) {
                // Prices are configured in yuan, payment expects fen
                this.startWechatPay(Integer.parseInt(selectedPrice) * 100);
                return;
            }
            QMUITopBarLayout topBarLayout2 = (QMUITopBarLayout) findViewCached(ViewIds.topBar);
            showSuccessTip(topBarLayout2, "会员数据加载失败");
        } else if (view == findViewCached(ViewIds.privacy)) {
            PrivacyActivity.STARTER.start(this, 2);
        }
    }

    /**
     * Reads the package name back through `PackageManager` for the app's own package. If the
     * lookup throws, it returns null, which is then passed into the payment model.
     */
    private final String getAppPackageName() {
        try {
            Application context = App.getContext();
            PackageManager packageManager = context.getPackageManager();
            Application context2 = App.getContext();
            return packageManager.getPackageInfo(context2.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Linear scan returning the price string of the first goods item whose product name equals
     * `curVipType`, or null when nothing matches.
     */
    private final String findSelectedPrice() {
        for (int i = 0, len = this.vipList.size(); i < len; i++) {
            VipGoodsModel model = this.vipList.get(i);
            String curVipType = this.curVipType;
            if (curVipType == null) {
                // Throws when no tier has been selected. Nothing is compared without a selection.
                Intrinsics.throwUninitializedPropertyAccessException("curVipType");
                throw null;
            }
            if (curVipType.equals(model.getProductName())) {
                return model.getProductPrice();
            }
        }
        return null;
    }

    /**
     * Fetches the price list for a key and fills `vipList`. A progress dialog is shown while the
     * request runs. The request is bound to this activity's lifecycle through `h_2.c(this)`.
     */
    private final void loadVipPrices() {
        showDialog("请稍后...");
        r re = p.p("api/queryVipPriceByKey");
        re.s("key", "YOUR_WECHAT_APP_ID");
        re.b(VipConfigModel.class)
                .to(h_2.c(this))
                .a(new Consumer<VipConfigModel>() {
                    @Override
                    public final void accept(VipConfigModel apiModel) {
                        // Only a response code of 200 is handled. On that path, an empty list or
                        // any size other than three shows the blocking failure dialog instead of
                        // binding prices.
                        if (apiModel.getCode() == 200) {
                            Collection tmpList = apiModel.getObj();
                            if (tmpList.isEmpty() == false) {
                                vipList.addAll(tmpList);
                                // The screen has exactly three tier slots, so the price views are
                                // filled only when the list size is exactly 3.
                                if (vipList.size() == 3) {
                                    bindPriceViews();
                                } else {
                                    showVipLoadFailDialog();
                                }
                            } else {
                                showVipLoadFailDialog();
                            }
                            dismissDialog();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable e) {
                        // A network or parsing error closes the progress dialog and offers exit or
                        // retry.
                        dismissDialog();
                        showVipLoadFailDialog();
                    }
                });
    }

    /**
     * Reports the paid order to the server with the stored credentials, the type code for
     * `curVipType` and `orderNo`. It must run after `startWechatPay` has reset `retryCount`.
     */
    private final void requestVipUpdate(String orderNo) {
        r re = p.p("api/updateVip");
        re.s("appid", "YOUR_APP_ID");
        UserManager instance = UserManager.getInstance();
        re.s("username", instance.getCurUser().getUsername());
        UserManager instance2 = UserManager.getInstance();
        re.s("psw", instance2.getCurUser().getPassword());
        String curVipType = this.curVipType;
        if (curVipType == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curVipType");
            throw null;
        }
        // The server receives a code mapped from the tier name by `VipTypeUtils`, not the Chinese
        // product name itself.
        re.s("vipType", VipTypeUtils.getVipTypeCode(curVipType));
        re.s("orderNo", orderNo);
        re.b(ApiModel.class)
                .to(h_2.c(this))
                .a(new Consumer<ApiModel>() {
                    @Override
                    public final void accept(ApiModel apiModel) {
                        User user;
                        dismissDialog();
                        // Code 200 means the server accepted the upgrade. Its returned user is
                        // what gets saved.
                        if (apiModel.getCode() == 200) {
                            user = apiModel.getObj();
                            UserManager instance = UserManager.getInstance();
                            // Copies the locally held password onto the returned user before it is
                            // saved.
                            user.setPassword(instance.getCurUser().getPassword());
                        } else if (retryCount > 0) {
                            // Retry the update after a second while attempts remain
                            retryCount--;
                            // Each retry is posted one second later on the top bar's view, using
                            // the same `orderNo`, so every attempt reports the same order.
                            QMUITopBarLayout topBarLayout = (QMUITopBarLayout) findViewCached(ViewIds.topBar);
                            topBarLayout.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    requestVipUpdate(orderNo);
                                }
                            }, 1000L);
                            return;
                        } else {
                            // Out of retries: mark the local user as VIP and flag the failed update
                            dismissDialog();
                            UserManager instance2 = UserManager.getInstance();
                            user = instance2.getCurUser();
                            // The local user is marked VIP with the selected tier's code and order
                            // number. `setOpenVipFaild(true)` records that the server never
                            // confirmed the update.
                            user.setIsVip(1);
                            user.setVipType(VipTypeUtils.getVipTypeCode(VipActivity.this.curVipType));
                            user.setOrderNo(orderNo);
                            user.setOpenVipFaild(true);
                        }
                        finishWithVip(user);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable e) {
                        dismissDialog();
                        // Same retry budget as the non-200 branch. A thrown error and a rejected
                        // response both consume `retryCount`.
                        if (retryCount > 0) {
                            retryCount--;
                            QMUITopBarLayout topBarLayout = (QMUITopBarLayout) findViewCached(ViewIds.topBar);
                            topBarLayout.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    requestVipUpdate(orderNo);
                                }
                            }, 1000L);
                        } else {
                            // With no retries left, this builds the same local fallback user as
                            // the non-200 branch and finishes.
                            dismissDialog();
                            UserManager instance = UserManager.getInstance();
                            User user = instance.getCurUser();
                            user.setIsVip(1);
                            user.setVipType(VipTypeUtils.getVipTypeCode(VipActivity.this.curVipType));
                            user.setOrderNo(orderNo);
                            user.setOpenVipFaild(true);
                            finishWithVip(user);
                        }
                    }
                });
    }

    /**
     * Shown when prices cannot be loaded. It cannot be cancelled, so the user must either leave
     * the screen or run `loadVipPrices` again.
     */
    private final void showVipLoadFailDialog() {
        com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder alterDialog = new com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(this);
        alterDialog.setTitle("提示");
        alterDialog.setMessage("会员数据加载失败");
        alterDialog.setCancelable(false);
        alterDialog.addAction("退出", new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog dialog, int index) {
                dialog.dismiss();
                finish();
            }
        });
        // The retry action calls `loadVipPrices` again, which adds the new response's items to
        // `vipList`.
        alterDialog.addAction(0, "重试", 0, new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog dialog, int index) {
                dialog.dismiss();
                loadVipPrices();
            }
        });
        alterDialog.create(R.style.QMUI_Dialog).show();
    }

    /**
     * Starts a WeChat unified order for `amount` in fen for the selected tier. When the callback
     * reports code 0, it hands off to `requestVipUpdate`.
     */
    private final void startWechatPay(int amount) {
        String orderNo = generateOrderNo();
        if (TextUtils.isEmpty(orderNo)) {
            finish();
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }
        WechatModel payModel = null;
        String curVipType = this.curVipType;
        if (curVipType == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curVipType");
            throw null;
        }
        // Chooses the tier by a switch on the string's hash code and then confirms with `equals`.
        // A string whose hash matches but whose text does not leaves `payModel` null. The order
        // description is the tier name shown on screen, plus "-" and the app name.
        switch (curVipType.hashCode()) {
            case 744280752:
                if (curVipType.equals("年度会员")) {
                    payModel = new WechatModel(orderNo, String.valueOf(amount),
                            ((TextView) findViewCached(ViewIds.name2)).getText() + "-" + getString(R.string.app_name),
                            this.getAppPackageName(), "https://www.baidu.com/");
                    break;
                }
                break;
            case 809701788:
                if (curVipType.equals("月度会员")) {
                    payModel = new WechatModel(orderNo, String.valueOf(amount),
                            ((TextView) findViewCached(ViewIds.name3)).getText() + "-" + getString(R.string.app_name),
                            this.getAppPackageName(), "https://www.baidu.com/");
                    break;
                }
                break;
            case 845234763:
                if (curVipType.equals("永久会员")) {
                    payModel = new WechatModel(orderNo, String.valueOf(amount),
                            ((TextView) findViewCached(ViewIds.name1)).getText() + "-" + getString(R.string.app_name),
                            this.getAppPackageName(), "https://www.baidu.com/");
                    break;
                }
                break;
        }
        // A `curVipType` that matches none of the three tiers ends the screen with a toast instead
        // of paying.
        if (payModel == null) {
            finish();
            Toast.makeText(this, "会员信息获取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog("正在支付，请稍后...");
        // Each new payment gets a fresh budget of three update retries.
        retryCount = 3;
        // The listener's callback is moved onto the UI thread before any dialogs or views are
        // touched.
        WechatPayTools.wechatPayUnifyOrder(this,
                "YOUR_WECHAT_APP_ID",
                "YOUR_MCH_ID",
                "YOUR_API_KEY", payModel, new OnRequestListener() {
                    @Override
                    public final void onCallback(int code, String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                // Code 0 is treated as payment success. Any other code closes the
                                // progress dialog and shows the returned message on the top bar.
                                if (code == 0) {
                                    requestVipUpdate(orderNo);
                                } else {
                                    dismissDialog();
                                    showSuccessTip(findViewCached(ViewIds.topBar), msg);
                                }
                            }
                        });
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vip;
    }

    /**
     * Sets up the transparent top bar and back button, and selects the first tier by default. It
     * strikes through the original prices, then starts loading prices. `curVipType` must be set
     * before `loadVipPrices` runs, because `bindPriceViews` reads it.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setBackgroundAlpha(0);
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar))
                .addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        finish();
                    }
                });
        this.curVipType = "永久会员";
        LinearLayout linearLayout = (LinearLayout) findViewCached(ViewIds.vipLayout1);
        linearLayout.setSelected(true);
        // Strike through the original prices
        TextView originalPrice1 = (TextView) findViewCached(ViewIds.originalPrice1);
        // OR-ing in the strike-through flag keeps the paint flags the view already has.
        originalPrice1.setPaintFlags(originalPrice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView originalPrice2 = (TextView) findViewCached(ViewIds.originalPrice2);
        originalPrice2.setPaintFlags(originalPrice2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView originalPrice3 = (TextView) findViewCached(ViewIds.originalPrice3);
        originalPrice3.setPaintFlags(originalPrice3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        loadVipPrices();
    }

    /**
     * Writes each goods item's name, "¥"-prefixed price and original price into the slot for its
     * product name. It then refreshes the pay button from the selected tier's price view. Names
     * that match no tier are skipped.
     */
    @SuppressLint("SetTextI18n")
    private final void bindPriceViews() {
        TextView price;
        TextView originalView;
        StringBuilder content;
        for (int i = 0, len = this.vipList.size(); i < len; i++) {
            VipGoodsModel model = this.vipList.get(i);
            VipGoodsModel goodsModel = model;
            String name = goodsModel.getProductName();
            if (name != null) {
                switch (name.hashCode()) {
                    case 744280752:
                        if (name.equals("年度会员")) {
                            TextView name2 = (TextView) findViewCached(ViewIds.name2);
                            name2.setText(goodsModel.getProductName());
                            price = (TextView) findViewCached(ViewIds.price2);
                            // A product price of "30" displays as "¥30". The pay button text below
                            // is built from this same view.
                            price.setText("¥" + goodsModel.getProductPrice());
                            originalView = (TextView) findViewCached(ViewIds.originalPrice2);
                            content = new StringBuilder();
                            content.append('¥');
                            originalView.setText(content.append(goodsModel.getProductOriginalPrice()).toString());
                        }
                        break;
                    case 809701788:
                        if (name.equals("月度会员")) {
                            TextView name3 = (TextView) findViewCached(ViewIds.name3);
                            name3.setText(goodsModel.getProductName());
                            price = (TextView) findViewCached(ViewIds.price3);
                            price.setText("¥" + goodsModel.getProductPrice());
                            originalView = (TextView) findViewCached(ViewIds.originalPrice3);
                            content = new StringBuilder();
                            content.append("¥");
                            originalView.setText(content.append(goodsModel.getProductOriginalPrice()).toString());
                        }
                        break;
                    case 845234763:
                        if (name.equals("永久会员")) {
                            TextView name1 = (TextView) findViewCached(ViewIds.name1);
                            name1.setText(goodsModel.getProductName());
                            price = (TextView) findViewCached(ViewIds.price1);
                            price.setText("¥" + goodsModel.getProductPrice());
                            originalView = (TextView) findViewCached(ViewIds.originalPrice1);
                            content = new StringBuilder();
                            content.append('¥');
                            originalView.setText(content.append(goodsModel.getProductOriginalPrice()).toString());
                        }
                        break;
                }
            }
        }
        // Runs after the loop on purpose: the pay button copies the price view's text, which must
        // already be filled with this response's price.
        String curVipType = this.curVipType;
        if (curVipType == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curVipType");
            throw null;
        }
        switch (curVipType.hashCode()) {
            case 744280752:
                if (curVipType.equals("年度会员")) {
                    price = (TextView) findViewCached(ViewIds.openVip);
                    StringBuilder content2 = new StringBuilder();
                    TextView text = (TextView) findViewCached(ViewIds.price2);
                    originalView = text;
                    content2.append(originalView.getText()).append("  开通VIP");
                    price.setText(content2.toString());
                    return;
                }
                break;
            case 809701788:
                if (curVipType.equals("月度会员")) {
                    price = (TextView) findViewCached(ViewIds.openVip);
                    StringBuilder content3 = new StringBuilder();
                    TextView text2 = (TextView) findViewCached(ViewIds.price3);
                    originalView = text2;
                    content3.append(originalView.getText()).append("  开通VIP");
                    price.setText(content3.toString());
                    return;
                }
                break;
            case 845234763:
                if (curVipType.equals("永久会员")) {
                    price = (TextView) findViewCached(ViewIds.openVip);
                    StringBuilder content4 = new StringBuilder();
                    TextView text3 = (TextView) findViewCached(ViewIds.price1);
                    originalView = text3;
                    content4.append(originalView.getText()).append("  开通VIP");
                    price.setText(content4.toString());
                    return;
                }
                break;
        }
    }

    /**
     * Looks the id up in the cache first, then falls back to `findViewById` and stores the result.
     * A null result is stored too, but it is looked up again on the next call because the cache
     * returns null for it.
     */
    public View findViewCached(int key) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(key);
        if (view == null) {
            view = findViewById(key);
            this.viewCache.put(key, view);
        }
        return view;
    }

    /**
     * Shared ending for every upgrade path. It saves the given user through `UserManager` and
     * clears the static `AdConfig.adsEnabled` flag. It then returns `RESULT_OK` to the caller and
     * closes the screen.
     */
    private final void finishWithVip(User user) {
        Toast.makeText(VipActivity.this, "会员开通成功", Toast.LENGTH_SHORT).show();
        UserManager.getInstance().saveUser(user);
        AdConfig.adsEnabled = false;
        setResult(Activity.RESULT_OK);
        finish();
    }
}
