/*
 * Binds the views of the activity_main layout into one object, so callers can reach the toolbar,
 * WebView, swipe container, search input, error panel and buttons without repeated lookups.
 * Callers either use one of the two inflate methods, which both end in bind, or pass an already
 * inflated root straight to bind. bind looks up nine required child IDs in a fixed order and
 * builds the instance only when every one is found. The first absent ID stops the lookup with a
 * NullPointerException that names it. The root view itself must be a LinearLayout, because bind
 * casts it.
 */
package com.renvinor.player.loja.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.renvinor.player.loja.R;

/**
 * View binding do layout activity_main.
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * The layout's top view, returned by getRoot; it is cast from the View passed to bind, so a
     * root of any other type fails there with a ClassCastException.
     */
    @NonNull private final LinearLayout rootView;
    @NonNull public final Button btnBuscar;
    @NonNull public final Button btnRetry;
    @NonNull public final EditText codigo;
    @NonNull public final LinearLayout errorBox;
    @NonNull public final ProgressBar progress;
    @NonNull public final SwipeRefreshLayout swipe;
    @NonNull public final LinearLayout tCode;
    @NonNull public final MaterialToolbar toolbar;
    @NonNull public final WebView web;

    private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull Button btnBuscar,
        @NonNull Button btnRetry, @NonNull EditText codigo, @NonNull LinearLayout errorBox,
        @NonNull ProgressBar progress, @NonNull SwipeRefreshLayout swipe,
        @NonNull LinearLayout tCode, @NonNull MaterialToolbar toolbar,
        @NonNull WebView web) {
        this.rootView = rootView;
        this.btnBuscar = btnBuscar;
        this.btnRetry = btnRetry;
        this.codigo = codigo;
        this.errorBox = errorBox;
        this.progress = progress;
        this.swipe = swipe;
        this.tCode = tCode;
        this.toolbar = toolbar;
        this.web = web;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attaching, so the caller is responsible for placing the
        // returned root into a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false and adds the view separately afterwards, so the
        // View held here is the layout's own root rather than the parent, which bind needs for
        // both the ID lookups and the LinearLayout cast.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            // Passing attachToParent as true with a null parent throws a NullPointerException on
            // this call, so a parent is required in that case.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its ID in id before searching, so breaking out of this labeled block
        // leaves id holding the first missing one; for example, if btnRetry is absent, id equals
        // R.id.btnRetry and the later views are never looked up.
        missingId: {
            id = R.id.btnBuscar;
            Button btnBuscar = ViewBindings.findChildViewById(rootView, id);
            if (btnBuscar == null) {
                break missingId;
            }
            id = R.id.btnRetry;
            Button btnRetry = ViewBindings.findChildViewById(rootView, id);
            if (btnRetry == null) {
                break missingId;
            }
            id = R.id.codigo;
            EditText codigo = ViewBindings.findChildViewById(rootView, id);
            if (codigo == null) {
                break missingId;
            }
            id = R.id.errorBox;
            LinearLayout errorBox = ViewBindings.findChildViewById(rootView, id);
            if (errorBox == null) {
                break missingId;
            }
            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }
            id = R.id.swipe;
            SwipeRefreshLayout swipe = ViewBindings.findChildViewById(rootView, id);
            if (swipe == null) {
                break missingId;
            }
            id = R.id.tCode;
            LinearLayout tCode = ViewBindings.findChildViewById(rootView, id);
            if (tCode == null) {
                break missingId;
            }
            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            id = R.id.web;
            WebView web = ViewBindings.findChildViewById(rootView, id);
            if (web == null) {
                break missingId;
            }
            // Reached only when all nine lookups returned a view.
            return new ActivityMainBinding((LinearLayout) rootView, btnBuscar, btnRetry,
                codigo, errorBox, progress, swipe, tCode, toolbar, web);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // For example, a layout without the WebView fails with "Missing required view with ID:
        // com.renvinor.player.loja:id/web".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
