package com.dorrinia.android.robohome.views.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;

import org.robolectric.shadows.ShadowDialog;

import standin.Phone;

/** The user's steps to the menu (launch, sign in when asked, robot list, toolbar_menu) and in it. */
final class MenuSteps {

    final Phone phone = Phone.of(Phone.application());

    /** Starts the app, signs in with the seeded account when it asks, and waits at the robot list. */
    CenterDeviceActivity launch() {
        Activity front = phone.launch();
        for (int waited = 0; !(front instanceof CenterDeviceActivity); waited += 100) {
            if (waited > 30_000) {
                throw new AssertionError("no robot list; in front: " + front);
            }
            if (front instanceof LoginActivity && front.findViewById(R.id.login_btn).isShown()) {
                ((EditText) front.findViewById(R.id.login_phonenumber)).setText(Phone.ACCOUNT);
                ((EditText) front.findViewById(R.id.login_password)).setText(Phone.PASSWORD);
                front.findViewById(R.id.login_btn).performClick();
                phone.runUntil(CenterDeviceActivity.class, 20_000);
            }
            front = phone.run(100);
        }
        phone.run(1_000);
        return (CenterDeviceActivity) front;
    }

    /** From the robot list: its menu button. */
    MenuActivity menu() {
        phone.top().findViewById(R.id.toolbar_menu).performClick();
        MenuActivity menu = phone.runUntil(MenuActivity.class, 5_000);
        phone.run(2_000);
        return menu;
    }

    /** Taps a view of the screen in front and lets 2 s pass. */
    void tap(int id) {
        phone.top().findViewById(id).performClick();
        phone.run(2_000);
    }

    void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        phone.run(1_000);
    }

    /** Answers the dialog in front with one of its buttons (AlertDialog.BUTTON_POSITIVE, ...). */
    void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        phone.run(1_000);
    }

    String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }
}
