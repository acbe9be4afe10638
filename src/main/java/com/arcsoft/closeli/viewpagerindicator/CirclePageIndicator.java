package com.arcsoft.closeli.viewpagerindicator;
public class CirclePageIndicator extends android.view.View { public CirclePageIndicator(android.content.Context c){super(c);} } {}
