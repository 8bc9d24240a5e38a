/*
 * Holds the key used to tag call options with a stub type and a flag read once from the
 * environment.
 */
package stub;

import java.util.logging.Logger;

import va.c_2;

import x6.q_2;

abstract class StubConstants {
   private static final Logger logger = Logger.getLogger(StubConstants.class.getName());
   static boolean rejectRunnable;
   /**
    * Built from the name internal-stub-type; AbstractAsyncStub stores StubType.ASYNC under it.
    */
   static final c_2.c_3 internalStubTypeKey;

   static {
      // enabled only when the environment variable is set to true
      rejectRunnable = !q_2.a(System.getenv("GRPC_CLIENT_CALL_REJECT_RUNNABLE")) && Boolean.parseBoolean(System.getenv("GRPC_CLIENT_CALL_REJECT_RUNNABLE"));
      internalStubTypeKey = c_2.c_3.b("internal-stub-type");
   }

   /**
    * AbstractAsyncStub tags its options with ASYNC.
    */
   static enum StubType {
      BLOCKING,
      FUTURE,
      ASYNC;
   }
}
