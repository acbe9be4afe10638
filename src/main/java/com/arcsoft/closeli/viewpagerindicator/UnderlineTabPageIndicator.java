package com.arcsoft.closeli.viewpagerindicator;
public class UnderlineTabPageIndicator extends android.widget.HorizontalScrollView { public UnderlineTabPageIndicator(android.content.Context c){super(c);} } {}
