/*
 * Connects the permission screen's two buttons to notNowClicked and askPermissionClicked through
 * ButterKnife. The debouncing listeners ignore a tap that arrives before the previous one is
 * handled, so a double tap opens the web app once.
 */
package com.melvadex.mijngbs.permission;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvadex.mijngbs.R;

public class PermissionActivity_ViewBinding implements Unbinder {
    public PermissionActivity_ViewBinding(final PermissionActivity target, View source) {

        View view;
        // The description string names the bound method in the error raised if the layout lacks
        // this id.
        view = Utils.findRequiredView(source, R.id.not_now_btn, "method 'notNowClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.notNowClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.ask_permission_btn, "method 'askPermissionClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.askPermissionClicked();
            }
        });
    }

    public void unbind() {
    }
}
