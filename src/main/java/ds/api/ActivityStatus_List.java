/*
 * A list item type with no fields: receiving reads nothing, sending writes nothing, and its
 * reported size is always zero.
 */
package ds.api;

import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class ActivityStatus_List implements DS_Sendable {
    // not receiving and nothing to send in list
    @Override
    public int Receive(DS_Communicator communicator) throws java.io.IOException {
        // Reports zero bytes consumed, because nothing is read from the communicator.
        return getSize();
    }

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public void Send(DS_Communicator communicator) throws java.io.IOException {}
}
