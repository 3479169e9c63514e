// Stand-in for the WebRTC conference client library (com.intel.webrtc.conference), which needs native WebRTC and a conference server: another client in the conference.
package com.intel.webrtc.conference;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Participant {

    public interface ParticipantObserver {
        void onLeft();
    }

    private final List<ParticipantObserver> observers = new CopyOnWriteArrayList<>();

    public void addObserver(ParticipantObserver observer) {
        observers.add(observer);
    }

    void left() {
        for (ParticipantObserver observer : observers) {
            observer.onLeft();
        }
    }
}
