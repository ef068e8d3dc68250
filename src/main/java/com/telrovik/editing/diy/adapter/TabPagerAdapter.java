/*
 * Supplies a ViewPager with a fixed list of BaseFragment pages, indexed by position, plus optional
 * tab titles that are set after construction.
 */
package com.telrovik.editing.diy.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.telrovik.editing.diy.base.BaseFragment;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<String> titles;

    private ArrayList<BaseFragment> fragments;

    public TabPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (fragments==null){
            this.fragments = new ArrayList<>();
        }
    }



    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are used only when there is exactly one per fragment; otherwise the base
        // PagerAdapter title, null, is returned. Example: 3 fragments with 2 titles show no titles
        // at all.
        if (titles!=null&&titles.size()==fragments.size()){
            return titles.get(position);
        }
        return super.getPageTitle(position);
    }
}
