/*
 * Stores a rectangle as its top-left corner plus size, with a next link for chaining instances,
 * and tests a point against the rectangle's far edges.
 */
package com.android.dazhihui.ui.widget;

/**
 * 存储矩形区域信息的类
 */
public final class Bounds {
    /** 左上角的横坐标 **/
    public int left;
    /** 左上角的纵坐标 **/
    public int top;
    /** 矩形的宽度 **/
    public int width;
    /** 矩形的高度 **/
    public int height;
    /** 下一个实例 **/
    public Bounds next = null;

    public Bounds() {
        this(0, 0, 0, 0);
    }

    public Bounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public final boolean isOutside(int width, int height) {
        // 宽或高为负时视为空区域
        if ((this.width | this.height) < 0) {
            return false;
        }
        // 不在本控件矩形区域内
        if (width < left || height < top) {
            return false;
        }

        int right = left + this.width;
        int bottom = top + this.height;
        // 同时考虑整数溢出的情况
        if ((right < left || right > width) && (bottom < top || bottom > height)) {
            return true;
        }
        return false;
    }
}
