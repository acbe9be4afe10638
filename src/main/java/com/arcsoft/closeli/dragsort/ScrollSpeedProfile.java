package com.arcsoft.closeli.dragsort;
public interface ScrollSpeedProfile {}
