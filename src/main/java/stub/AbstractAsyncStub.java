/*
 * Factory helpers that tag call options with the ASYNC stub type before a StubFactory builds the
 * stub.
 */
package stub;

import va.d_2;

public abstract class AbstractAsyncStub extends AbstractStub {
   protected AbstractAsyncStub(d_2 channel, va.c_2 callOptions) {
      super(channel, callOptions);
   }

   public static AbstractStub newAsyncStub(AbstractStub.StubFactory factory, d_2 channel) {
      // Without given options, va.c_2.k is used as the starting options.
      return newAsyncStubWithOptions(factory, channel, va.c_2.k);
   }

   public static AbstractStub newAsyncStubWithOptions(AbstractStub.StubFactory factory, d_2 channel, va.c_2 callOptions) {
      // The factory receives the result of q, carrying the tag under internalStubTypeKey, not the
      // options passed in.
      callOptions = callOptions.q(StubConstants.internalStubTypeKey, StubConstants.StubType.ASYNC);
      return factory.newStub(channel, callOptions);
   }
}
