/*
 * Callbacks for per-stream events keyed by stream id: a reset with its error code, request
 * headers, response headers, and a data payload of a given length read from a buffer source. Every
 * event except reset returns a boolean to the caller.
 */
package net.selvinex;

import java.util.List;

public interface FrameHandler {
  void onReset(int streamId, ErrorCode errorCode);

  boolean onRequest(int streamId, List requestHeaders);

  boolean onHeaders(int streamId, List responseHeaders, boolean inFinished);

  boolean onData(int streamId, io.BufferSource source, int length, boolean inFinished);

  /** A handler that accepts every event and skips any incoming data. */
  FrameHandler NO_OP = new FrameHandler() {
    @Override public void onReset(int streamId, ErrorCode errorCode) {
    }

    @Override public boolean onRequest(int streamId, List requestHeaders) {
      return true;
    }

    @Override
    public boolean onHeaders(int streamId, List responseHeaders, boolean inFinished) {
      return true;
    }

    @Override
    public boolean onData(int streamId, io.BufferSource source, int length, boolean inFinished) {
      // Consumes exactly length bytes from the source even though it ignores them.
      source.skip(length);
      return true;
    }
  };
}
