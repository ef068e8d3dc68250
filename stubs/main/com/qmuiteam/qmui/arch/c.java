package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for QMUI's fragment base (QMUI's arch module is not served): the view is built by N()
 * and handed to Y(view) once it exists.
 */
public abstract class c extends Fragment {

    protected abstract View N();

    protected void Y(View view) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return N();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Y(view);
    }
}
