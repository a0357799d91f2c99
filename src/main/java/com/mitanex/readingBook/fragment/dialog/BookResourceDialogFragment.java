/*
 * Lets the user pick one book resource library from a list and applies the choice through the SDK.
 * The caller passes the list and the current index to the four-argument show, which copies them
 * into fields; onCreateView then inflates the layout, places the window as a right-hand panel in
 * landscape or a bottom sheet in portrait, and builds the list adapter from those fields. Tapping
 * a row only changes the pending choice; the OK button sends it to the SDK and reports success or
 * failure to the listener, closing the dialog on both outcomes.
 */
package com.mitanex.readingBook.fragment.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.service.basecloud.callback.BookResourceLibraryUpdateCallback;
import com.dravaren.basesdk.service.basecloud.entity.BookResourceLibraryInfoEntity;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.adapter.RvBookResourceAdapter;
import com.mitanex.readingBook.audiotips.ClickAudioListener;
import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.utils.ScreenUtil;
import com.mitanex.readingBook.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class BookResourceDialogFragment extends DialogFragment {

	protected final String TAG = getClass().getSimpleName();

	private View mView;
	private View mDecorView;
	private TextView tvOk;
	private List<BookResourceLibraryInfoEntity> bookResourceLibraryInfoEntities;
	/**
	 * Index of the entry preselected in the adapter; set by the four-argument show before the view
	 * is built.
	 */
	private int currentBookResourceIndex;
	/**
	 * The pending choice sent on OK; starts as the entry at the given index and then follows row
	 * taps.
	 */
	private BookResourceLibraryInfoEntity mCurrentBookResource;
	private IBookResourceListener bookResourceListener;
	private RvBookResourceAdapter rvBookResourceAdapter;

	@Override
	public void show(FragmentManager fm, String tag) {
		DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(tag);
		if (fragment != null && fragment.isAdded() && fragment.getDialog() != null && fragment.getDialog().isShowing()) {
			return;
		}
		try {
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(this, tag);
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			LogUtils.e(TAG, "show:" + e.getLocalizedMessage());
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			super.dismissAllowingStateLoss();
			LogUtils.e(TAG, e.getLocalizedMessage());
		}
	}

	public void setBookResourceListener(IBookResourceListener bookResourceListener) {
		this.bookResourceListener = bookResourceListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ScreenUtil.isLand(getContext())) {
			// Landscape uses a full-screen theme so the window can span the whole height as a side
			// panel.
			setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.dialog_book_resource_select, container, false);
		rvBookResource = mView.findViewById(R.id.rv_book_resource);
		tvOk = mView.findViewById(R.id.tv_ok);
		tvOk.setOnClickListener(new ClickAudioListener() {
			@Override
			public void click(View v) {
				updateBookResource();
			}
		});
		// Scale the button width from its measured height
		tvOk.post(() -> {
			// The width is a fixed multiple of the laid-out height, posted so the height is known:
			// a button 35 px tall becomes 244 px wide.
			int width = (int) (tvOk.getHeight() * 6.9714284f);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvOk.getLayoutParams();
			lp.width = width;
			tvOk.setLayoutParams(lp);
		});

		// The dialog already exists here, since a DialogFragment creates it before asking for its
		// view.
		initDialog();

		return mView;
	}

	private void updateBookResource() {
		// With nothing selected, OK just closes the dialog and the listener hears nothing.
		if (mCurrentBookResource != null) {
			VTBaseSDKManagerExt.getInstance().updateBookRepo(mCurrentBookResource.getBookId(), mCurrentBookResource.getId(), new BookResourceLibraryUpdateCallback() {
				@Override
				public void updateBookResourceLibrarySuccess() {
					if (bookResourceListener != null) {
						bookResourceListener.onBookResource(mCurrentBookResource);
					}
					BookResourceDialogFragment.this.dismiss();
				}

				@Override
				public void updateBookResourceLibraryFailure(int code, String message) {
					if (bookResourceListener != null) {
						bookResourceListener.onBookResourceFailure(code, message);
					}
					BookResourceDialogFragment.this.dismiss();
				}
			});
		} else {
			dismiss();
		}
	}

	public void show(FragmentManager fm, String tag, List<BookResourceLibraryInfoEntity> infoEntities, int current) {
		// The list object is reused and refilled rather than replaced, so an adapter already built
		// on it sees the new entries.
		if (bookResourceLibraryInfoEntities != null) {
			bookResourceLibraryInfoEntities.clear();
		} else {
			bookResourceLibraryInfoEntities = new ArrayList<>();
		}
		bookResourceLibraryInfoEntities.addAll(infoEntities);
		currentBookResourceIndex = current;
		// current must be a valid index into infoEntities, or get throws before anything is shown.
		mCurrentBookResource = infoEntities.get(current);
		show(fm, tag);
	}

	private void initDialog() {
		mDecorView = getDialog().getWindow().getDecorView();
		getDialog().setCanceledOnTouchOutside(true);
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		if (ScreenUtil.isLand(getContext())) {
			// Landscape gives a full-height panel 228 dp wide that slides in from the end edge;
			// portrait gives a full-width panel at the bottom.
			wlp.gravity = Gravity.END;
			wlp.windowAnimations = R.style.window_right_anim_style;
			wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			wlp.width = ScreenUtil.dip2px(getContext(), 228f);
		} else {
			wlp.gravity = Gravity.BOTTOM;
			wlp.windowAnimations = R.style.window_bottom_anim_style;
			wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;

		}
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setDimAmount(0.6f);
		window.setAttributes(wlp);
		mDecorView.setPadding(0, 0, 0, 0); //设置内边距，从而改变dialog大小
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initAdapter();
	}

	RecyclerView rvBookResource;

	private void initAdapter() {
		// Covers a view built without the four-argument show, which leaves the adapter with an
		// empty list.
		if (bookResourceLibraryInfoEntities == null) {
			bookResourceLibraryInfoEntities = new ArrayList<>();
		}
		// A row tap moves the highlight and the pending choice but sends nothing until OK is
		// pressed.
		rvBookResourceAdapter = new RvBookResourceAdapter(getContext(), bookResourceLibraryInfoEntities, (position, holder) -> {
			rvBookResourceAdapter.setCurrentPosition(position);
			mCurrentBookResource = bookResourceLibraryInfoEntities.get(position);
		});
		rvBookResourceAdapter.setCurrentPosition(currentBookResourceIndex);
		if (rvBookResource != null) {
			rvBookResource.setLayoutManager(new LinearLayoutManager(getContext()));
			rvBookResource.setAdapter(rvBookResourceAdapter);
		}
	}

	@Override
	public void onStart() {
		// Keep the window unfocusable while showing so the system bars stay hidden
		int flag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		getDialog().getWindow().setFlags(flag, flag);
		super.onStart();
		if (getDialog().getWindow() != null) {
			ViewUtil.hideBottomUIMenu(getDialog().getWindow());
		}
		// Cleared once the dialog is shown and the bars hidden, so the window can take focus and
		// key input again.
		getDialog().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	/**
	 * Receives the outcome of the OK button; each method runs just before the dialog closes.
	 */
	public interface IBookResourceListener {
		void onBookResource(BookResourceLibraryInfoEntity entity);

		void onBookResourceFailure(int code, String message);
	}
}
