/*
 * Three states an endpoint carries; its remove button sets Deleting.
 */
package com.dorrinia.android.robohome.views.devices.maps;

enum VirtualWallEndpointState {
    Existing,
    Adding,
    Deleting,
}
