/*
 * Hosts the three main tabs and, for non-VIP users, the ads. initData sets up a pager that cannot
 * be swiped, holding three fragments that the radio group switches between. Unless AdConfig.isVip
 * is set, it then loads a full-screen video, shows a banner and starts a permission request whose
 * callbacks lead to showInterstitial. Views are fetched through findCachedView, which caches
 * findViewById results by id, and onDestroy releases the shared AdManager.
 */
package com.lanlanix.pinyin.poetry.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.ViewIds;
import com.lanlanix.pinyin.poetry.base.AdActivity;
import com.lanlanix.pinyin.poetry.base.AdConfig;
import com.lanlanix.pinyin.poetry.base.AdManager;
import com.lanlanix.pinyin.poetry.fragment.NurseryRhymeListFragment;
import com.lanlanix.pinyin.poetry.fragment.PinyinMenuFragment;
import com.lanlanix.pinyin.poetry.fragment.TangPoetryListFragment;
import com.lanlanix.pinyin.poetry.media.BaseFragment;
import com.lanlanix.pinyin.poetry.ui.FragmentListPagerAdapter;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUIViewPager;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MainActivity extends AdActivity {
    /**
     * Created on the first findCachedView call; maps view ids to the views found for them.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Static entry point the permission callbacks use to reach showInterstitial, which is not
     * declared here and so comes from AdActivity or one of its supertypes.
     */
    public static final void proceedAfterPermission(MainActivity activity) {
        activity.showInterstitial();
    }

    private final void setupPages() {
        ((RadioGroup) this.findCachedView(ViewIds.rg_main)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio button maps to a fixed page index: rb_main1 to 0, rb_main2 to 1,
                // rb_main3 to 2. Passing false jumps to the page without a smooth scroll, and ids
                // not listed are ignored.
                switch (checkedId) {
                    case R.id.rb_main1:
                        ((QMUIViewPager) MainActivity.this.findCachedView(ViewIds.pager)).setCurrentItem(0, false);
                        break;
                    case R.id.rb_main2:
                        ((QMUIViewPager) MainActivity.this.findCachedView(ViewIds.pager)).setCurrentItem(1, false);
                        break;
                    case R.id.rb_main3:
                        ((QMUIViewPager) MainActivity.this.findCachedView(ViewIds.pager)).setCurrentItem(2, false);
                }

            }
        });

        ((QMUIViewPager) this.findCachedView(ViewIds.pager)).setSwipeable(false);
        // The order of this list must match the radio cases above: index 0 is PinyinMenuFragment,
        // 1 is TangPoetryListFragment and 2 is NurseryRhymeListFragment.
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new PinyinMenuFragment());
        fragments.add(new TangPoetryListFragment());
        fragments.add(new NurseryRhymeListFragment());
        QMUIViewPager pager = (QMUIViewPager) this.findCachedView(ViewIds.pager);
        pager.setAdapter(new FragmentListPagerAdapter(this.getSupportFragmentManager(), fragments));
        pager = (QMUIViewPager) this.findCachedView(ViewIds.pager);
        // A limit equal to the page count (3) keeps every fragment alive, so switching tabs does
        // not recreate one.
        pager.setOffscreenPageLimit(fragments.size());
        ((QMUIAlphaImageButton) this.findCachedView(ViewIds.btn_mine)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                org.jetbrains.anko.c.a.c(MainActivity.this, MineActivity.class, new Pair[0]);
            }
        });
    }

    private final void requestStoragePermission() {
        // VIP users get no video or banner and also skip the permission request below, so
        // proceedAfterPermission is not reached from here on that path.
        if (AdConfig.isVip) {
            return;
        }
        // Each AdManager call is preceded by setActivity with this activity on the shared
        // instance: once before loading the video and once before placing the banner.
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(this);
        adManager.loadFullScreenVideo(false);
        adManager = AdManager.getInstance();
        adManager.setActivity(this);
        adManager.showBanner((FrameLayout) this.findCachedView(ViewIds.banner_container));
        d.c.a.i_2 permissions = d.c.a.i_2.m(this);
        permissions.g("android.permission.MANAGE_EXTERNAL_STORAGE");
        // Both callback methods end in proceedAfterPermission, so showInterstitial runs whichever
        // one is invoked; b first runs the interface's default b.
        permissions.h(new d.c.a.c_2() {
            @Override
            public void a(List<String> permissions, boolean allGranted) {
                MainActivity.proceedAfterPermission(MainActivity.this);
            }

            @Override
            public void b(List<String> permissions, boolean never) {
                d.c.a.c_2.super.b(permissions, never);
                MainActivity.proceedAfterPermission(MainActivity.this);
            }
        });
    }

    @Override
    protected void initData() {
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        this.setupPages();
        this.requestStoragePermission();
    }

    /**
     * Returns the view for an id, calling findViewById only on a miss. A null result is stored as
     * null, which reads back as a miss, so an id with no view is searched again on every call.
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
    protected void onDestroy() {
        super.onDestroy();
        // Releases the AdManager singleton that requestStoragePermission set up with this
        // activity, after the base teardown.
        AdManager.getInstance().release();
    }
}
