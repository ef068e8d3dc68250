/*
 * Home screen that lists the audio files in the app's audio folder. initData wires three buttons
 * to the audio selection screen, attaches a MediaListAdapter to the RecyclerView and calls
 * requestStoragePermission, whose callback runs loadAudio. loadAudio also runs on each
 * SoundRecordTurnEvent. Each load gives mediaList and the adapter the same items, so a tapped
 * position maps to the right path when EditActivity opens. Views are read through viewCache, which
 * onDestroyView clears.
 */
package com.telrovik.editing.diy.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telrovik.editing.diy.App;
import com.telrovik.editing.diy.R;
import com.telrovik.editing.diy.ViewIds;
import com.telrovik.editing.diy.activity.EditActivity;
import com.telrovik.editing.diy.activity.SelectaudioActivity;
import com.telrovik.editing.diy.adapter.MediaListAdapter;
import com.telrovik.editing.diy.common.ListBaseFragment;
import com.telrovik.editing.diy.entity.MediaModel;
import com.telrovik.editing.diy.entity.SoundRecordTurnEvent;
import com.telrovik.editing.diy.support.FileUtils;
import com.telrovik.editing.diy.support.MediaLoader;

import f.e.a.d_2;
import f.e.a.j_2;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.anko.internals.AnkoInternals;

public final class HomeFragment extends ListBaseFragment {
    private boolean loaded;
    private ArrayList<MediaModel> mediaList = new ArrayList<>();
    private MediaListAdapter mediaAdapter = new MediaListAdapter(new ArrayList<>());
    /**
     * Maps view ids to views found in the current root view. Misses are not stored, and the map is
     * cleared whenever the view is destroyed.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initData() {
        registerEventBus();
        findCachedViewById(ViewIds.selectAudioButtonA).setOnClickListener(this::openSelectAudioA);
        findCachedViewById(ViewIds.selectAudioButtonB).setOnClickListener(this::openSelectAudioB);
        findCachedViewById(ViewIds.selectAudioButtonC).setOnClickListener(this::openSelectAudioC);
        ((RecyclerView) findCachedViewById(ViewIds.audioList)).setLayoutManager(new LinearLayoutManager(activity));
        ((RecyclerView) findCachedViewById(ViewIds.audioList)).setAdapter(mediaAdapter);
        // The emptyview layout shows while the list is empty, which is the case until the first
        // load finishes.
        mediaAdapter.setEmptyView(R.layout.emptyview);
        mediaAdapter.setOnItemClickListener(this::openEditor);
        registerEventBus();
        requestStoragePermission();
    }


    /**
     * All three select buttons open SelectaudioActivity with no extras, and each then calls
     * afterStartActivity.
     */
    private void openSelectAudioA(View it) {
        AnkoInternals.internalStartActivity(requireActivity(), SelectaudioActivity.class, new Pair[0]);
        afterStartActivity();
    }

    private void openSelectAudioB(View it) {
        AnkoInternals.internalStartActivity(requireActivity(), SelectaudioActivity.class, new Pair[0]);
        afterStartActivity();
    }

    private void openSelectAudioC(View v) {
        AnkoInternals.internalStartActivity(requireActivity(), SelectaudioActivity.class, new Pair[0]);
        afterStartActivity();
    }

    private void openEditor(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Reads the path from mediaList at the tapped position and passes it to EditActivity under
        // the key "path".
        Pair[] extras = {TuplesKt.to("path", mediaList.get(position).getPath())};
        AnkoInternals.internalStartActivity(requireActivity(), EditActivity.class, extras);

        afterStartActivity();
    }

    private void requestStoragePermission() {
        j_2 xxPermissions = j_2.n(this);
        xxPermissions.g("android.permission.MANAGE_EXTERNAL_STORAGE");
        // Only the first callback method acts: it loads audio when its boolean argument is true.
        // The second method is empty, so nothing is loaded in any other case.
        xxPermissions.h(new d_2() {
            @Override
            public void a(List<String> permissions, boolean all) {
                if (all) {
                    loadAudio();
                }
            }

            @Override
            public void b(List<String> permissions, boolean never) {

            }
        });
    }

    /**
     * Delivered on the main thread, where loadAudio can update the adapter and dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onSoundRecordTurn(SoundRecordTurnEvent soundRecordTurnEvent) {
        loadAudio();
    }

    private void loadAudio() {
        showLoading("加载中");
        // Creates the folder first so it exists before the loader scans it.
        FileUtils.createDirectory(App.getContext().getAudioPath());
        MediaLoader.loadAudiosInFolder(activity, App.getContext().getAudioPath(), (items) -> {
            mediaList = items;
            mediaAdapter.setList(items);
            dismissLoading();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewByIdCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loaded) {
            loadAudio();
        }
    }

    public void clearFindViewByIdCache() {
        viewCache.clear();
    }

    // Looks up a view in the fragment's root view and caches it once found
    public View findCachedViewById(int id) {
        View view = viewCache.get(id);
        // Returns null when there is no root view yet or the id is absent; such misses are looked
        // up again on the next call.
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
}
