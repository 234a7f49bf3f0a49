/*
 * Routes View.OnClickListener's onClick straight to the abstract onClicked that subclasses
 * implement.
 */
package de.belrafen.bimmercode.listeners;

import android.view.View;

/**
 * A button's click handler.
 */
public abstract class ClickListener implements View.OnClickListener {

    public abstract void onClicked(View view);

    @Override
    public void onClick(View view) {
        onClicked(view);
    }
}
