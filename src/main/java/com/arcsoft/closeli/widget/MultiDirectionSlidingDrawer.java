package com.arcsoft.closeli.widget;
public class MultiDirectionSlidingDrawer extends android.widget.FrameLayout { public MultiDirectionSlidingDrawer(android.content.Context c){super(c);} } {}
