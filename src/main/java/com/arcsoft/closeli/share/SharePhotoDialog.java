package com.arcsoft.closeli.share;
public class SharePhotoDialog extends android.app.Dialog { public SharePhotoDialog(android.content.Context c, int t){super(c,t);} } {}
