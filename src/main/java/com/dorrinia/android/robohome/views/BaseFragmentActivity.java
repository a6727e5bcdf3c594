/*
 * Empty subclass of the support Fragment, adding no fields or behavior.
 */
package com.dorrinia.android.robohome.views;

import android.support.v4.app.Fragment;


public class BaseFragmentActivity extends Fragment {

}
