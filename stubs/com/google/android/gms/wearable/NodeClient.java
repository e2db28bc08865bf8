// Stand-in for the Wear data layer's NodeClient (Google Play services). Phone and watch share one
// process here, so the connected node is the peer that MessageClient delivers to.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;

public class NodeClient {
    static final Node PEER = new Node() {
        @Override
        public String getId() {
            return "peer";
        }

        @Override
        public String getDisplayName() {
            return "Paired device";
        }
    };

    public Task<List<Node>> getConnectedNodes() {
        return new Task<>(Collections.singletonList(PEER), null);
    }
}
