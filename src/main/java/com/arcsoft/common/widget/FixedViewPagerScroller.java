package com.arcsoft.common.widget;
public class FixedViewPagerScroller extends android.widget.Scroller { public FixedViewPagerScroller(android.content.Context c){super(c);} } {}
