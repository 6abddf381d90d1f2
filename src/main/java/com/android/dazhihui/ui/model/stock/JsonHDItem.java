package com.android.dazhihui.ui.model.stock;

/**
 * One activity (活动) entry of the own-stock page.
 */
public class JsonHDItem {
}
