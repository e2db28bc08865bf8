package com.solradex.watchfacemobile.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.e;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
    private e delegate;

    /**
     * Created on first use and then kept, so every forwarded call below reaches the same delegate
     * instance for the whole activity lifetime.
     */
    private e getDelegate() {
        if (this.delegate == null) {
            this.delegate = e.a(this, null);
        }
        return this.delegate;
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().b(view, params);
    }

    public android.support.v7.app.a getSupportActionBar() {
        return getDelegate().a();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().b();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().f();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().a(newConfig);
    }

    /**
     * Both delegate calls must run before super.onCreate; keep this order when editing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getDelegate().h();
        getDelegate().a(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().g();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().b(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().e();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().d();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().b(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().a(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().a(view, params);
    }
}
