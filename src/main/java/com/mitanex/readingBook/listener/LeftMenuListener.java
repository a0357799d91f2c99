/*
 * Two void callbacks that switch eye-protection mode on and off; the interface itself keeps no
 * state.
 */
package com.mitanex.readingBook.listener;

/**
 * 左侧设置菜单：护眼模式开关
 */
public interface LeftMenuListener {
    void openProtectEyeMode();

    void closeProtectEyeMode();
}
