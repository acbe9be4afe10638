package com.arcsoft.closeli.widget;
public class DrawSeekBar extends android.widget.SeekBar { public DrawSeekBar(android.content.Context c){super(c);} } {}
