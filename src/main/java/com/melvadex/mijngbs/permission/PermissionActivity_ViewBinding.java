package com.melvadex.mijngbs.permission;

import android.view.View;

import butterknife.Unbinder;

import com.melvadex.mijngbs.R;

import ui.click.b;
import ui.click.c_2;

public class PermissionActivity_ViewBinding implements Unbinder {
    public PermissionActivity_ViewBinding(final PermissionActivity target, View source) {

        View view;
        view = c_2.a(source, R.id.not_now_btn, "method 'notNowClicked'");
        view.setOnClickListener(new b() {
            @Override
            public void a(View view) {
                target.notNowClicked();
            }
        });
        view = c_2.a(source, R.id.ask_permission_btn, "method 'askPermissionClicked'");
        view.setOnClickListener(new b() {
            @Override
            public void a(View view) {
                target.askPermissionClicked();
            }
        });
    }

    public void unbind() {
    }
}
