package com.arcsoft.closeli.widget;
public interface PlayerControl {}
