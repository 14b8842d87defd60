/*
 * Shows the settings screen: a top bar with a back button, the signed-in name or a login prompt, a
 * VIP icon and a five-row icon list. The name text, list row 0 and the VIP icon all go through a
 * login check. Signed-out users go to RegisterActivity.Companion.start, with false from the
 * profile path and true from the VIP path. The other rows lead to FeedbackActivity,
 * AboutUsActivity and PrivacyActivity with arguments 0 and 1. doEventMessage re-runs
 * refreshUserName on the main thread for each UserEvent, and views are cached by findCachedView.
 */
package com.lanlanix.pinyin.poetry.activity;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lanlanix.pinyin.poetry.App;
import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.ViewIds;
import com.lanlanix.pinyin.poetry.util.UserManager;
import com.lanlanix.pinyin.poetry.loginAndVip.model.User;
import com.lanlanix.pinyin.poetry.loginAndVip.model.UserEvent;
import com.lanlanix.pinyin.poetry.loginAndVip.ui.RegisterActivity;
import com.lanlanix.pinyin.poetry.loginAndVip.ui.UserActivity;
import com.lanlanix.pinyin.poetry.loginAndVip.ui.VipActivity;
import com.lanlanix.pinyin.poetry.media.BaseActivity;
import com.lanlanix.pinyin.poetry.ui.ImageAdapter;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import kotlin.Pair;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MineActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Id-to-view cache for findCachedView, created on first use.
     */
    private HashMap viewCache;

    /**
     * Static wrapper shared by the name text and list row 0 to run openUserPage.
     */
    public static final void onProfileClicked(MineActivity activity) {
        activity.openUserPage();
    }

    /**
     * Static wrapper used by the VIP icon's click listener to run openVipPage.
     */
    public static final void onVipClicked(MineActivity activity) {
        activity.openVipPage();
    }

    /**
     * Branches on login state. A logged-in user is passed with UserActivity.class to
     * org.jetbrains.anko.c.a.c, while a signed-out one goes to RegisterActivity.Companion.start
     * with false.
     */
    private final void openUserPage() {
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLogin()) {
            org.jetbrains.anko.c.a.c(this, UserActivity.class, new Pair[0]);
        } else {
            RegisterActivity.Companion.start(this, false);
        }

    }

    /**
     * Same login branch as openUserPage, but with VipActivity.class, and true for
     * RegisterActivity; that boolean is the only difference in the signed-out call.
     */
    private final void openVipPage() {
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLogin()) {
            org.jetbrains.anko.c.a.c(this, VipActivity.class, new Pair[0]);
        } else {
            RegisterActivity.Companion.start(this, true);
        }

    }

    /**
     * Fills tv_personal. Login type "1" shows the username, any other login type shows the
     * nickname, and signed-out users see the login/register prompt.
     */
    private final void refreshUserName() {

        UserManager userManager = UserManager.getInstance();
        if (userManager.isLogin()) {
            userManager = UserManager.getInstance();
            User user = userManager.getCurUser();
            TextView personalView;
            String name;
            // The literal comes first, so a null login type falls to the nickname branch instead
            // of throwing.
            if ("1".equals(user.getLoginType())) {
                personalView = (TextView) this.findCachedView(ViewIds.tv_personal);
                name = user.getUsername();
            } else {
                personalView = (TextView) this.findCachedView(ViewIds.tv_personal);
                name = user.getNickName();
            }

            personalView.setText(name);
        } else {
            TextView personalView = (TextView) this.findCachedView(ViewIds.tv_personal);
            personalView.setText("登录/注册");
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine;
    }

    @Override
    protected void initData() {
        // setTitle returns the title view, which is then resized and given the title font held by
        // App.
        final QMUIQQFaceView title = ((QMUITopBarLayout) this.findCachedView(ViewIds.top_bar)).setTitle("设　置");
        title.setTextSize(QMUIDisplayHelper.dpToPx(24));
        App app = App.getContext();
        Typeface titleFont = app.getTitleFont();
        title.setTypeface(titleFont);
        ((QMUITopBarLayout) this.findCachedView(ViewIds.top_bar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MineActivity.this.finish();
            }
        });
        this.registerEventBus();
        // First fill of the name; later changes arrive through doEventMessage.
        this.refreshUserName();
        ((TextView) this.findCachedView(ViewIds.tv_personal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MineActivity.onProfileClicked(MineActivity.this);
            }
        });
        ((ImageView) this.findCachedView(ViewIds.iv_vip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MineActivity.onVipClicked(MineActivity.this);
            }
        });
        // The icon order fixes what each row position means: 0 personal, 1 feedback, 2 privacy
        // policy, 3 about us, 4 user agreement. The click switch below relies on this order.
        ImageAdapter imageAdapter = new ImageAdapter(kotlin.collections.CollectionsKt.arrayListOf(new Integer[]{R.mipmap.login_mine_personal
                ,
                R.mipmap.icon_set_feedback, R.mipmap.icon_set_privacy_policy
                , R.mipmap.icon_set_about_us,
                R.mipmap.icon_set_user_agreement}));
        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Positions follow the icon list. Row 0 reuses the profile click path. Row 2
                // (privacy policy icon) passes 0 and row 4 (user agreement icon) passes 1 to
                // PrivacyActivity.STARTER.start.
                switch (position) {
                    case 0:
                        MineActivity.onProfileClicked(MineActivity.this);
                        break;
                    case 1:
                        org.jetbrains.anko.c.a.c(MineActivity.this, FeedbackActivity.class, new Pair[0]);
                        break;
                    case 2:
                        PrivacyActivity.STARTER.start(MineActivity.this, 0);
                        break;
                    case 3:
                        org.jetbrains.anko.c.a.c(MineActivity.this, AboutUsActivity.class, new Pair[0]);
                        break;
                    case 4:
                        PrivacyActivity.STARTER.start(MineActivity.this, 1);
                }

            }
        });
        RecyclerView recyclerView = (RecyclerView) this.findCachedView(ViewIds.recycler_mine);
        // A LinearLayoutManager with its default vertical orientation stacks the five rows, one
        // per icon.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView = (RecyclerView) this.findCachedView(ViewIds.recycler_mine);
        recyclerView.setAdapter(imageAdapter);
    }

    /**
     * Same cached lookup as in MainActivity: findViewById runs only on a miss, and a null result
     * is looked up again on each call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Runs on the main thread for each UserEvent delivered by EventBus, re-reading login state and
     * the current user through refreshUserName.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void doEventMessage(UserEvent event) {
        this.refreshUserName();
    }
}
