package com.mitanex.readingBook.activity;

/**
 * 手指检测调试页
 */
public class FingerDebugActivity extends BaseActivity {
}
