package com.arcsoft.closeli.fragment;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.arcsoft.closeli.share.FacebookShare;
import com.closeli.cotcloud.aws.R;
import com.facebook.CallbackManager;

/**
 * The social networks page: sharing goes through Facebook, whose callback manager the page holds
 * while the drawer screen lives; release lets it go.
 */
public class SocialNetworkFragment extends MainFragment {
    private CallbackManager callbackManager;

    @Override
    public String getFragmentId() {
        return "socialnetwork";
    }

    @Override
    public Object getTitleValue() {
        return R.string.menu_social_network;
    }

    @Override
    protected void onBuildPage(LayoutInflater inflater, LinearLayout content) {
        callbackManager = FacebookShare.getInstance().getCallbackManager();
        addText(content, getString(R.string.social_network_facebook));
    }

    public boolean isBound() {
        return callbackManager != null;
    }

    public void release() {
        callbackManager = null;
    }
}
