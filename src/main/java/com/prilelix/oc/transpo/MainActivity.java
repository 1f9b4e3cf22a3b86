/*
 * Sets activity_main as the screen's content and adds no logic of its own; what the screen does
 * comes from that layout's views.
 */
package com.prilelix.oc.transpo;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher screen: a TypefacedTextView in a scrolling view and a button that hides on scroll.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
