// Stand-in for the result holder of the native MOA transport library (libmoa), which is not in
// the tree; written for this project together with MOA_JNI.
package com.garsadex.moa;

import java.io.ByteArrayInputStream;

/**
 * Filled by {@link MOA_JNI#remoteCall} (objectBytes only) and by {@link MOA_JNI#recvMessage}
 * (every field). objectBytes is null when there is no body.
 */
public class MoaResult {
    /** Body of the response or push; null means no body. */
    public ByteArrayInputStream objectBytes;
    /** True for an event of the local connection, false for a frame from the server. */
    public boolean isLocal;
    /** Local event: 0 connected, 1 connect failed, 2 disconnected. Server push: its status. */
    public int localOperType;
    /** Tunnel the event or push belongs to. */
    public int tunnel;
    /** Protocol code of a server push. */
    public int operType;

    public MoaResult() {
    }
}
