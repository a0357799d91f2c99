/*
 * Embeds the UnityPlayer owned by the hosting UnityPlayerActivity into this fragment's frame and
 * forwards lifecycle events to it. The host must be a UnityPlayerActivity, because getUnityPlayer
 * casts to it. Each call fetches the player again and is skipped when the fragment has no
 * activity. Pause and resume follow both the lifecycle and setUserVisibleHint, and onDestroy quits
 * the player.
 */
package com.mitanex.readingBook.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.activity.UnityPlayerActivity;

public class UnityFragment extends BaseFragment {
    public static final String TAG = UnityFragment.class.getSimpleName();

    private FrameLayout flUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.unity_fragment, container, false);
        initView(rootView);
        return rootView;
    }

    private UnityPlayer getUnityPlayer() {
        if (getActivity() == null) {
            return null;
        }
        return ((UnityPlayerActivity) getActivity()).getUnityPlayer();
    }

    private void initView(View rootView) {
        // The host activity must already be attached here; the player view is taken before the
        // frame is looked up.
        View view = getUnityPlayer().getView();
        flUnit = rootView.findViewById(R.id.fl_unit);

        // A view can have only one parent, so the player view's previous parent is emptied first;
        // removeAllViews drops every child of that parent, not only the player view.
        if (view.getParent() != null) {
            ((ViewGroup) (view.getParent())).removeAllViews();
        }

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Match-parent parameters make the player fill the frame.
        flUnit.addView(view, lp);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUnityPlayer() != null) {
            getUnityPlayer().pause();
        }
    }

    /**
     * 暂停unity
     */
    public void pauseUnit() {
        if (getUnityPlayer() != null) {
            getUnityPlayer().pause();
        }
    }

    /**
     * 恢复unity
     */
    public void resumeUnit() {
        if (getUnityPlayer() != null) {
            getUnityPlayer().resume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player is resumed only when the fragment is marked visible, so a hidden pager page
        // stays paused when the activity resumes.
        if (getUserVisibleHint()) {
            if (getUnityPlayer() != null) {
                getUnityPlayer().resume();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getUnityPlayer() != null) {
            // The shared player is quit when this fragment is destroyed, not merely when its view
            // is destroyed.
            getUnityPlayer().quit();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (getUnityPlayer() != null) {
            getUnityPlayer().lowMemory();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before attach; the null check skips the player then, while super
        // still records the flag that onResume reads.
        if (getUnityPlayer() != null) {
            if(isVisibleToUser) {
                resumeUnit();
            } else {
                pauseUnit();
            }
        }
    }
}
