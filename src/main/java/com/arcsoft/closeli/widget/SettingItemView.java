package com.arcsoft.closeli.widget;
public class SettingItemView extends android.widget.RelativeLayout { public SettingItemView(android.content.Context c){super(c);} } {}
