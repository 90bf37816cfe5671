package com.vallatia.whitebeam.cordova.phone;

// Defines how the client is notified when an incoming call starts or ends.
public interface PhoneCallListener {
    // Called when an incoming call starts
    public void onIncomingCallStarted();

    // Called when an incoming call ends
    public void onIncomingCallEnded();
}
