package com.arcsoft.closeli.widget;
public class SettingsSwitch extends android.widget.CompoundButton { public SettingsSwitch(android.content.Context c){super(c);} } {}
