/*
 * Base for stubs holding a channel and call options, both passed through m_2.p with their names at
 * construction. withOption and withExecutor keep the channel and hand options changed by c_2's l
 * or n to the subclass's newStub, so each returns whatever newStub makes.
 */
package stub;

import java.util.concurrent.Executor;

import va.b_2;
import va.c_2;
import va.d_2;

import x6.m_2;

public abstract class AbstractStub {
   private final d_2 channel;
   private final c_2 callOptions;

   protected AbstractStub(d_2 channel, c_2 callOptions) {
      this.channel = (d_2)m_2.p(channel, "channel");
      this.callOptions = (c_2)m_2.p(callOptions, "callOptions");
   }

   public final c_2 getCallOptions() {
      return this.callOptions;
   }

   public final AbstractStub withOption(b_2 option) {
      return this.newStub(this.channel, this.callOptions.l(option));
   }

   public final AbstractStub withExecutor(Executor executor) {
      return this.newStub(this.channel, this.callOptions.n(executor));
   }

   /**
    * Subclasses decide the returned type; withOption and withExecutor return its result as is.
    */
   protected abstract AbstractStub newStub(d_2 channel, c_2 callOptions);

   public interface StubFactory {
      AbstractStub newStub(d_2 channel, c_2 callOptions);
   }
}
