package com.qs.magic.sdk.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.qs.magic.sdk.view.MagicBrowserLayout;

/**
 * The page of the magic web SDK: shows key_url in a MagicBrowserLayout.
 */
public class BrowserActivity extends Activity {
    /** The result's extra with the page's reward data. */
    public static final String KEY_DATA = "key_data";

    private MagicBrowserLayout mBrowserLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Portrait only when the extra is true. Otherwise the orientation stays unspecified.
        if (intent.getBooleanExtra("key_screen_orientation_portrait", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ActionBar actionBar = getActionBar();
        // getActionBar is null under a theme without one, and then key_is_show_actionbar has no
        // effect.
        if (actionBar != null) {
            if (intent.getBooleanExtra("key_is_show_actionbar", false)) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }

        mBrowserLayout = new MagicBrowserLayout(this);
        // The layout's back button calls this. finishPage hands back the page's reward data.
        mBrowserLayout.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishPage();
            }
        });
        setContentView(mBrowserLayout);
        mBrowserLayout.loadUrl(intent.getStringExtra("key_url"));
    }

    /** Closes the page, handing back the page's reward data. */
    public void finishPage() {
        // The result is always RESULT_OK. KEY_DATA carries what the page's reward call left in the
        // layout.
        Intent data = new Intent();
        data.putExtra(KEY_DATA, mBrowserLayout.getData());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The back key (fromPage false) goes to the page; the page's backWeb (fromPage true) goes back
     * in its history, or closes the page when there is none.
     */
    public void onBack(boolean fromPage) {
        if (!fromPage) {
            // The page decides what the back key does. The activity does not finish here.
            mBrowserLayout.commWebViewSDK.callActivityBackJs();
        } else if (mBrowserLayout.canGoBack()) {
            mBrowserLayout.goBack();
        } else {
            finishPage();
        }
    }

    @Override
    public void onBackPressed() {
        onBack(false);
    }

    @Override
    protected void onDestroy() {
        // The layout is destroyed before the activity's own teardown.
        mBrowserLayout.destroy();
        super.onDestroy();
    }
}
