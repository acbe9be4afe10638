package com.arcsoft.ipcameratablet.widget;
public class ScrollLayout extends android.view.ViewGroup { public ScrollLayout(android.content.Context c){super(c);} protected void onLayout(boolean b,int l,int t,int r,int bb){} } {}
