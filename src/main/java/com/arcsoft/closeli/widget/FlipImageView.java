package com.arcsoft.closeli.widget;
public class FlipImageView extends android.widget.ImageView { public FlipImageView(android.content.Context c){super(c);} } {}
