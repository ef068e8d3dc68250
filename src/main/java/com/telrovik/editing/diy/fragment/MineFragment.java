/*
 * Profile screen with four buttons. initData runs once per view: it sets the top bar title and
 * makes the fragment the click listener for each button. onClick tells the buttons apart by
 * comparing the clicked view with each cached view, and each button opens its own screen.
 * viewCache holds the looked-up views and is cleared in onDestroyView.
 */
package com.telrovik.editing.diy.fragment;

import android.view.View;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.telrovik.editing.diy.R;
import com.telrovik.editing.diy.ViewIds;
import com.telrovik.editing.diy.activity.AboutUsActivity;
import com.telrovik.editing.diy.activity.FeedbackActivity;
import com.telrovik.editing.diy.activity.PrivacyActivity;
import com.telrovik.editing.diy.base.BaseFragment;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 个人信息页面
 */
public final class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Keyed by view id. The entries belong to one view instance, which is why the map is cleared
     * when that view is destroyed.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }


    @Override
    protected void initData() {
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBar)).setTitle("我的");
        findCachedViewById(ViewIds.feedbackButton).setOnClickListener(this);
        findCachedViewById(ViewIds.aboutUsButton).setOnClickListener(this);
        findCachedViewById(ViewIds.privacyButton).setOnClickListener(this);
        findCachedViewById(ViewIds.agreementButton).setOnClickListener(this);
    }

    public void clearFindViewByIdCache() {
        viewCache.clear();
    }

    // Looks up a view in the fragment's root view and caches it once found
    public View findCachedViewById(int id) {
        // Misses are not cached, so a null result, from no root view or an unknown id, is retried
        // on the next call.
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    viewCache.put(id, view);
                }
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view against the cached view for each id.
        if (Intrinsics.areEqual(v, findCachedViewById(ViewIds.feedbackButton))) {
            AnkoInternals.internalStartActivity(this.requireActivity(), FeedbackActivity.class, new Pair[0]);
        } else if (Intrinsics.areEqual(v, findCachedViewById(ViewIds.aboutUsButton))) {
            AnkoInternals.internalStartActivity(this.requireActivity(), AboutUsActivity.class, new Pair[0]);
        } else if (Intrinsics.areEqual(v, findCachedViewById(ViewIds.privacyButton))) {
            // Privacy and agreement both open PrivacyActivity and differ only by the int passed: 0
            // here, 1 for the agreement button.
            PrivacyActivity.Companion.start(this.getContext(), 0);
        } else if (Intrinsics.areEqual(v, findCachedViewById(ViewIds.agreementButton))) {
            PrivacyActivity.Companion.start(this.getContext(), 1);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here means the next view built by N starts with an empty cache instead of views
        // from the destroyed one.
        clearFindViewByIdCache();
    }
}
