/*
 * Offers two buttons, continue reading and exit app, and forwards the choice to an optional
 * listener. Continue dismisses the dialog before notifying, while exit only notifies and leaves
 * any closing to the listener. The back key sends the whole task to the background instead of
 * acting on the dialog alone.
 */
package com.mitanex.readingBook.fragment.dialog;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.mitanex.readingBook.R;

public class DeviceLogoutDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private ILogoutDialogListener dialogListener;

    public void setDialogListener(ILogoutDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    protected View setContentView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_device_logout, null);
        root.findViewById(R.id.btn_continue_read).setOnClickListener(this);
        root.findViewById(R.id.btn_exit_app).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit_app:
                if (dialogListener != null) {
                    // The dialog stays open here; closing it, if needed, is up to the listener.
                    dialogListener.onExitApp();
                }
                break;
            case R.id.btn_continue_read:
                // Dismiss comes first, so the listener runs with the dialog already closing.
                dismiss();
                if (dialogListener != null) {
                    dialogListener.onContinueRead();
                }
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back key sends the app to the background instead of closing the dialog
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (getActivity() != null) {
                    getActivity().moveTaskToBack(true);
                }
            }
            // Returning false leaves the key unconsumed, so the dialog's own back handling still
            // runs after the task is moved.
            return false;
        });
    }

    @Override
    protected boolean isCancelAdapt() {
        return false;
    }

    public interface ILogoutDialogListener {
        void onContinueRead();

        void onExitApp();
    }
}
