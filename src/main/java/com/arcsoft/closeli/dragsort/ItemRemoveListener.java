package com.arcsoft.closeli.dragsort;
public interface ItemRemoveListener {}
