/*
 * Injects routed extras into fields right after the framework's onCreate, so subclasses can read
 * them in their own onCreate once super returns.
 */
package com.melsanor.commonlib.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Fills the activity's routed extras (its $$ARouter$$Autowired injector) before subclasses read them.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.getInstance().inject(this);
    }
}
