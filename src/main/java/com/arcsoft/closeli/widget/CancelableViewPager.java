package com.arcsoft.closeli.widget;
public class CancelableViewPager extends android.support.v4.view.ViewPager { public CancelableViewPager(android.content.Context c){super(c);} } {}
