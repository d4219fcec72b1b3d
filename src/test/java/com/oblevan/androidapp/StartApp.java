/*
 * Walks the app's startup chain in Robolectric. Starting from StartActivity, it repeatedly takes
 * the next started intent, idling the main looper to catch delayed starts, and builds that
 * activity until it reaches a MainActivity. It then prints the visible texts of that window. A
 * step that starts nothing fails after dumping the stuck screen's texts.
 */
package com.oblevan.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblevan.androidapp.ui.MainActivity;
import com.oblevan.androidapp.ui.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as its launcher does: StartActivity, then each activity it starts, up to the
 * main screen, whose texts are printed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.setupActivity(StartActivity.class);
        System.out.println("Started " + StartActivity.class.getSimpleName());
        while (!(activity instanceof MainActivity)) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Polls up to 50 times with 100 ms of looper time each, so a start delayed by up to 5
            // seconds is still caught.
            for (int i = 0; next == null && i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) {
                print(activity.getWindow().getDecorView(), "  ");
                throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
            }
            // The next activity is built from the class named in the intent and receives that
            // intent, so extras pass along as in a real start.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            System.out.println("  -> " + activity.getClass().getSimpleName());
        }
        // Lets work posted to the main screen run: 20 rounds of idling plus a 50 ms real sleep,
        // about one second in all, so results posted back are shown before printing.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("Main screen: " + activity.getActionBar().getTitle());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree. indent is passed down
        // unchanged, so the output is flat.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
