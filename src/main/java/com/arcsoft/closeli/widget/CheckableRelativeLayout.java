package com.arcsoft.closeli.widget;
public class CheckableRelativeLayout extends android.widget.RelativeLayout { public CheckableRelativeLayout(android.content.Context c){super(c);} } {}
