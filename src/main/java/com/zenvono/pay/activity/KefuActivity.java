/*
 * Customer-service screen with two tappable areas: one opens an in-app web page for the current
 * user's replies, and the other tries to open a chat in a messaging app.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvono.pay.ZenvoNoPaySdk;

public class KefuActivity extends BaseActivity {

    private FrameLayout serviceLayout;
    private FrameLayout messengerLayout;

    @Override
    public String getAnfanTitle() {
        return ZenvoNoPaySdk.getLocalizedString("af_custom_service");
    }

    @Override
    public View onCreateView() {
        View rootView = inflateViewByXML("activity_kefu");
        Log.e("KefuActivity", "onCreateView");
        bindViews(rootView);
        return rootView;
    }

    /**
     * Views are found by resource name in activity_kefu; both areas use this activity as click
     * listener, and onMyClick tells them apart by identity.
     */
    private void bindViews(View rootView) {

        serviceLayout = (FrameLayout) findViewByName(rootView, "fl_ss");
        messengerLayout = (FrameLayout) findViewByName(rootView, "fl_rg");
        serviceLayout.setOnClickListener(this);
        messengerLayout.setOnClickListener(this);
    }

    @Override
    protected void onMyClick(View v) {
        super.onMyClick(v);
        if (v == serviceLayout) {
            Intent i = new Intent(KefuActivity.this, WebActivity.class);
            // The user's token goes in the query string, so a signed-in user must exist when this
            // area is tapped.
            i.putExtra("url", "https://pay.example/service/reply?token=" + ZenvoNoPaySdk.getInstance().getUser().getToken());
            startActivity(i);
        } else if (v == messengerLayout) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb-messenger://user/YOUR_PAGE_ID/"));
            intent.setPackage("com.facebook.orca");
            try {
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException ex) {
                // Messenger is not installed
            }

        }
    }
}
