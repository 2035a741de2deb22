package com.zenmelia.yinghuochong.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * 主题页（首页第二页），没有内容
 */
public class ThemeFragment extends Fragment {
}
