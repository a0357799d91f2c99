/*
 * Base for the app's fragments. It keeps the host activity in mActivity between attach and detach,
 * carries the fragment's hidden flag across state restoration, and keeps the system bars hidden.
 * onSaveInstanceState stores isHidden, and onCreate replays it as a hide or show transaction. Both
 * onStart and a system UI listener installed in onActivityCreated call ViewUtil.hideBottomUIMenu.
 */
package com.mitanex.readingBook.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mitanex.readingBook.utils.ViewUtil;

public class BaseFragment extends Fragment {
    protected Activity mActivity;
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    /**
     * 摄像头预览页
     */
    public static final int OPEN_PREVIEW_PAGE = 0;
    /**
     * unity页
     */
    public static final int OPEN_UNITY_PAGE = 1;

    public static final int OPEN_SETTING_VIEW = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on recreation; without this transaction, a fragment that was hidden before
        // would come back with its default visibility.
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            FragmentTransaction fragmentTransaction = getFragmentManager()
                    .beginTransaction();
            if (isHidden) {
                fragmentTransaction.hide(this);
            } else {
                fragmentTransaction.show(this);
            }
            fragmentTransaction.commit();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads set the same field, so mActivity is set whichever one the
        // framework calls; subclasses use it from onActivityCreated onwards.
        mActivity = ((Activity) context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onStart() {
        Window window = getActivity().getWindow();
        // The window stays non-focusable while the bars are hidden and is made focusable again at
        // the end of onStart.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.onStart();
        if (window != null) {
            ViewUtil.hideBottomUIMenu(window);
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Window window = mActivity.getWindow();
        if (window != null) {
            mActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
                // 系统栏重新显示时再次隐藏
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    ViewUtil.hideBottomUIMenu(window);
                }
            });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the fragment holds no reference to the activity once detached; code
        // running after this must not use it.
        mActivity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }
}
