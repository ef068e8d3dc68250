package com.telrovik.editing.diy.common;

import com.telrovik.editing.diy.R;
import com.telrovik.editing.diy.base.BaseFragment;

/**
 * Base of list pages that open other screens: afterStartActivity gives the start just made the
 * enter transition that BaseActivity uses.
 */
public abstract class ListBaseFragment extends BaseFragment {

    protected void afterStartActivity() {
        requireActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
