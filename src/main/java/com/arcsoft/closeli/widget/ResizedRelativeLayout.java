package com.arcsoft.closeli.widget;
public class ResizedRelativeLayout extends android.widget.RelativeLayout { public ResizedRelativeLayout(android.content.Context c){super(c);} } {}
