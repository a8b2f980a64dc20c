/*
 * Plain holder for a category's id and display text, exposed only through getters.
 */
package com.daldeto.yixiang.entity;

/**
 * 商品分类：id和显示的名称，字段名与服务器的Json一致
 */
public class GoodsCategory
{
    private int id;
    private String text;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
