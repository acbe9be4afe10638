package com.arcsoft.ipcameratablet.widget;
public class CellLayout extends android.view.ViewGroup { public CellLayout(android.content.Context c){super(c);} protected void onLayout(boolean b,int l,int t,int r,int bb){} } {}
